package mod.azure.azurelib.hitbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;

/**
 * The public query API for driven hitboxes. Every query resolves against the
 * entity's live hitbox state; when there is none, queries return empty
 * results or the vanilla box untouched.
 */
public final class AzHitboxes {

    /** Upper bound for the recorded {@link #maxOverhang}. */
    private static final double MAX_OVERHANG = 32.0;

    /**
     * The largest distance any hitbox has been seen to extend beyond its
     * entity's bounding box, capped at {@link #MAX_OVERHANG}. It only grows.
     */
    private static volatile double maxOverhang;

    private AzHitboxes() {
        throw new UnsupportedOperationException();
    }

    // ---------------- Low-level ----------------

    /**
     * The entity's stored state, or null when the entity is not a hitbox
     * holder. The set, liveness and pose are not checked.
     */
    public static @Nullable AzHitboxState getState(Entity entity) {
        // Non-holders have no state, so the accessor cast below is reached only for holders.
        if (!(entity instanceof AzHitboxHolder)) return null;
        // The cast throws ClassCastException for a holder that does not also implement the
        // accessor.
        return ((AzHitboxStateAccessor) entity).azurelib$getHitboxState();
    }

    /**
     * The entity's state, (re)created when missing or when its set identity
     * changed. Null when the entity is not a hitbox holder or has no
     * non-empty set.
     */
    public static @Nullable AzHitboxState getOrCreateState(Entity entity) {
        if (!(entity instanceof AzHitboxHolder)) return null;
        AzHitboxSet set = ((AzHitboxHolder) entity).getHitboxSet();
        // An empty set yields no state, so acceptReport drops any report for such an entity.
        if (set == null || set.isEmpty()) return null;
        AzHitboxStateAccessor accessor = (AzHitboxStateAccessor) entity;
        AzHitboxState state = accessor.azurelib$getHitboxState();
        // The comparison is by identity, so an equal but distinct set instance still replaces the
        // state and discards whatever the old one held.
        if (state == null || state.set() != set) {
            state = new AzHitboxState(set);
            accessor.azurelib$setHitboxState(state);
        }
        return state;
    }

    /**
     * The entity's state when it is worth querying: present, bound to the
     * entity's current set, live, and with at least one enabled active
     * hitbox. Never creates a state. Null otherwise.
     */
    public static @Nullable AzHitboxState getLiveState(Entity entity) {
        AzHitboxState state = getState(entity);
        // A non-null state implies the entity is a hitbox holder, so the cast is sound.
        if (state == null || state.set() != ((AzHitboxHolder) entity).getHitboxSet()) {
            return null;
        }
        // Unlike getOrCreateState, a set change here yields null instead of a fresh state, so
        // queries never allocate or replace state.
        return state.isLive(entity.field_70170_p.func_82737_E()) && state.hasEnabledActive(entity)
            ? state : null;
    }

    /** True when the entity currently has a live, active pose. */
    public static boolean hasLivePose(Entity entity) {
        return getLiveState(entity) != null;
    }

    // ---------------- Per-hitbox queries ----------------

    /**
     * The world-space box of a single driven hitbox; null when the set has
     * no such hitbox, no live pose, or the hitbox is inactive this frame.
     */
    public static @Nullable AzOrientedBox getWorldBox(Entity entity, String name) {
        AzHitboxState state = getLiveState(entity);
        if (state == null) return null;
        int index = state.set().indexOf(name);
        // worldBoxes is indexed like the set and holds null for inactive hitboxes, which is
        // returned as is.
        return index < 0 ? null : state.worldBoxes(entity)[index];
    }

    /** Every active hitbox (role ignored) this frame. */
    public static List<AzHitboxHit> getActiveHitboxes(Entity entity) {
        return getActiveHitboxes(entity, hitbox -> true);
    }

    /** Every active hitbox the predicate accepts this frame. */
    public static List<AzHitboxHit> getActiveHitboxes(Entity entity, Predicate<AzHitbox> filter) {
        AzHitboxState state = getLiveState(entity);
        if (state == null) return Collections.emptyList();
        AzOrientedBox[] boxes = state.worldBoxes(entity);
        // Sized for the case where every box is active.
        List<AzHitboxHit> result = new ArrayList<>(boxes.length);
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i] != null && filter.test(state.set().get(i))) {
                // No ray is involved, so the box center serves as the hit location.
                result.add(new AzHitboxHit(entity, state.set().get(i), i, boxes[i], boxes[i].center()));
            }
        }
        return result;
    }

    // ---------------- Tests ----------------

    /** The nearest driven hitbox hit along the segment, or empty on miss. */
    public static Optional<AzHitboxHit> raycast(Entity entity, Vec3d from, Vec3d to) {
        return raycast(entity, from, to, hitbox -> true);
    }

    /** Nearest hit among the hitboxes the predicate accepts. */
    public static Optional<AzHitboxHit> raycast(Entity entity, Vec3d from, Vec3d to, Predicate<AzHitbox> filter) {
        return raycast(entity, from, to, 0.0, true, filter);
    }

    /**
     * The nearest hit among the accepted hitboxes along the segment, with
     * each box grown by {@code inflate}. {@code hitIfInside} controls whether
     * a segment starting inside a box counts as a hit. The returned hit
     * carries the inflated box and the hit location on the segment.
     */
    static Optional<AzHitboxHit> raycast(Entity entity, Vec3d from, Vec3d to, double inflate, boolean hitIfInside, Predicate<AzHitbox> filter) {
        AzHitboxState state = getLiveState(entity);
        if (state == null) return Optional.empty();
        AzOrientedBox[] boxes = state.worldBoxes(entity);
        // Keeps the smallest fraction along the segment, so where boxes overlap the hit is the one
        // the segment reaches first.
        double best = Double.MAX_VALUE;
        int bestIndex = -1;
        AzOrientedBox bestBox = null;
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i] == null || !filter.test(state.set().get(i))) continue;
            AzOrientedBox box = boxes[i].inflate(inflate);
            double t = box.clipFraction(from, to, hitIfInside);
            // A negative fraction means a miss. On a tie the lower index wins, because the
            // comparison is strict.
            if (t >= 0.0 && t < best) {
                best = t;
                bestIndex = i;
                bestBox = box;
            }
        }
        if (bestIndex < 0) return Optional.empty();
        // best is the fraction along from to to; a value of 0.25 places the hit a quarter of the
        // way from from.
        Vec3d location = from.func_178787_e(to.func_178788_d(from).func_186678_a(best));
        // The hit carries the inflated box, so callers see the grown shape rather than the stored
        // one.
        return Optional.of(new AzHitboxHit(entity, state.set().get(bestIndex), bestIndex, bestBox, location));
    }

    /** Every active hitbox intersecting the area. */
    public static List<AzHitboxHit> getIntersecting(Entity entity, AxisAlignedBB area) {
        return getIntersecting(entity, area, hitbox -> true);
    }

    /** Every accepted active hitbox intersecting the area, testing the
     *  area's exact box — callers wanting a more forgiving area construct
     *  and pass it themselves. */
    public static List<AzHitboxHit> getIntersecting(Entity entity, AxisAlignedBB area, Predicate<AzHitbox> filter) {
        AzHitboxState state = getLiveState(entity);
        if (state == null) return Collections.emptyList();
        AxisAlignedBB bounds = state.worldBounds(entity);
        // The combined bounds are tested first, so an area that misses them costs one box test
        // instead of one oriented test per hitbox.
        if (bounds == null || !bounds.func_72326_a(area)) return Collections.emptyList();
        AzOrientedBox[] boxes = state.worldBoxes(entity);
        // The area is converted once, outside the loop.
        AzOrientedBox areaBox = AzOrientedBox.of(area);
        List<AzHitboxHit> result = new ArrayList<>();
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i] == null || !filter.test(state.set().get(i))) continue;
            if (boxes[i].intersects(areaBox)) {
                result.add(new AzHitboxHit(entity, state.set().get(i), i, boxes[i], boxes[i].center()));
            }
        }
        return result;
    }

    // ---------------- Vanilla integration ----------------

    /**
     * The box to use for broad entity queries: the original box grown to
     * cover the world bounds of the live hitboxes, so wide filters can't miss
     * a driven part the vanilla AABB lags behind.
     */
    public static AxisAlignedBB getCullingBox(Entity entity, AxisAlignedBB original) {
        AzHitboxState state = getLiveState(entity);
        if (state == null) return original;
        AxisAlignedBB bounds = state.worldBounds(entity);
        // Null bounds leave the original box unchanged.
        return bounds == null ? original : original.func_111270_a(bounds);
    }

    /**
     * The box to expose for pick rays and interactions: the original box
     * grown to cover every active hitbox whose role is pickable. When no
     * pickable hitbox is active the original box is returned as-is.
     */
    public static AxisAlignedBB getInteractionBox(Entity entity, AxisAlignedBB original) {
        AzHitboxState state = getLiveState(entity);
        if (state == null) return original;
        AzOrientedBox[] boxes = state.worldBoxes(entity);
        // Seeded from the original so an entity whose driven hitboxes are
        // all non-pickable keeps its vanilla box.
        AxisAlignedBB result = original;
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i] != null && state.set().get(i).role().isPickable()) {
                // Each pickable box contributes its axis-aligned bounds, so a rotated box widens
                // the result beyond its own volume.
                result = result.func_111270_a(boxes[i].bounds());
            }
        }
        return result;
    }

    /** The last recorded hit, only if it was recorded this tick (or later). */
    public static @Nullable AzHitboxHit getLastHit(Entity entity) {
        // Uses the stored state without the liveness check, so a hit recorded this tick is
        // returned even when the pose is no longer live.
        AzHitboxState state = getState(entity);
        if (state == null || state.lastHit == null) return null;
        return entity.field_70170_p.func_82737_E() - state.lastHitTime <= 0 ? state.lastHit : null;
    }

    /** The body yaw for living entities, otherwise the entity's yaw. */
    public static float bodyYaw(Entity entity) {
        return entity instanceof EntityLivingBase ? ((EntityLivingBase) entity).field_70761_aq : entity.field_70177_z;
    }

    // ---------------- Numeric budgets ----------------

    /**
     * Vanilla player attack reach: 6 in creative, 3 otherwise.
     */
    public static double attackReach(EntityPlayer player) {
        return player.field_71075_bZ.field_75098_d ? 6.0 : 3.0;
    }

    /**
     * The largest hitbox overhang recorded so far (see {@link #noteOverhang}).
     */
    public static double maxOverhang() {
        return maxOverhang;
    }

    // ---------------- Internals ----------------

    static boolean hasActive(Entity entity, AzHitboxState state, Predicate<AzHitbox> filter) {
        for (int i = 0; i < state.size(); i++) {
            // A box counts only when it is active, enabled for this entity, and accepted by the
            // filter.
            if (state.isActive(i) && state.isEnabled(entity, i) && filter.test(state.set().get(i))) return true;
        }
        return false;
    }

    /**
     * Grows {@link #maxOverhang} when {@code hitboxBounds} pokes out of
     * {@code entityBox} on any side by more than the current value. Grows
     * only, and never past {@link #MAX_OVERHANG}.
     */
    static void noteOverhang(AxisAlignedBB entityBox, AxisAlignedBB hitboxBounds) {
        // The largest of six differences, one per side. A side where the hitbox stays inside
        // contributes a negative value, so a hitbox fully inside the entity box leaves the
        // recorded value unchanged.
        double overhang = Math.max(Math.max(entityBox.field_72340_a - hitboxBounds.field_72340_a, hitboxBounds.field_72336_d - entityBox.field_72336_d),
            Math.max(Math.max(entityBox.field_72338_b - hitboxBounds.field_72338_b, hitboxBounds.field_72337_e - entityBox.field_72337_e),
                Math.max(entityBox.field_72339_c - hitboxBounds.field_72339_c, hitboxBounds.field_72334_f - entityBox.field_72334_f)));
        // Capped at 32. An overhang of 40 records 32, and once 32 is reached no later value
        // changes it.
        if (overhang > maxOverhang) maxOverhang = Math.min(MAX_OVERHANG, overhang);
    }
}
