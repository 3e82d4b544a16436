package mod.azure.azurelib.animation.pose;

import javax.annotation.Nullable;

import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.util.math.Vector3f;

/**
 * Math bones for solvers: working rotations of a list of bones, with their points placed by the
 * bone transform the renderer draws with. Points are in model space: blocks (px / 16), x mirrored,
 * before the entity's yaw. Offsets on a bone are model px from its pivot, x not mirrored.
 * <p>
 * A bone's transform, parent first: {@code T(-posX, posY, posZ) T(pivot) Rz Ry Rx S T(-pivot)}.
 */
public final class AzBoneChain {

	private static final float PI = (float) Math.PI;

	private final AzBone[] bones;
	/** Working x, y, z rotation (radians) per chain bone. */
	private final float[] rotation;
	private final float[] m = new float[9];
	private final float[] q = new float[9];
	private final float[] product = new float[9];
	private final Vector3f joint = new Vector3f();
	private final Vector3f axis = new Vector3f();

	private AzBoneChain(AzBone[] bones) {
		this.bones = bones;
		this.rotation = new float[bones.length * 3];
	}

	/** The chain through the named bones, taking their current pose, or {@code null} if a bone is missing. */
	@Nullable
	public static AzBoneChain resolve(AzPoseContext<?> pose, String... names) {
		final AzBone[] bones = new AzBone[names.length];

		for (int i = 0; i < names.length; i++) {
			if ((bones[i] = pose.boneOrNull(names[i])) == null)
				return null;
		}

		final AzBoneChain chain = new AzBoneChain(bones);

		chain.reset();

		return chain;
	}

	public int size() {
		return this.bones.length;
	}

	/** Takes the bones' current rotations as the chain's. */
	public void reset() {
		for (int i = 0; i < this.bones.length; i++) {
			this.rotation[i * 3] = this.bones[i].getRotX();
			this.rotation[i * 3 + 1] = this.bones[i].getRotY();
			this.rotation[i * 3 + 2] = this.bones[i].getRotZ();
		}
	}

	/** Writes the chain's rotations to its bones. */
	public void apply() {
		for (int i = 0; i < this.bones.length; i++) {
			this.bones[i].setRotX(this.rotation[i * 3]);
			this.bones[i].setRotY(this.rotation[i * 3 + 1]);
			this.bones[i].setRotZ(this.rotation[i * 3 + 2]);
		}
	}

	/** Bone {@code i}'s pivot, in model space. */
	public Vector3f joint(int i, Vector3f out) {
		return pointOnBone(i, 0, 0, 0, out);
	}

	/** The point {@code (x, y, z)} px from bone {@code i}'s pivot, in model space. */
	public Vector3f pointOnBone(int i, float x, float y, float z, Vector3f out) {
		final AzBone bone = this.bones[i];

		out.set((bone.getPivotX() - x) / 16f, (bone.getPivotY() + y) / 16f, (bone.getPivotZ() + z) / 16f);

		return toModel(bone, out, 1);
	}

	/** The unit direction {@code (x, y, z)} of bone {@code i}'s space, in model space. */
	public Vector3f directionOnBone(int i, float x, float y, float z, Vector3f out) {
		toModel(this.bones[i], out.set(-x, y, z), 0);

		final float length = AzVectors.length(out);

		return length > 0 ? out.mul(1f / length) : out;
	}

	/** Carries a point ({@code point} 1) or direction (0) in {@code bone}'s space up to model space. */
	private Vector3f toModel(AzBone bone, Vector3f v, float point) {
		for (AzBone b = bone; b != null; b = b.getParent()) {
			final float px = point * b.getPivotX() / 16f, py = point * b.getPivotY() / 16f, pz = point * b.getPivotZ() / 16f;
			final float x = (v.x - px) * b.getScaleX(), y = (v.y - py) * b.getScaleY(), z = (v.z - pz) * b.getScaleZ();

			matrix(b, this.m);
			v.set(this.m[0] * x + this.m[1] * y + this.m[2] * z + px - point * b.getPosX() / 16f,
					this.m[3] * x + this.m[4] * y + this.m[5] * z + py + point * b.getPosY() / 16f,
					this.m[6] * x + this.m[7] * y + this.m[8] * z + pz + point * b.getPosZ() / 16f);
		}

		return v;
	}

	/**
	 * Turns bone {@code i} about its joint so that {@code from} swings toward {@code to}, by
	 * {@code weight} of the way.
	 */
	public void aim(int i, Vector3f from, Vector3f to, float weight) {
		joint(i, this.joint);

		final float ax = from.x - this.joint.x, ay = from.y - this.joint.y, az = from.z - this.joint.z;
		final float bx = to.x - this.joint.x, by = to.y - this.joint.y, bz = to.z - this.joint.z;
		final float lengths = (float) Math.sqrt((ax * ax + ay * ay + az * az) * (bx * bx + by * by + bz * bz));
		final float dot = ax * bx + ay * by + az * bz;

		this.axis.set(ay * bz - az * by, az * bx - ax * bz, ax * by - ay * bx);

		final float cross = AzVectors.length(this.axis);

		if (lengths < 1.0E-12f || cross <= 1.0E-6f * lengths && dot > 0)
			return;

		if (cross <= 1.0E-6f * lengths) {
			// Opposite directions: any axis across them will do.
			this.axis.set(0, az, -ay);

			if (AzVectors.length(this.axis) <= 1.0E-6f * (float) Math.sqrt(ax * ax + ay * ay + az * az))
				this.axis.set(-az, 0, ax);
		}

		rotateAround(i, this.axis.x, this.axis.y, this.axis.z, (float) Math.atan2(cross, dot) * weight);
	}

	/** Turns bone {@code i} about its joint by {@code radians} around the model-space axis {@code (ax, ay, az)}. */
	public void rotateAround(int i, float ax, float ay, float az, float radians) {
		// The axis in the frame of the bone's parent: undo the ancestors' rotations, root first.
		intoFrame(this.bones[i].getParent(), this.axis.set(ax, ay, az));

		final float length = AzVectors.length(this.axis);

		if (length < 1.0E-9f || radians == 0)
			return;

		final float x = this.axis.x / length, y = this.axis.y / length, z = this.axis.z / length;
		final float c = (float) Math.cos(radians), s = (float) Math.sin(radians), t = 1 - c;
		final float[] r = this.q;
		final int k = i * 3;

		// The turn (Rodrigues), then the bone's own rotation after it.
		r[0] = t * x * x + c;
		r[1] = t * x * y - s * z;
		r[2] = t * x * z + s * y;
		r[3] = t * x * y + s * z;
		r[4] = t * y * y + c;
		r[5] = t * y * z - s * x;
		r[6] = t * x * z - s * y;
		r[7] = t * y * z + s * x;
		r[8] = t * z * z + c;
		euler(this.rotation[k], this.rotation[k + 1], this.rotation[k + 2], this.m);

		final float[] p = this.product;

		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++)
				p[row * 3 + col] = r[row * 3] * this.m[col] + r[row * 3 + 1] * this.m[3 + col] + r[row * 3 + 2] * this.m[6 + col];
		}

		setRotation(k, p);
	}

	/** Keeps bone {@code i}'s rotation within the constraint, if the constraint names that bone. */
	public void constrain(int i, AzBoneConstraint constraint) {
		if (!constraint.bone().equals(this.bones[i].getName()))
			return;

		for (int a = 0; a < 3; a++)
			this.rotation[i * 3 + a] = constraint.clamp(a, this.rotation[i * 3 + a]);
	}

	/** Carries a model-space direction into {@code bone}'s rotated frame. */
	private void intoFrame(@Nullable AzBone bone, Vector3f v) {
		if (bone == null)
			return;

		intoFrame(bone.getParent(), v);
		matrix(bone, this.m);
		v.set(this.m[0] * v.x + this.m[3] * v.y + this.m[6] * v.z, this.m[1] * v.x + this.m[4] * v.y + this.m[7] * v.z,
				this.m[2] * v.x + this.m[5] * v.y + this.m[8] * v.z);
	}

	/** The rotation matrix of a bone: the chain's working rotation for its own bones, the live one for others. */
	private void matrix(AzBone bone, float[] out) {
		for (int i = 0; i < this.bones.length; i++) {
			if (this.bones[i] == bone) {
				euler(this.rotation[i * 3], this.rotation[i * 3 + 1], this.rotation[i * 3 + 2], out);
				return;
			}
		}

		euler(bone.getRotX(), bone.getRotY(), bone.getRotZ(), out);
	}

	/** {@code Rz(z) Ry(y) Rx(x)}, row major. */
	private static void euler(float x, float y, float z, float[] m) {
		final float cx = (float) Math.cos(x), sx = (float) Math.sin(x);
		final float cy = (float) Math.cos(y), sy = (float) Math.sin(y);
		final float cz = (float) Math.cos(z), sz = (float) Math.sin(z);

		m[0] = cz * cy;
		m[1] = cz * sy * sx - sz * cx;
		m[2] = cz * sy * cx + sz * sx;
		m[3] = sz * cy;
		m[4] = sz * sy * sx + cz * cx;
		m[5] = sz * sy * cx - cz * sx;
		m[6] = -sy;
		m[7] = cy * sx;
		m[8] = cy * cx;
	}

	/**
	 * Stores the angles of the rotation matrix {@code r} at {@code k}: of its two sets of angles, the
	 * one nearer the angles held before (the z angle is kept when y is at a right angle).
	 */
	private void setRotation(int k, float[] r) {
		final float c = (float) Math.sqrt(r[0] * r[0] + r[3] * r[3]);
		final float z0 = c < 1.0E-5f ? this.rotation[k + 2] : (float) Math.atan2(r[3], r[0]);
		final float y0 = (float) Math.atan2(-r[6], c);
		float best = Float.MAX_VALUE;
		float bx = 0, by = 0, bz = 0;

		for (int flip = 0; flip < 2; flip++) {
			final float z = near(z0 + flip * PI, this.rotation[k + 2]);
			final float y = near(flip == 0 ? y0 : PI - y0, this.rotation[k + 1]);
			final float sz = (float) Math.sin(z), cz = (float) Math.cos(z);
			final float x = near((float) Math.atan2(sz * r[2] - cz * r[5], cz * r[4] - sz * r[1]), this.rotation[k]);
			final float distance = Math.abs(x - this.rotation[k]) + Math.abs(y - this.rotation[k + 1]) + Math.abs(z - this.rotation[k + 2]);

			if (distance < best) {
				best = distance;
				bx = x;
				by = y;
				bz = z;
			}
		}

		this.rotation[k] = bx;
		this.rotation[k + 1] = by;
		this.rotation[k + 2] = bz;
	}

	/** The angle plus whole turns that lies nearest {@code previous}. */
	private static float near(float angle, float previous) {
		return angle - 2 * PI * Math.round((angle - previous) / (2 * PI));
	}
}
