package mod.azure.azurelib.hitbox;

import java.util.Arrays;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.AxisAlignedBB;

/**
 * Per-instance animated pose of an entity's hitboxes and the world-space boxes derived from it.
 */
public final class AzHitboxState {

    /** Centre (3), half-extents (3) and rotation quaternion (4), in that order. */
    static final int FLOATS_PER_BOX = 10;

    private final AzHitboxSet set;

    /**
     * Fixed at construction from the set size. All per-box arrays are sized from it once.
     */
    private final int count;

    /** Local pose of every box, {@link #FLOATS_PER_BOX} floats per box. */
    private final float[] pose;

    /** Whether each box currently has a pose. */
    private final boolean[] active;

    /** Body yaw the pose was captured at. */
    private float referenceYaw;

    /** {@code Long.MIN_VALUE} until a pose arrives. */
    private long poseTime = Long.MIN_VALUE;

    /** Bumped by {@link #commit} and {@link #invalidate}, to invalidate cached boxes. */
    private int version;

    /**
     * version starts at 0 and cacheVersion at -1, so the first worldBoxes call always builds.
     */
    private final AzOrientedBox[] worldCache;

    /**
     * The cached world boxes are reused while the version, enabled mask, position and yaw are all
     * unchanged.
     */
    private int cacheVersion = -1;

    private double cacheX;

    private double cacheY;

    private double cacheZ;

    private float cacheYaw;

    /**
     * Bounds of the current world pose, or {@code null} when no box is active and enabled.
     */
    @Nullable
    private AxisAlignedBB cacheBounds;

    @Nullable
    UUID fitModel;

    @Nullable
    float[][] fitCache;

    long lastReportTime = Long.MIN_VALUE;

    long lastRenderCaptureTime = Long.MIN_VALUE;

    @Nullable
    UUID reporter;

    double reporterDistanceSqr;

    long reporterTime = Long.MIN_VALUE;

    // The last resolved hit, and the hit waiting for its damage to be confirmed
    @Nullable
    AzHitboxHit lastHit;

    long lastHitTime = Long.MIN_VALUE;

    @Nullable
    AzHitboxHit pendingHit;

    @Nullable
    DamageSource pendingSource;

    float pendingAmount;

    boolean pendingAccepted;

    /**
     * Part of the cache key. A change in which boxes the holder enables forces a rebuild.
     */
    private long cacheEnabledMask;

    AzHitboxState(AzHitboxSet set) {

        this.set = set;
        this.count = set.size();
        // Example: 5 boxes take 50 floats.
        this.pose = new float[this.count * FLOATS_PER_BOX];
        this.active = new boolean[this.count];
        this.worldCache = new AzOrientedBox[this.count];
    }

    public AzHitboxSet set() {

        return this.set;
    }

    public int size() {

        return this.count;
    }

    public boolean isActive(int index) {

        return this.active[index];
    }

    public float referenceYaw() {

        return this.referenceYaw;
    }

    public long poseTime() {

        return this.poseTime;
    }

    /**
     * Whether a pose is present, no older than the set's pose timeout, and has at least one active box.
     */
    public boolean isLive(long gameTime) {

        // The Long.MIN_VALUE test comes first, because the subtraction would overflow. Example:
        // with a timeout of 10, a pose at tick 100 is live through tick 110 and stale at 111.
        if (this.poseTime == Long.MIN_VALUE || gameTime - this.poseTime > this.set.poseTimeoutTicks()) {
            return false;
        }

        for (boolean a : this.active) {
            if (a)
                return true;
        }

        return false;
    }

    /**
     * Writes one box's local pose and marks it active.
     */
    void setBox(int index, float cx, float cy, float cz, float hx, float hy, float hz, float qx, float qy, float qz, float qw) {

        // Example: box 3 starts at offset 30.
        final int o = index * FLOATS_PER_BOX;

        this.pose[o] = cx;
        this.pose[o + 1] = cy;
        this.pose[o + 2] = cz;
        this.pose[o + 3] = hx;
        this.pose[o + 4] = hy;
        this.pose[o + 5] = hz;
        this.pose[o + 6] = qx;
        this.pose[o + 7] = qy;
        this.pose[o + 8] = qz;
        this.pose[o + 9] = qw;
        // No range check. An index of count or above throws.
        this.active[index] = true;
    }

    void setInactive(int index) {

        // Does not bump version, so cached world boxes reflect the change only after the next
        // commit, invalidate or cache-key change.
        this.active[index] = false;
    }

    /**
     * Seals the current pose at {@code gameTime}.
     */
    void commit(Entity entity, long gameTime, float referenceYaw) {

        this.poseTime = gameTime;
        this.referenceYaw = referenceYaw;
        // The version bump forces a rebuild even if the entity has not moved.
        this.version++;

        // Build the world boxes for the new pose right away.
        worldBoxes(entity);
    }

    /** Drops the pose. */
    void invalidate() {

        Arrays.fill(this.active, false);
        this.poseTime = Long.MIN_VALUE;
        // The version bump drops the cached boxes along with the pose.
        this.version++;
    }

    /**
     * Reads one component of a box's local pose.
     */
    float localData(int index, int component) {

        return this.pose[index * FLOATS_PER_BOX + component];
    }

    /**
     * The current world pose of {@code entity}, one {@link AzOrientedBox} per box ({@code null} when
     * the box is inactive or disabled).
     *
     * <p>Cached against the pose version, the enabled mask, and the entity's position and body yaw.
     */
    public AzOrientedBox[] worldBoxes(Entity entity) {

        final double x = entity.field_70165_t;
        final double y = entity.field_70163_u;
        final double z = entity.field_70161_v;

        final float yaw = AzHitboxes.bodyYaw(entity);

        final long mask = enabledMask(entity);

        // Exact equality, so any movement or yaw change rebuilds every box.
        if (this.cacheVersion == this.version && this.cacheEnabledMask == mask && this.cacheX == x && this.cacheY == y && this.cacheZ == z && this.cacheYaw == yaw) {
            return this.worldCache;
        }

        // Rotate the local pose about Y by the change in body yaw since it was captured.
        final double theta = Math.toRadians(this.referenceYaw - yaw);

        // Example: referenceYaw 90 and yaw 0 give theta = 90 degrees, so the local offset (1, 0,
        // 0) becomes (0, 0, -1).
        final double cos = Math.cos(theta);
        final double sin = Math.sin(theta);

        // The same rotation as a quaternion uses the half angle.
        final double halfCos = Math.cos(theta * 0.5D);
        final double halfSin = Math.sin(theta * 0.5D);

        AxisAlignedBB bounds = null;

        for (int i = 0; i < this.count; i++) {

            // The shift stays within a long because a set holds at most 64 boxes.
            if (!this.active[i] || (mask & (1L << i)) == 0L) {

                this.worldCache[i] = null;
                continue;
            }

            final int o = i * FLOATS_PER_BOX;

            final double lx = this.pose[o];
            final double ly = this.pose[o + 1];
            final double lz = this.pose[o + 2];

            final double qx = this.pose[o + 6];
            final double qy = this.pose[o + 7];
            final double qz = this.pose[o + 8];
            final double qw = this.pose[o + 9];

            final double wx = cos * lx + sin * lz;
            final double wz = -sin * lx + cos * lz;

            // The Y-axis rotation (0, sin(theta/2), 0, cos(theta/2)) multiplied on the left of the
            // box's own rotation, so it is applied after it.
            final double rx = halfCos * qx + halfSin * qz;
            final double ry = halfCos * qy + halfSin * qw;
            final double rz = halfCos * qz - halfSin * qx;
            final double rw = halfCos * qw - halfSin * qy;

            // Height is not rotated. Half-extents stay local, because orientation is carried by
            // the quaternion.
            final AzOrientedBox box = AzOrientedBox.of(
                    x + wx,
                    y + ly,
                    z + wz,
                    this.pose[o + 3],
                    this.pose[o + 4],
                    this.pose[o + 5],
                    rx,
                    ry,
                    rz,
                    rw
                        );

            this.worldCache[i] = box;

            // The bounds grow to take in every box built in this pass.
            bounds = bounds == null ? box.bounds() : bounds.func_111270_a(box.bounds());
        }

        // The cache key is saved only after a full rebuild.
        this.cacheVersion = this.version;
        this.cacheEnabledMask = mask;
        this.cacheX = x;
        this.cacheY = y;
        this.cacheZ = z;
        this.cacheYaw = yaw;
        this.cacheBounds = bounds;

        // Compare the pose bounds with the entity's own bounding box
        if (bounds != null) {

            // Only checked when at least one box was built.
            AzHitboxes.noteOverhang(entity.func_174813_aQ(), bounds);
        }

        return this.worldCache;
    }

    /**
     * Bounds of the current world pose, or {@code null} when no box is active and enabled.
     */
    @Nullable
    public AxisAlignedBB worldBounds(Entity entity) {

        // Refreshes the cache first, so the bounds match the current position, yaw and enabled
        // mask.
        worldBoxes(entity);

        return this.cacheBounds;
    }

    /**
     * Bitmask of the boxes the holder currently enables, queried fresh on every call. Entities that are
     * not holders have every bit set.
     */
    long enabledMask(Entity entity) {

        if (!(entity instanceof AzHitboxHolder)) {

            // All 64 bits set.
            return -1L;
        }

        long mask = 0L;

        for (int i = 0; i < this.count; i++) {

            if (((AzHitboxHolder) entity).isHitboxEnabled(this.set.get(i))) {

                // Example: with boxes 0 and 2 enabled the mask is 0b101, which is 5.
                mask |= 1L << i;
            }
        }

        return mask;
    }

    /**
     * Whether the box at {@code index} is enabled by the holder; always true for other entities.
     */
    public boolean isEnabled(Entity entity, int index) {

        // Asks the holder directly rather than going through the cached mask.
        return !(entity instanceof AzHitboxHolder) || ((AzHitboxHolder) entity).isHitboxEnabled(this.set.get(index));
    }

    /**
     * Whether at least one box is both active and enabled.
     */
    boolean hasEnabledActive(Entity entity) {

        final long mask = enabledMask(entity);

        for (int i = 0; i < this.count; i++) {

            if (this.active[i] && (mask & (1L << i)) != 0L) {

                return true;
            }
        }

        return false;
    }
}
