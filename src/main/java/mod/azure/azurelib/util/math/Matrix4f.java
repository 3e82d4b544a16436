/*
 * Holds a 4x4 matrix in sixteen public fields and builds identity, translation, scale and
 * quaternion rotation matrices. multiply composes on the right, so a transform multiplied in later
 * acts on the vector first. store hands the result to OpenGL.
 */
package mod.azure.azurelib.util.math;

import java.nio.FloatBuffer;

/**
 * A 4x4 float matrix, {@code mRowColumn}, acting on column vectors.
 */
public final class Matrix4f {

	public float m00, m01, m02, m03;
	public float m10, m11, m12, m13;
	public float m20, m21, m22, m23;
	public float m30, m31, m32, m33;

	/**
	 * The identity.
	 */
	public Matrix4f() {
		setIdentity();
	}

	public Matrix4f(Matrix4f other) {
		load(other);
	}

	/**
	 * The rotation matrix of a unit quaternion.
	 */
	public Matrix4f(Quaternion q) {
		// The quaternion is read as (i, j, k) vector part and r real part. For 90 degrees about Z
		// (i = j = 0, k = r ≈ 0.7071) this gives m00 = 0, m01 = -1, m10 = 1, m11 = 0, turning +X
		// into +Y.
		float i = q.i(), j = q.j(), k = q.k(), r = q.r();
		this.m00 = 1.0F - 2.0F * (j * j + k * k);
		this.m01 = 2.0F * (i * j - k * r);
		this.m02 = 2.0F * (i * k + j * r);
		this.m10 = 2.0F * (i * j + k * r);
		this.m11 = 1.0F - 2.0F * (i * i + k * k);
		this.m12 = 2.0F * (j * k - i * r);
		this.m20 = 2.0F * (i * k - j * r);
		this.m21 = 2.0F * (j * k + i * r);
		this.m22 = 1.0F - 2.0F * (i * i + j * j);
		// setIdentity is not called here, so the translation column and bottom row keep Java's
		// default 0, and only m33 needs setting.
		this.m33 = 1.0F;
	}

	public static Matrix4f createTranslateMatrix(float x, float y, float z) {
		Matrix4f matrix = new Matrix4f();
		// Translation sits in the last column, so for a point (px, py, pz, 1) it adds (x, y, z).
		// For example, (1, 2, 3) moved by (0, 5, 0) gives (1, 7, 3).
		matrix.m03 = x;
		matrix.m13 = y;
		matrix.m23 = z;
		return matrix;
	}

	public static Matrix4f createScaleMatrix(float x, float y, float z) {
		Matrix4f matrix = new Matrix4f();
		matrix.m00 = x;
		matrix.m11 = y;
		matrix.m22 = z;
		return matrix;
	}

	public void setIdentity() {
		this.m00 = this.m11 = this.m22 = this.m33 = 1.0F;
		this.m01 = this.m02 = this.m03 = this.m10 = this.m12 = this.m13 = 0.0F;
		this.m20 = this.m21 = this.m23 = this.m30 = this.m31 = this.m32 = 0.0F;
	}

	public void load(Matrix4f o) {
		this.m00 = o.m00; this.m01 = o.m01; this.m02 = o.m02; this.m03 = o.m03;
		this.m10 = o.m10; this.m11 = o.m11; this.m12 = o.m12; this.m13 = o.m13;
		this.m20 = o.m20; this.m21 = o.m21; this.m22 = o.m22; this.m23 = o.m23;
		this.m30 = o.m30; this.m31 = o.m31; this.m32 = o.m32; this.m33 = o.m33;
	}

	/**
	 * Replaces this matrix by {@code this * o}.
	 */
	public void multiply(Matrix4f o) {
		// The copy is needed because every new entry reads the old rows of this matrix; writing in
		// place would feed already updated values into later entries.
		Matrix4f a = new Matrix4f(this);
		this.m00 = a.m00 * o.m00 + a.m01 * o.m10 + a.m02 * o.m20 + a.m03 * o.m30;
		this.m01 = a.m00 * o.m01 + a.m01 * o.m11 + a.m02 * o.m21 + a.m03 * o.m31;
		this.m02 = a.m00 * o.m02 + a.m01 * o.m12 + a.m02 * o.m22 + a.m03 * o.m32;
		this.m03 = a.m00 * o.m03 + a.m01 * o.m13 + a.m02 * o.m23 + a.m03 * o.m33;
		this.m10 = a.m10 * o.m00 + a.m11 * o.m10 + a.m12 * o.m20 + a.m13 * o.m30;
		this.m11 = a.m10 * o.m01 + a.m11 * o.m11 + a.m12 * o.m21 + a.m13 * o.m31;
		this.m12 = a.m10 * o.m02 + a.m11 * o.m12 + a.m12 * o.m22 + a.m13 * o.m32;
		this.m13 = a.m10 * o.m03 + a.m11 * o.m13 + a.m12 * o.m23 + a.m13 * o.m33;
		this.m20 = a.m20 * o.m00 + a.m21 * o.m10 + a.m22 * o.m20 + a.m23 * o.m30;
		this.m21 = a.m20 * o.m01 + a.m21 * o.m11 + a.m22 * o.m21 + a.m23 * o.m31;
		this.m22 = a.m20 * o.m02 + a.m21 * o.m12 + a.m22 * o.m22 + a.m23 * o.m32;
		this.m23 = a.m20 * o.m03 + a.m21 * o.m13 + a.m22 * o.m23 + a.m23 * o.m33;
		this.m30 = a.m30 * o.m00 + a.m31 * o.m10 + a.m32 * o.m20 + a.m33 * o.m30;
		this.m31 = a.m30 * o.m01 + a.m31 * o.m11 + a.m32 * o.m21 + a.m33 * o.m31;
		this.m32 = a.m30 * o.m02 + a.m31 * o.m12 + a.m32 * o.m22 + a.m33 * o.m32;
		this.m33 = a.m30 * o.m03 + a.m31 * o.m13 + a.m32 * o.m23 + a.m33 * o.m33;
	}

	public void multiply(Quaternion q) {
		multiply(new Matrix4f(q));
	}

	/**
	 * Writes the matrix in OpenGL's column-major order.
	 */
	public void store(FloatBuffer buffer) {
		// Each line writes one column, so m03, m13 and m23 land at indices 12 to 14, where GL
		// expects the translation.
		buffer.put(this.m00).put(this.m10).put(this.m20).put(this.m30);
		buffer.put(this.m01).put(this.m11).put(this.m21).put(this.m31);
		buffer.put(this.m02).put(this.m12).put(this.m22).put(this.m32);
		buffer.put(this.m03).put(this.m13).put(this.m23).put(this.m33);
	}
}
