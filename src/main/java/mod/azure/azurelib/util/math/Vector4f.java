/*
 * Holds a float 4-vector that transform replaces in place with the matrix product. The w component
 * decides whether the matrix's translation column (m03, m13, m23) applies: it does for w = 1 and
 * not for w = 0.
 */
package mod.azure.azurelib.util.math;

/**
 * A mutable float 4-vector, for points ({@code w = 1}) and directions ({@code w = 0}).
 */
public final class Vector4f {

	private float x;
	private float y;
	private float z;
	private float w;

	public Vector4f() {
	}

	public Vector4f(float x, float y, float z, float w) {
		set(x, y, z, w);
	}

	public void set(float x, float y, float z, float w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	/**
	 * Replaces this vector by {@code matrix * this}.
	 */
	public void transform(Matrix4f matrix) {
		// All four results go into locals before set, because each row reads the old x, y, z and
		// w.
		float nx = matrix.m00 * this.x + matrix.m01 * this.y + matrix.m02 * this.z + matrix.m03 * this.w;
		float ny = matrix.m10 * this.x + matrix.m11 * this.y + matrix.m12 * this.z + matrix.m13 * this.w;
		float nz = matrix.m20 * this.x + matrix.m21 * this.y + matrix.m22 * this.z + matrix.m23 * this.w;
		float nw = matrix.m30 * this.x + matrix.m31 * this.y + matrix.m32 * this.z + matrix.m33 * this.w;
		set(nx, ny, nz, nw);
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
}
