package mod.azure.azurelib.socket;

import mod.azure.azurelib.util.math.Vec3;

/**
 * A resolved socket: its world position and its axes in world space.
 */
public final class AzSocketTransform {
	private final float[] basis = new float[9];
	private double x, y, z;

	/** Sets the position and copies the basis: the x, y and z axes, three floats each. */
	public void set(double x, double y, double z, float[] basis) {
		this.x = x;
		this.y = y;
		this.z = z;
		System.arraycopy(basis, 0, this.basis, 0, 9);
	}

	public Vec3 position() {
		return new Vec3(this.x, this.y, this.z);
	}

	/** A copy of the basis: the x, y and z axes, three floats each. */
	public float[] basis() {
		return this.basis.clone();
	}
}
