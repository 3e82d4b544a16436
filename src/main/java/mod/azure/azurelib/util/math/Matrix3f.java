package mod.azure.azurelib.util.math;

/**
 * A 3x3 float matrix, {@code mRowColumn}, acting on column vectors; the normal matrix of a pose.
 */
public final class Matrix3f {

	public float m00, m01, m02;
	public float m10, m11, m12;
	public float m20, m21, m22;

	/**
	 * The upper-left 3x3 of {@code m}.
	 */
	public Matrix3f(Matrix4f m) {
		this.m00 = m.m00; this.m01 = m.m01; this.m02 = m.m02;
		this.m10 = m.m10; this.m11 = m.m11; this.m12 = m.m12;
		this.m20 = m.m20; this.m21 = m.m21; this.m22 = m.m22;
	}

	public Matrix3f(Matrix3f o) {
		this.m00 = o.m00; this.m01 = o.m01; this.m02 = o.m02;
		this.m10 = o.m10; this.m11 = o.m11; this.m12 = o.m12;
		this.m20 = o.m20; this.m21 = o.m21; this.m22 = o.m22;
	}

	/**
	 * Replaces this matrix by {@code this * o}.
	 */
	public void multiply(Matrix3f o) {
		Matrix3f a = new Matrix3f(this);
		this.m00 = a.m00 * o.m00 + a.m01 * o.m10 + a.m02 * o.m20;
		this.m01 = a.m00 * o.m01 + a.m01 * o.m11 + a.m02 * o.m21;
		this.m02 = a.m00 * o.m02 + a.m01 * o.m12 + a.m02 * o.m22;
		this.m10 = a.m10 * o.m00 + a.m11 * o.m10 + a.m12 * o.m20;
		this.m11 = a.m10 * o.m01 + a.m11 * o.m11 + a.m12 * o.m21;
		this.m12 = a.m10 * o.m02 + a.m11 * o.m12 + a.m12 * o.m22;
		this.m20 = a.m20 * o.m00 + a.m21 * o.m10 + a.m22 * o.m20;
		this.m21 = a.m20 * o.m01 + a.m21 * o.m11 + a.m22 * o.m21;
		this.m22 = a.m20 * o.m02 + a.m21 * o.m12 + a.m22 * o.m22;
	}
}
