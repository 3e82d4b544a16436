/*
 * Holds a float 3-vector whose set, load, mul and add change this instance and return it, so calls
 * chain on one object. rotationDegrees turns the vector into the axis of a Quaternion.
 */
package mod.azure.azurelib.util.math;

/**
 * A mutable float 3-vector.
 */
public final class Vector3f {

	/**
	 * These axis constants are shared, mutable instances, so calling mul, add, set or load on one
	 * changes it for every caller.
	 */
	public static final Vector3f XP = new Vector3f(1.0F, 0.0F, 0.0F);
	public static final Vector3f YP = new Vector3f(0.0F, 1.0F, 0.0F);
	public static final Vector3f ZP = new Vector3f(0.0F, 0.0F, 1.0F);

	public float x;
	public float y;
	public float z;

	public Vector3f() {
	}

	public Vector3f(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public float x() {
		return this.x;
	}

	public float y() {
		return this.y;
	}

	public float z() {
		return this.z;
	}

	public Vector3f set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	/**
	 * Copies the other vector into this one.
	 */
	public Vector3f load(Vector3f other) {
		return set(other.x, other.y, other.z);
	}

	public Vector3f mul(float factor) {
		return set(this.x * factor, this.y * factor, this.z * factor);
	}

	public Vector3f add(Vector3f other) {
		return set(this.x + other.x, this.y + other.y, this.z + other.z);
	}

	/**
	 * The rotation by {@code degrees} about this vector (a unit axis).
	 */
	public Quaternion rotationDegrees(float degrees) {
		// The vector is scaled by sin of half the angle, so only a unit axis yields a unit
		// quaternion; YP with 90 gives about (0, 0.7071, 0, 0.7071).
		return new Quaternion(this, degrees, true);
	}

	@Override
	public String toString() {
		return "[" + this.x + ", " + this.y + ", " + this.z + "]";
	}
}
