package mod.azure.azurelib.animation.pose.ik;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import mod.azure.azurelib.animation.pose.AzBoneChain;
import mod.azure.azurelib.animation.pose.AzBoneConstraint;
import mod.azure.azurelib.animation.pose.AzPoseContext;
import mod.azure.azurelib.animation.pose.AzPoseModifier;
import mod.azure.azurelib.util.math.Vector3f;

/**
 * A pose modifier that solves an IK chain through the named bones toward an {@link AzIkTarget},
 * using an {@link AzIkSolver} on the math bones of an {@link AzBoneChain}.
 * <p>
 * Bone resolution is lazy and cached per entity, so the modifier can be registered once and
 * reused across every rendered entity of the same type. Use {@link #builder} to construct one.
 *
 * @param <T> the animatable type
 */
public final class AzIkChain<T> implements AzPoseModifier<T> {

	private final String[] bones;
	private final AzIkEffector effector;
	private final AzIkSolver solver;
	private final AzIkTarget<T> target;
	private final List<AzBoneConstraint> constraints;
	/**
	 * Scratch vectors live on the modifier, so one instance must not be applied concurrently from
	 * several threads.
	 */
	private final Vector3f effectorPos = new Vector3f();
	private final Vector3f targetPos = new Vector3f();

	private AzIkChain(Builder<T> builder) {
		this.bones = builder.bones;
		this.effector = builder.effector;
		this.solver = builder.solver;
		// build() fails here if target() was never called.
		this.target = Objects.requireNonNull(builder.target, "target");
		// Copied, so constraints added to the builder after build() do not reach this chain.
		this.constraints = Collections.unmodifiableList(new ArrayList<>(builder.constraints));
	}

	/** Starts describing a chain through the given bone names, ordered root to tip. */
	public static <T> Builder<T> builder(String... bones) {
		return new Builder<>(bones);
	}

	@Override
	public void apply(AzPoseContext<T> pose) {
		final AzBoneChain chain = ChainState.of(pose, this.bones);

		// Bones that did not resolve leave the pose untouched, and they are not retried for this
		// context.
		if (chain == null)
			return;

		// Solve from the chain's current pose, not a previously solved one.
		chain.reset();
		// The effector is taken after the reset, so the target resolver sees the unsolved tip
		// position; the ground probe starts from it.
		this.effector.position(chain, this.effectorPos);

		// When the target fails, nothing is written back to the bones.
		if (!this.target.resolve(pose, this.effectorPos, this.targetPos))
			return;

		// Solve entirely in the math-bone domain, then write the result back to the bones.
		this.solver.solve(chain, this.effector, this.targetPos, this.constraints);
		chain.apply();
	}

	public static final class Builder<T> {
		private final String[] bones;
		private AzIkEffector effector = AzIkEffector.PIVOT;
		private AzIkSolver solver;
		private AzIkTarget<T> target;
		private final List<AzBoneConstraint> constraints = new ArrayList<>();

		private Builder(String[] bones) {
			if (bones.length == 0)
				throw new IllegalArgumentException("An IK chain needs at least one bone");

			// Cloned, so later changes to the caller's array do not alter the chain.
			this.bones = bones.clone();
			// Three bone names take the analytic solver; every other length, including one or two
			// bones, takes CCD.
			this.solver = bones.length == 3 ? AzIkSolvers.twoBone() : AzIkSolvers.ccd(10, 0.1f);
		}

		/** Where inside the tip bone (model px) the effector lives. Defaults to the bone pivot. */
		public Builder<T> effector(float x, float y, float z) {
			this.effector = new AzIkEffector(x, y, z);

			return this;
		}

		/** Replaces the default solver; the default is {@link AzIkSolvers#twoBone()} for a
		 *  three-bone chain and {@link AzIkSolvers#ccd} (10 iterations, 0.1 px tolerance)
		 *  for any other length. */
		public Builder<T> solver(AzIkSolver solver) {
			this.solver = Objects.requireNonNull(solver, "solver");

			return this;
		}

		/** How the target position is resolved into model space. Required. */
		public Builder<T> target(AzIkTarget<T> target) {
			this.target = Objects.requireNonNull(target, "target");

			return this;
		}

		/** Adds joint-limit constraints, passed to the solver. */
		public Builder<T> constraint(AzBoneConstraint... constraints) {
			this.constraints.addAll(Arrays.asList(constraints));

			return this;
		}

		/** Finishes the modifier. */
		public AzIkChain<T> build() {
			return new AzIkChain<>(this);
		}
	}

	/**
	 * The per-entity resolved {@link AzBoneChain}, cached in the pose context's typed state
	 * slot so resolution happens once per entity, not per frame.
	 */
	static final class ChainState {
		private AzBoneChain chain;
		private boolean failed;

		/** @return the resolved chain, or {@code null} if the bones could not be resolved */
		static AzBoneChain of(AzPoseContext<?> pose, String[] bones) {
			final ChainState state = pose.state(ChainState::new);

			// The failed flag caches a failed resolution, so unresolvable bone names are not
			// looked up again every frame.
			if (state.chain == null && !state.failed) {
				state.chain = AzBoneChain.resolve(pose, bones);
				state.failed = state.chain == null;
			}

			return state.chain;
		}
	}
}
