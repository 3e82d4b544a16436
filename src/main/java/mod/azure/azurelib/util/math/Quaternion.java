package mod.azure.azurelib.util.math;

/**
 * A rotation quaternion, {@code (i, j, k, r)}.
 */
public final class Quaternion {

	private final float i;
	private final float j;
	private final float k;
	private final float r;

	public Quaternion(float i, float j, float k, float r) {
		this.i = i;
		this.j = j;
		this.k = k;
		this.r = r;
	}

	/**
	 * The rotation by {@code angle} about the unit {@code axis}.
	 */
	public Quaternion(Vector3f axis, float angle, boolean degrees) {
		float half = (degrees ? (float) Math.toRadians(angle) : angle) / 2.0F;
		float sin = (float) Math.sin(half);
		this.i = axis.x() * sin;
		this.j = axis.y() * sin;
		this.k = axis.z() * sin;
		this.r = (float) Math.cos(half);
	}

	public float i() {
		return this.i;
	}

	public float j() {
		return this.j;
	}

	public float k() {
		return this.k;
	}

	public float r() {
		return this.r;
	}
}
