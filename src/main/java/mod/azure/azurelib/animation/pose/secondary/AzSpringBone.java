package mod.azure.azurelib.animation.pose.secondary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import mod.azure.azurelib.animation.pose.AzBoneChain;
import mod.azure.azurelib.animation.pose.AzBoneConstraint;
import mod.azure.azurelib.animation.pose.AzEntityModelSpace;
import mod.azure.azurelib.animation.pose.AzPoseContext;
import mod.azure.azurelib.animation.pose.AzPoseModifier;
import mod.azure.azurelib.animation.pose.AzVectors;
import mod.azure.azurelib.util.math.Mth;
import mod.azure.azurelib.util.math.Vector3f;

import net.minecraft.entity.Entity;

/**
 * Spring particle dynamics down a bone chain - hair, ears, tails, capes, ropes.
 *
 * <p>Each chain point is a particle, in entity space when the animatable is an entity. It is
 * pulled toward its rest position relative to its parent particle, pulled down by gravity,
 * damped, held at its rest length from the parent, and pushed out of the configured colliders
 * and optionally off the ground. The simulated points are then aimed back onto the bones.
 *
 * <p>Particle state is kept per animatable in the context's state and re-seeded from the
 * animated pose on the first frame and whenever the context is discontinuous.
 *
 * @param <T> the object being animated
 */
public final class AzSpringBone<T> implements AzPoseModifier<T> {

    private static final float EPSILON = 1E-6F;
    /**
     * Tether passes per substep when there are no colliders and no ground. Nothing then pushes the
     * links off their length after the pass.
     */
    private static final int ANCHOR_SEPARATION_ITERATIONS = 1;
    /**
     * Tether passes per substep when colliders or the ground are active. Each pass restores the
     * link lengths and then collides again, so the two corrections settle toward each other.
     */
    private static final int CONSTRAINT_ITERATIONS = 3;
    /**
     * Floor on the contact's position along a link. It caps the push on the end particle at four
     * times the overlap when contact lies near the parent.
     */
    private static final float MIN_CONTACT_FRACTION = 0.25F;

    /** Chain bone names, root first. */
    private final String[] bones;

    /** Whether {@link #tipX}/{@link #tipY}/{@link #tipZ} end the chain off the last bone. */
    private final boolean hasTip;
    private final float tipX;
    private final float tipY;
    private final float tipZ;

    /** Pull toward the rest position per tick, 0 (loose) to 1 (rigid). */
    private final float stiffness;

    /** Fraction of velocity lost per tick, 0 (never settles) to 1 (stops dead). */
    private final float damping;

    /** Downward acceleration per tick squared. */
    private final float gravity;

    /** Fraction of body movement the particles lag behind (0-1). */
    private final float inertia;
    private final AzEntityModelSpace space;

    /** Constraints applied to each bone after it aims. */
    private final List<AzBoneConstraint> constraints;

    /** Colliders the chain is pushed out of. */
    private final AzSpringCollider[] colliders;

    /** Particle radius in model pixels, kept off the colliders' surface. */
    private final float radius;

    /** Whether particles are kept above Y 0. */
    private final boolean ground;

    /** Scratch vectors reused every frame. */
    private final Vector3f scratch = new Vector3f();
    private final Vector3f scratch2 = new Vector3f();

    /** Results of the last {@link #closestSegmentParams} call. */
    private float segmentS;
    /**
     * Shared by every call on this instance, like the scratch vectors, so they are read right
     * after the call.
     */
    private float segmentT;

    private AzSpringBone(Builder<T> builder) {
        this.bones = builder.bones;
        this.hasTip = builder.hasTip;
        this.tipX = builder.tipX;
        this.tipY = builder.tipY;
        this.tipZ = builder.tipZ;
        this.stiffness = builder.stiffness;
        this.damping = builder.damping;
        this.gravity = builder.gravity;
        this.inertia = builder.inertia;
        this.space = builder.space;
        this.constraints = Collections.unmodifiableList(new ArrayList<>(builder.constraints));
        // Copied so colliders added to the builder after build() do not reach this instance.
        this.colliders = builder.colliders.toArray(new AzSpringCollider[0]);
        this.radius = builder.radius;
        this.ground = builder.ground;
    }

    /**
     * Starts a spring bone chain.
     *
     * @param bones the chain's bone names, root first
     * @param <T> the object being animated
     * @return a builder
     */
    public static <T> Builder<T> chain(String... bones) {
        return new Builder<>(bones);
    }

    @Override
    public void apply(AzPoseContext<T> context) {
        // Bones are resolved once per animatable. A failed lookup is remembered so it is not
        // retried every frame.
        State state = context.state(() -> new State());
        if (state.chain == null) {
            if (state.failed) {
                return;
            }
            state.chain = AzBoneChain.resolve(context, bones);
            if (state.chain == null) {
                state.failed = true;
                return;
            }
            // Array sizes are fixed by the chain found here, at three floats per point.
            state.allocate(pointCount(state.chain));
            state.colliderChains = new AzBoneChain[colliders.length];
            // Seven floats per collider: start xyz, end xyz, then radius. A radius of -1 marks a
            // collider whose bone was not found.
            state.colliders = new float[colliders.length * 7];
            for (int i = 0; i < colliders.length; i++) {
                state.colliderChains[i] = AzBoneChain.resolve(context, colliders[i].bone());
            }
        }
        AzBoneChain chain = state.chain;
        // Reset so the targets below read the animated pose, not the previous frame's aim.
        chain.reset();
        int points = pointCount(chain);

        // Without an entity the particles stay in model space and the body movement below is
        // always zero.
        Entity entity = context.animatable() instanceof Entity ? (Entity) context.animatable() : null;
        float partialTick = context.partialTick();
        for (int i = 0; i < points; i++) {
            chainPoint(chain, i, scratch);
            if (entity != null) {
                space.modelToEntity(entity, partialTick, scratch);
            }
            state.target[i * 3] = scratch.x;
            state.target[i * 3 + 1] = scratch.y;
            state.target[i * 3 + 2] = scratch.z;
        }

        double ex = entity != null ? AzEntityModelSpace.renderX(entity, partialTick) : 0;
        double ey = entity != null ? AzEntityModelSpace.renderY(entity, partialTick) : 0;
        double ez = entity != null ? AzEntityModelSpace.renderZ(entity, partialTick) : 0;

        updateColliders(state, entity, partialTick);

        if (!context.isDiscontinuous() && state.initialized) {
            // Continuous motion: shift the free particles against the body's movement, scaled
            // by inertia, so the cloth lags behind the body.
            float movementX = (float) (ex - state.lastX) * inertia;
            float movementY = (float) (ey - state.lastY) * inertia;
            float movementZ = (float) (ez - state.lastZ) * inertia;
            // Example: the body moves 0.5 along X with inertia 0.4, so each free particle shifts
            // by -0.2 before stepping. Particle 0 is skipped because simulate pins it to its
            // target.
            for (int i = 1; i < points; i++) {
                state.position[i * 3] -= movementX;
                state.position[i * 3 + 1] -= movementY;
                state.position[i * 3 + 2] -= movementZ;
            }
            simulate(state, points, (float) context.deltaTicks());
        } else {
            // First frame or discontinuity: every particle snaps to the animated pose at rest. It
            // is then pushed out of the colliders once so the aim below does not start inside one.
            System.arraycopy(state.target, 0, state.position, 0, points * 3);
            Arrays.fill(state.velocity, 0F);
            collide(state, points);
            state.initialized = true;
        }
        // Recorded on a reseed too, so the next frame measures movement from this one.
        state.lastX = ex;
        state.lastY = ey;
        state.lastZ = ez;

        // Aim each bone from its animated next point onto the simulated one, root first.
        for (int i = 0; i < points - 1; i++) {
            chainPoint(chain, i + 1, scratch);
            scratch2.set(state.position[(i + 1) * 3], state.position[(i + 1) * 3 + 1], state.position[(i + 1) * 3 + 2]);
            if (entity != null) {
                // Particles live in entity space, while the bones aim in model space.
                space.entityToModel(entity, partialTick, scratch2);
            }
            // Relax 1 aims the bone fully onto the simulated point. Without a tip, the last bone
            // has no next point and is neither aimed nor constrained.
            chain.aim(i, scratch, scratch2, 1F);
            for (int c = 0, n = constraints.size(); c < n; c++) {
                chain.constrain(i, constraints.get(c));
            }
        }
        chain.apply();
    }

    /** Points per chain: one per joint, plus the tip if set. */
    private int pointCount(AzBoneChain chain) {
        return chain.size() + (hasTip ? 1 : 0);
    }

    /** Places a chain point: on its bone's joint, or the tip offset on the last bone. */
    private void chainPoint(AzBoneChain chain, int i, Vector3f out) {
        if (i < chain.size()) {
            chain.joint(i, out);
        }
        else {
            // Only reached for the tip, where i equals chain.size(), so the offset is taken on the
            // last bone.
            chain.pointOnBone(i - 1, tipX, tipY, tipZ, out);
        }
    }

    /** Steps the dynamics in substeps of at most one tick, with collision following the solve. */
    private void simulate(State state, int points, float deltaTicks) {
        float[] p = state.position;
        float[] v = state.velocity;
        float[] t = state.target;
        // The root particle is pinned to its animated position and never simulated. Every particle
        // loop below starts at 1.
        p[0] = t[0];
        p[1] = t[1];
        p[2] = t[2];
        float remaining = deltaTicks;
        // Example: deltaTicks 2.5 runs substeps of 1, 1 and 0.5. A leftover below 1E-4 ticks is
        // dropped.
        while (remaining > 1.0E-4F) {
            float dt = Math.min(remaining, 1F);
            remaining -= dt;
            // Velocity kept per substep, never below zero. Damping 0.25 keeps 0.75 over a full
            // tick and 0.875 over half a tick.
            float drag = Math.max(0F, 1F - damping * dt);
            for (int i = 1; i < points; i++) {
                int b = i * 3;
                int a = b - 3;
                // Start of the substep, used below to derive velocity from the corrected
                // positions.
                state.previous[b] = p[b];
                state.previous[b + 1] = p[b + 1];
                state.previous[b + 2] = p[b + 2];
                // Rest is the animated offset from the parent added to the parent's simulated
                // position. The parent has already moved this substep, since points run root
                // first.
                float restX = t[b] - t[a] + p[a];
                float restY = t[b + 1] - t[a + 1] + p[a + 1];
                float restZ = t[b + 2] - t[a + 2] + p[a + 2];
                // Velocity changes first, then the new velocity moves the particle. Gravity acts
                // along -Y only, so a negative gravity lifts the chain.
                v[b] = (v[b] + (restX - p[b]) * stiffness * dt) * drag;
                v[b + 1] = (v[b + 1] + (restY - p[b + 1]) * stiffness * dt - gravity * dt) * drag;
                v[b + 2] = (v[b + 2] + (restZ - p[b + 2]) * stiffness * dt) * drag;
                p[b] += v[b] * dt;
                p[b + 1] += v[b + 1] * dt;
                p[b + 2] += v[b + 2] * dt;
            }
            int tetherIterations = colliders.length > 0 || ground ? CONSTRAINT_ITERATIONS : ANCHOR_SEPARATION_ITERATIONS;
            for (int pass = 0; pass < tetherIterations; pass++) {
                for (int i = 1; i < points; i++) {
                    int b = i * 3;
                    int a = b - 3;
                    // Rest length comes from the animated pose every substep, so bones stretched
                    // by animation stretch their links.
                    float rx = t[b] - t[a];
                    float ry = t[b + 1] - t[a + 1];
                    float rz = t[b + 2] - t[a + 2];
                    float rest = (float) Math.sqrt(rx * rx + ry * ry + rz * rz);
                    float cx = p[b] - p[a];
                    float cy = p[b + 1] - p[a + 1];
                    float cz = p[b + 2] - p[a + 2];
                    float length = (float) Math.sqrt(cx * cx + cy * cy + cz * cz);
                    // Only the child particle moves to restore the length. A zero-length link is
                    // left alone to avoid dividing by zero.
                    if (length > EPSILON) {
                        float scale = rest / length;
                        p[b] = p[a] + cx * scale;
                        p[b + 1] = p[a + 1] + cy * scale;
                        p[b + 2] = p[a + 2] + cz * scale;
                    }
                }
                collide(state, points);
            }
            // Velocity is re-derived from the net displacement, so tether and collision
            // corrections carry into the next substep. dt is always above 1E-4 here.
            for (int i = 1; i < points; i++) {
                int b = i * 3;
                v[b] = (p[b] - state.previous[b]) / dt;
                v[b + 1] = (p[b + 1] - state.previous[b + 1]) / dt;
                v[b + 2] = (p[b + 2] - state.previous[b + 2]) / dt;
            }
        }
    }

    /**
     * Places each collider's end points and radius in the particles' space, once per frame.
     *
     * <p>A collider rides the pose of its bone, so it follows that bone's animation.
     */
    private void updateColliders(State state, Entity entity, float partialTick) {
        // The length of one model pixel in the particles' space, used to scale the pixel radii.
        scratch.set(1F / 16F, 0F, 0F);
        if (entity != null) {
            space.modelToEntity(entity, partialTick, scratch);
        }
        // Without an entity this is 1/16, so a radius of 2 pixels becomes 0.125.
        float pixel = AzVectors.length(scratch);
        state.particleRadius = radius * pixel;
        float[] data = state.colliders;
        for (int i = 0; i < colliders.length; i++) {
            AzSpringCollider collider = colliders[i];
            AzBoneChain chain = state.colliderChains[i];
            int b = i * 7;
            // Bone not found: the radius of -1 makes collide skip this collider.
            if (chain == null) {
                data[b + 6] = -1F;
                continue;
            }
            // Reset so the collider rides the animated pose of the first bone in its chain.
            chain.reset();
            chain.pointOnBone(0, collider.startX(), collider.startY(), collider.startZ(), scratch);
            chain.pointOnBone(0, collider.endX(), collider.endY(), collider.endZ(), scratch2);
            if (entity != null) {
                space.modelToEntity(entity, partialTick, scratch);
                space.modelToEntity(entity, partialTick, scratch2);
            }
            data[b] = scratch.x;
            data[b + 1] = scratch.y;
            data[b + 2] = scratch.z;
            data[b + 3] = scratch2.x;
            data[b + 4] = scratch2.y;
            data[b + 5] = scratch2.z;
            data[b + 6] = collider.radius() * pixel;
        }
    }

    /**
     * Pushes every particle out of the colliders and, if enabled, off the ground.
     *
     * <p>The push runs along the normal between the closest points of the link and the
     * collider, divided by how far along the link the contact lies (at least a quarter), since
     * only the link's end particle is moved.
     */
    private void collide(State state, int points) {
        float[] p = state.position;
        float[] data = state.colliders;
        float particleRadius = state.particleRadius;
        // Starts at 1, so the root particle is never pushed. Each link is tested by moving only
        // its end particle.
        for (int i = 1; i < points; i++) {
            int b = i * 3;
            int a = b - 3;

            for (int c = 0; c < colliders.length; c++) {
                int k = c * 7;
                float colliderRadius = data[k + 6];
                if (colliderRadius < 0F) {
                    continue;
                }
                float contactDistance = colliderRadius + particleRadius;
                boolean isCapsule = colliders[c].shape() == AzSpringCollider.Shape.CAPSULE;
                float colliderStartX = data[k];
                float colliderStartY = data[k + 1];
                float colliderStartZ = data[k + 2];
                // A sphere uses its start point as both ends, which closestSegmentParams treats as
                // a zero-length segment.
                float colliderEndX = isCapsule ? data[k + 3] : colliderStartX;
                float colliderEndY = isCapsule ? data[k + 4] : colliderStartY;
                float colliderEndZ = isCapsule ? data[k + 5] : colliderStartZ;
                closestSegmentParams(
                        p[a],
                        p[a + 1],
                        p[a + 2],
                        p[b],
                        p[b + 1],
                        p[b + 2],
                        colliderStartX,
                        colliderStartY,
                        colliderStartZ,
                        colliderEndX,
                        colliderEndY,
                        colliderEndZ
                );
                float chainS = segmentS;
                float colliderT = segmentT;
                float nearestChainX = p[a] + (p[b] - p[a]) * chainS;
                float nearestChainY = p[a + 1] + (p[b + 1] - p[a + 1]) * chainS;
                float nearestChainZ = p[a + 2] + (p[b + 2] - p[a + 2]) * chainS;
                float nearestColliderX = colliderStartX + (colliderEndX - colliderStartX) * colliderT;
                float nearestColliderY = colliderStartY + (colliderEndY - colliderStartY) * colliderT;
                float nearestColliderZ = colliderStartZ + (colliderEndZ - colliderStartZ) * colliderT;
                float diffX = nearestChainX - nearestColliderX;
                float diffY = nearestChainY - nearestColliderY;
                float diffZ = nearestChainZ - nearestColliderZ;
                float distance2 = diffX * diffX + diffY * diffY + diffZ * diffZ;
                if (distance2 >= contactDistance * contactDistance) {
                    continue; // Clear of this surface.
                }
                float distance = (float) Math.sqrt(distance2);
                float nx;
                float ny;
                float nz;
                if (distance < EPSILON) {
                    nx = 0F;
                    ny = 1F; // Dead center: lift straight up.
                    nz = 0F;
                }
                else {
                    nx = diffX / distance;
                    ny = diffY / distance;
                    nz = diffZ / distance;
                }
                // Example: an overlap of 0.1 at s 0.5 moves the end particle 0.2. At s 0.1 the
                // fraction is raised to 0.25, so it moves 0.4.
                float contactFraction = Math.max(chainS, MIN_CONTACT_FRACTION);
                float correction = (contactDistance - distance) / contactFraction;
                p[b] += nx * correction;
                p[b + 1] += ny * correction;
                p[b + 2] += nz * correction;
            }
            // Runs after the colliders, so the ground wins where the two disagree. The floor is
            // the particle radius, not 0.
            if (ground && p[b + 1] < particleRadius) {
                p[b + 1] = particleRadius;
            }
        }
    }

    /**
     * Closest point parameters between segments P0-P1 and Q0-Q1.
     *
     * <p>Stores {@code s} and {@code t} in {@link #segmentS} and {@link #segmentT}.
     */
    private void closestSegmentParams(
            float p0x, float p0y, float p0z, float p1x, float p1y, float p1z,
            float q0x, float q0y, float q0z, float q1x, float q1y, float q1z
    ) {
        float d1x = p1x - p0x;
        float d1y = p1y - p0y;
        float d1z = p1z - p0z;
        float d2x = q1x - q0x;
        float d2y = q1y - q0y;
        float d2z = q1z - q0z;
        float rx = p0x - q0x;
        float ry = p0y - q0y;
        float rz = p0z - q0z;
        float a = d1x * d1x + d1y * d1y + d1z * d1z;
        float e = d2x * d2x + d2y * d2y + d2z * d2z;
        float f = d2x * rx + d2y * ry + d2z * rz;
        float s;
        float t;
        // Both segments are points, so any parameters give the closest pair.
        if (a <= 1E-12F && e <= 1E-12F) {
            s = 0F;
            t = 0F;
        }
        else if (a <= 1E-12F) {
            s = 0F;
            t = clamp01(f / e);
        }
        else {
            float c = d1x * rx + d1y * ry + d1z * rz;
            // The collider is a point, so it is projected onto the link.
            if (e <= 1E-12F) {
                t = 0F;
                s = clamp01(-c / a);
            }
            else {
                float b = d1x * d2x + d1y * d2y + d1z * d2z;
                float denominator = a * e - b * b;
                // Parallel segments have no single closest pair, so s 0 is picked and t follows
                // from it.
                s = denominator > 1E-12F ? clamp01((b * f - c * e) / denominator) : 0F;
                t = (b * s + f) / e;
                // When t leaves the collider segment, clamp it and recompute s for that end.
                if (t < 0F) {
                    t = 0F;
                    s = clamp01(-c / a);
                }
                else if (t > 1F) {
                    t = 1F;
                    s = clamp01((b - c) / a);
                }
            }
        }
        segmentS = s;
        segmentT = t;
    }

    private static float clamp01(float v) {
        return Mth.clamp(v, 0F, 1F);
    }

    /** Per-animatable particle state, kept in the context's state. */
    private static final class State {

        private AzBoneChain chain;
        private boolean failed;
        private boolean initialized;
        private float[] position;
        private float[] previous;
        private float[] velocity;
        private float[] target;
        private double lastX;
        private double lastY;
        private double lastZ;
        
        private AzBoneChain[] colliderChains;
        private float[] colliders;
        private float particleRadius;

        void allocate(int points) {
            this.position = new float[points * 3];
            this.previous = new float[points * 3];
            this.velocity = new float[points * 3];
            this.target = new float[points * 3];
        }
    }

    /**
     * Configures a spring bone chain.
     *
     * @param <T> the object being animated
     */
    public static final class Builder<T> {

        /** Chain bone names, root first. */
        private final String[] bones;

        /** Whether {@link #tipX}/{@link #tipY}/{@link #tipZ} end the chain off the last bone. */
        private boolean hasTip;

        private float tipX;
        private float tipY;
        private float tipZ;

        /** Pull toward the rest position per tick, 0 (loose) to 1 (rigid). */
        private float stiffness = 0.2F;

        /** Fraction of velocity lost per tick, 0 (never settles) to 1 (stops dead). */
        private float damping = 0.25F;

        /** Downward acceleration per tick squared. Defaults to none. */
        private float gravity;

        /** Fraction of body movement the particles lag behind (0-1). */
        private float inertia = 1F;
        private AzEntityModelSpace space = AzEntityModelSpace.DEFAULT;

        /** Constraints applied to each bone after it aims. */
        private final List<AzBoneConstraint> constraints = new ArrayList<>();

        /** Colliders the chain is pushed out of. */
        private final List<AzSpringCollider> colliders = new ArrayList<>();

        /** Particle radius in model pixels, kept off the colliders' surface. */
        private float radius;

        /** Whether particles are kept above Y 0. */
        private boolean ground;

        private Builder(String[] bones) {
            if (bones.length == 0) {
                throw new IllegalArgumentException("A spring chain needs at least one bone");
            }
            this.bones = bones.clone();
        }

        /**
         * Ends the chain with a tip point at this offset on the last bone, so the last bone
         * also has a point to swing toward.
         */
        public Builder<T> tip(float x, float y, float z) {
            this.hasTip = true;
            this.tipX = x;
            this.tipY = y;
            this.tipZ = z;
            return this;
        }

        /** Pull toward the rest position per tick (0-1). */
        public Builder<T> stiffness(float stiffness) {
            // Stiffness, damping and inertia are clamped to 0-1, while gravity is taken as given.
            this.stiffness = clamp01(stiffness);
            return this;
        }

        /** Fraction of velocity lost per tick (0-1). */
        public Builder<T> damping(float damping) {
            this.damping = clamp01(damping);
            return this;
        }

        /** Downward acceleration per tick squared. */
        public Builder<T> gravity(float gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Fraction of body movement the particles lag behind, 0-1. */
        public Builder<T> inertia(float inertia) {
            this.inertia = clamp01(inertia);
            return this;
        }

        /** Sets the space the particles are simulated in for entities. */
        public Builder<T> space(AzEntityModelSpace space) {
            this.space = Objects.requireNonNull(space, "space");
            return this;
        }

        /** Adds constraints, applied to each bone after it aims. */
        public Builder<T> constraint(AzBoneConstraint... constraints) {
            this.constraints.addAll(Arrays.asList(constraints));
            return this;
        }

        /** Adds colliders the chain is pushed out of. */
        public Builder<T> collider(AzSpringCollider... colliders) {
            this.colliders.addAll(Arrays.asList(colliders));
            return this;
        }

        /** Keeps the chain's particles at least this far (model pixels) off every collider surface. */
        public Builder<T> radius(float pixels) {
            // Negative radii become 0.
            this.radius = Math.max(0F, pixels);
            return this;
        }

        /** Keeps the particles above Y 0. */
        public Builder<T> ground(boolean ground) {
            this.ground = ground;
            return this;
        }

        /** Creates the spring bone chain. */
        public AzSpringBone<T> build() {
            return new AzSpringBone<>(this);
        }

        private static float clamp01(float v) {
            return Mth.clamp(v, 0F, 1F);
        }
    }
}
