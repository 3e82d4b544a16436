package mod.azure.azurelib.render.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import mod.azure.azurelib.util.math.Matrix3f;
import mod.azure.azurelib.util.math.Matrix4f;
import mod.azure.azurelib.util.math.Quaternion;

/**
 * A stack of poses; each transform multiplies the top pose on the right.
 */
public final class PoseStack {
	private final Deque<Pose> poses = new ArrayDeque<>();

	public PoseStack() {
		Matrix4f identity = new Matrix4f();
		this.poses.addLast(new Pose(identity, new Matrix3f(identity)));
	}

	public void pushPose() {
		Pose last = last();
		this.poses.addLast(new Pose(new Matrix4f(last.pose), new Matrix3f(last.normal)));
	}

	public void popPose() {
		this.poses.removeLast();
	}

	public void translate(double x, double y, double z) {
		last().pose.multiply(Matrix4f.createTranslateMatrix((float) x, (float) y, (float) z));
	}

	/** Scales the pose; the normal matrix takes the inverse scale, up to a positive factor (0 for a 0 scale). */
	public void scale(float x, float y, float z) {
		Pose last = last();
		last.pose.multiply(Matrix4f.createScaleMatrix(x, y, z));
		float sign = Math.signum(x * y * z);
		last.normal.multiply(new Matrix3f(Matrix4f.createScaleMatrix(y * z * sign, x * z * sign, x * y * sign)));
	}

	public void mulPose(Quaternion rotation) {
		Matrix4f matrix = new Matrix4f(rotation);
		Pose last = last();
		last.pose.multiply(matrix);
		last.normal.multiply(new Matrix3f(matrix));
	}

	public Pose last() {
		return this.poses.getLast();
	}

	/** A model matrix and the matrix that turns normals with it (not normalised). */
	public static final class Pose {
		private final Matrix4f pose;
		private final Matrix3f normal;

		Pose(Matrix4f pose, Matrix3f normal) {
			this.pose = pose;
			this.normal = normal;
		}

		public Matrix4f pose() {
			return this.pose;
		}

		public Matrix3f normal() {
			return this.normal;
		}
	}
}
