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
import mod.azure.azurelib.animation.pose.AzVectors;
import mod.azure.azurelib.util.math.Vector3f;

/**
 * Aims a bone chain at a target.
 *
 * <p>Each chain bone is rotated, root first, taking a share of the swing that turns the head's
 * forward axis onto the target, and the configured {@link AzBoneConstraint}s are applied to
 * each bone right after it aims. The chain is reset to its current pose every frame before
 * aiming.
 *
 * @param <T> the object being animated
 */
public final class AzLookAt<T> implements AzPoseModifier<T> {

    private static final float EPSILON = 1.0E-4F;

    /** Chain bone names, root first. */
    private final String[] bones;

    /** Forward axis on the head bone that the aim swings onto the target direction. */
    private final float forwardX;

    private final float forwardY;
    private final float forwardZ;
    private final AzIkTarget<T> target;

    /** Constraints applied to each bone after it aims. */
    private final List<AzBoneConstraint> constraints;

    /** Scratch vectors reused every frame. */
    private final Vector3f head = new Vector3f();

    private final Vector3f forward = new Vector3f();
    private final Vector3f aimPoint = new Vector3f();
    private final Vector3f targetPos = new Vector3f();

    private AzLookAt(Builder<T> builder) {
        this.bones = builder.bones;
        this.forwardX = builder.forwardX;
        this.forwardY = builder.forwardY;
        this.forwardZ = builder.forwardZ;
        this.target = Objects.requireNonNull(builder.target, "target");
        // Copied so constraints added to the builder after build() do not reach this instance.
        this.constraints = Collections.unmodifiableList(new ArrayList<>(builder.constraints));
    }

    /**
     * Starts an aim down a bone chain.
     *
     * @param bones the chain's bone names, root first; the head is the last entry and is the
     *        bone that points at the target
     * @param <T> the object being animated
     * @return a builder
     */
    public static <T> Builder<T> builder(String... bones) {
        return new Builder<>(bones);
    }

    @Override
    public void apply(AzPoseContext<T> context) {
        // Null when the bones cannot be resolved, and the look-at then does nothing this frame.
        AzBoneChain chain = AzIkChain.ChainState.of(context, bones);
        if (chain == null) {
            return;
        }
        // Reset first so each frame aims from the current pose rather than stacking on the
        // previous frame's aim.
        chain.reset();
        int head = chain.size() - 1;
        // The head joint is read before resolving because the target is resolved relative to it.
        // If no target resolves, nothing is aimed this frame.
        chain.joint(head, this.head);
        if (!target.resolve(context, this.head, targetPos)) {
            return;
        }
        // Root first; each bone takes a share of the remaining swing, the head takes the rest.
        for (int i = 0; i <= head; i++) {
            if (!rotateToward(chain, i)) {
                // Once the head sits on the target, the remaining bones keep their reset pose.
                break;
            }
            AzIkSolvers.applyConstraints(chain, i, constraints);
        }
        chain.apply();
    }

    /**
     * Swings the chain's forward axis toward the target through the given bone.
     *
     * @return false when the head sits on the target, so there is no direction to aim
     */
    private boolean rotateToward(AzBoneChain chain, int boneIndex) {
        // Re-read for every bone, because each earlier aim has moved the head and turned its
        // forward axis.
        int head = chain.size() - 1;
        chain.joint(head, this.head);
        chain.directionOnBone(head, forwardX, forwardY, forwardZ, forward);
        float distance = AzVectors.distance(this.head, targetPos);
        if (distance < EPSILON) {
            return false;
        }
        // Where the aim points now, at the target's distance along the forward axis.
        aimPoint.load(forward);
        aimPoint.mul(distance);
        aimPoint.add(this.head);
        // Share of the remaining swing. With three bones the root takes 1/3, the middle bone 1/2
        // of what is left, and the head all of the rest.
        float relax = 1.0F / (head - boneIndex + 1);
        chain.aim(boneIndex, aimPoint, targetPos, relax);
        return true;
    }

    /**
     * Configures a look-at.
     *
     * @param <T> the object being animated
     */
    public static final class Builder<T> {

        private final String[] bones;
        private float forwardX = 0F;
        private float forwardY = 0F;
        private float forwardZ = -1F;
        private AzIkTarget<T> target;
        private final List<AzBoneConstraint> constraints = new ArrayList<>();

        private Builder(String[] bones) {
            if (bones.length == 0) {
                throw new IllegalArgumentException("A look-at needs at least one bone");
            }
            // Cloned so later changes to the caller's array do not alter the chain.
            this.bones = bones.clone();
        }

        /**
         * Sets the forward axis on the head bone that swings onto the target direction -
         * {@code (0, 0, -1)} by default.
         */
        public Builder<T> forward(float x, float y, float z) {
            this.forwardX = x;
            this.forwardY = y;
            this.forwardZ = z;
            return this;
        }

        /** Sets what to look at - required. */
        public Builder<T> target(AzIkTarget<T> target) {
            this.target = Objects.requireNonNull(target, "target");
            return this;
        }

        /** Adds constraints, applied to each bone after it aims. */
        public Builder<T> constraint(AzBoneConstraint... constraints) {
            this.constraints.addAll(Arrays.asList(constraints));
            return this;
        }

        /** Creates the look-at. */
        public AzLookAt<T> build() {
            return new AzLookAt<>(this);
        }
    }
}
