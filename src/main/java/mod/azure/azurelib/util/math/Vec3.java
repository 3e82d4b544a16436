package mod.azure.azurelib.util.math;

/**
 * An immutable double 3-vector: a position in the world.
 */
public final class Vec3 {

	public final double x;
	public final double y;
	public final double z;

	public Vec3(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public String toString() {
		return "(" + this.x + ", " + this.y + ", " + this.z + ")";
	}
}
