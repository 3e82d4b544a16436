package mod.azure.azurelib.animation.pose.ik;

import java.util.List;

import mod.azure.azurelib.animation.pose.AzBoneChain;
import mod.azure.azurelib.animation.pose.AzBoneConstraint;
import mod.azure.azurelib.animation.pose.AzVectors;
import mod.azure.azurelib.util.math.Vector3f;

public final class AzIkSolvers {
	private AzIkSolvers() {}

	/**
	 * An analytic solver for limbs: bends the joint between the first two bones and aims the root.
	 */
	public static TwoBone twoBone() {
		return new TwoBone();
	}

	/**
	 * Cyclic-coordinate-descent for chains of any length (tails, tentacles, spines).
	 *
	 * @param iterations  upper bound on full loop iterations
	 * @param tolerancePx stop early once the effector is this close to the target, in
	 *                    model pixels
	 */
	public static AzIkSolver ccd(int iterations, float tolerancePx) {
		if (iterations < 1)
			throw new IllegalArgumentException("iterations must be at least 1");

		// Model px are converted to solver units (16 px per unit) and squared to compare against
		// distanceSquared. For example, 0.1 px gives (0.1/16)² ≈ 3.9e-5.
		final float toleranceSq = (tolerancePx / 16f) * (tolerancePx / 16f);
		// One scratch vector is captured per solver, shared by every chain that uses it, so calls
		// must not overlap.
		final Vector3f effectorPos = new Vector3f();

		return (chain, effector, target, constraints) -> {
			for (int iteration = 0; iteration < iterations; iteration++) {
				// Runs tip to root. The effector is recomputed before each aim because every
				// previous aim moved it.
				for (int i = chain.size() - 1; i >= 0; i--) {
					chain.aim(i, effector.position(chain, effectorPos), target, 1.0f);
					applyConstraints(chain, i, constraints);
				}

				// Checked only after a full pass, so at least one pass runs even when the effector
				// already starts within tolerance.
				if (AzVectors.distanceSquared(effector.position(chain, effectorPos), target) <= toleranceSq)
					return;
			}
		};
	}

	static void applyConstraints(AzBoneChain chain, int index, List<AzBoneConstraint> constraints) {
		for (int i = 0, n = constraints.size(); i < n; i++)
			chain.constrain(index, constraints.get(i));
	}

	/**
	 * Bends the middle joint to hold the first and last link lengths, aims the root joint at the
	 * target, and optionally twists the chain plane toward a pole. Stateful and not thread-safe.
	 */
	public static final class TwoBone implements AzIkSolver {
		private boolean hasPole;
		private float poleX;
		private float poleY;
		private float poleZ;
		private final Vector3f a = new Vector3f();
		private final Vector3f b = new Vector3f();
		private final Vector3f c = new Vector3f();
		private final Vector3f t = new Vector3f();

		private TwoBone() {}

		/** Steers the bend plane toward this model-space point (model px). */
		public TwoBone pole(float x, float y, float z) {
			this.hasPole = true;
			// Same conversion as AzIkTargets.model, so the pole and targets share one space. For
			// example, (16, 32, 0) px becomes (-1, 2, 0).
			this.poleX = -x / 16f;
			this.poleY = y / 16f;
			this.poleZ = z / 16f;

			return this;
		}

		@Override
		public void solve(AzBoneChain chain, AzIkEffector effector, Vector3f target, List<AzBoneConstraint> constraints) {
			// A single bone has no middle joint to bend.
			if (chain.size() < 2)
				return;

			chain.joint(0, this.a);
			chain.joint(1, this.b);
			effector.position(chain, this.c);

			final float upper = AzVectors.distance(this.a, this.b);
			final float lower = AzVectors.distance(this.b, this.c);

			// A zero-length link would divide by zero in the cosine formulas below.
			if (upper < 1.0E-5f || lower < 1.0E-5f)
				return;

			// Unreachable targets resolve to the closest fully-extended or fully-folded pose.
			final float reach = clamp(AzVectors.distance(this.a, target), Math.abs(upper - lower) + 1.0E-4f, upper + lower - 1.0E-4f);
			// u runs from the middle joint to the root and v from the middle joint to the
			// effector; the angle between them is the interior angle at the middle joint.
			final float ux = this.a.x - this.b.x;
			final float uy = this.a.y - this.b.y;
			final float uz = this.a.z - this.b.z;
			final float vx = this.c.x - this.b.x;
			final float vy = this.c.y - this.b.y;
			final float vz = this.c.z - this.b.z;
			// The normal n = u × v is perpendicular to the bend plane, so rotating about it bends
			// the limb within that plane.
			float nx = uy * vz - uz * vy;
			float ny = uz * vx - ux * vz;
			float nz = ux * vy - uy * vx;
			float nLen = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);

			if (nLen < 1.0E-6f) {
				// Joints are collinear, so there is no existing bend plane to preserve.
				chain.directionOnBone(0, 1f, 0f, 0f, this.t);
				// The fallback axis is the root bone's local x direction.
				nx = this.t.x;
				ny = this.t.y;
				nz = this.t.z;
				nLen = 1f;
			}

			final float current = (float) Math.acos(clamp((ux * vx + uy * vy + uz * vz) / (upper * lower), -1f, 1f));
			// Law of cosines for sides upper, lower and reach. For example, all three equal to 1
			// gives cos 0.5, which is 60°.
			final float desired = (float) Math.acos(clamp((upper * upper + lower * lower - reach * reach) / (2f * upper * lower), -1f, 1f));

			// Turns the interior angle at the middle joint by the difference between the desired
			// and current angles, which sets the root-to-effector distance to reach.
			chain.rotateAround(1, nx / nLen, ny / nLen, nz / nLen, desired - current);
			applyConstraints(chain, 1, constraints);

			// The root is aimed after the bend because the bend moved the effector. The effector
			// is recomputed first.
			chain.aim(0, effector.position(chain, this.c), target, 1.0f);
			applyConstraints(chain, 0, constraints);

			if (this.hasPole)
				twistTowardsPole(chain, target, constraints);
		}

		private void twistTowardsPole(AzBoneChain chain, Vector3f target, List<AzBoneConstraint> constraints) {
			chain.joint(0, this.a);
			chain.joint(1, this.b);

			// Rotating about the root-to-target axis leaves any point on that axis in place, so
			// the effector stays on the target while the bend plane turns.
			float kx = target.x() - this.a.x;
			float ky = target.y() - this.a.y;
			float kz = target.z() - this.a.z;
			final float kLen = (float) Math.sqrt(kx * kx + ky * ky + kz * kz);

			if (kLen < 1.0E-5f)
				return;

			kx /= kLen;
			ky /= kLen;
			kz /= kLen;

			// Project the bend joint and the pole onto the plane perpendicular to the root-target axis.
			float bx = this.b.x - this.a.x;
			float by = this.b.y - this.a.y;
			float bz = this.b.z - this.a.z;
			float bd = bx * kx + by * ky + bz * kz;

			bx -= kx * bd;
			by -= ky * bd;
			bz -= kz * bd;

			float px = this.poleX - this.a.x;
			float py = this.poleY - this.a.y;
			float pz = this.poleZ - this.a.z;
			float pd = px * kx + py * ky + pz * kz;

			px -= kx * pd;
			py -= ky * pd;
			pz -= kz * pd;

			// If the bend joint or the pole lies on the axis, it has no direction around it, so
			// the twist is skipped.
			if (bx * bx + by * by + bz * bz < 1.0E-10f || px * px + py * py + pz * pz < 1.0E-10f)
				return;

			final float cx = by * pz - bz * py;
			final float cy = bz * px - bx * pz;
			final float cz = bx * py - by * px;
			// Signed angle from b to p around k: atan2(k·(b×p), b·p).
			final float angle = (float) Math.atan2(cx * kx + cy * ky + cz * kz, bx * px + by * py + bz * pz);

			chain.rotateAround(0, kx, ky, kz, angle);
			applyConstraints(chain, 0, constraints);
		}

		private static float clamp(float v, float min, float max) {
			return v < min ? min : Math.min(v, max);
		}
	}
}
