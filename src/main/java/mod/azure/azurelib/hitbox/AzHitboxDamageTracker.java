package mod.azure.azurelib.hitbox;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;

/**
 * Attributes damage and right-clicks on {@link AzHitboxHolder} entities to the {@link AzHitbox} that was
 * struck.
 *
 * <p>Melee and interact hits are claimed per player before the vanilla action is processed, projectile
 * hits per projectile. A claim is consumed by the next matching damage or interaction on the same target
 * and is only accepted if it is at most one tick old.
 */
public final class AzHitboxDamageTracker {

    /** Base reach accepted for a player claim. */
    private static final double SERVER_REACH = 6.0D;

    /** Extra slack added to {@link #SERVER_REACH} for a player claim. */
    private static final double CLAIM_TOLERANCE = 1.5D;

    /**
     * Held weakly, so an entry goes once the player object is no longer referenced. Each player
     * has at most one melee claim, and a newer claim replaces the older one.
     */
    private static final Map<EntityPlayerMP, Claim> MELEE_CLAIMS = new WeakHashMap<>();

    /**
     * Separate from melee claims, so a right-click and a swing in the same tick do not overwrite
     * each other.
     */
    private static final Map<EntityPlayerMP, Claim> INTERACT_CLAIMS = new WeakHashMap<>();

    /**
     * Keyed by the projectile entity. An entry for a projectile that never deals damage stays
     * until a later hit replaces it or the key is no longer referenced.
     */
    private static final Map<Entity, Claim> PROJECTILE_CLAIMS = new WeakHashMap<>();

    private AzHitboxDamageTracker() {

        throw new UnsupportedOperationException();
    }

    /** A remembered hit, valid only for {@code targetId} and only shortly after it was recorded. */
    private static final class Claim {

        /**
         * take() hands the claim only to damage or interaction on the entity with this id. Any
         * other target leaves the claim in place.
         */
        final int targetId;

        /**
         * toHit checks this index again against the set size and the holder's enabled boxes,
         * because the holder may disable the box between claim and use.
         */
        final int index;

        final Vec3d location;

        /**
         * The tick at which the claim was made. take() rejects a claim more than one tick older
         * than the event that consumes it.
         */
        final long time;

        Claim(int targetId, int index, Vec3d location, long time) {

            this.targetId = targetId;
            this.index = index;
            this.location = location;
            this.time = time;
        }
    }

    /**
     * Remembers which {@link AzHitboxRole#COMBAT} box the player hit with a melee swing, so
     * {@link #applyHurt} can attribute the damage. Invalid claims are ignored.
     */
    public static void claimMelee(EntityPlayerMP player, Entity target, int index) {

        final Claim claim = validateClaim(player, target, index, AzHitboxRole.COMBAT);

        if (claim != null) {

            MELEE_CLAIMS.put(player, claim);
        }
    }

    /**
     * Remembers which {@link AzHitboxRole#INTERACT} box the player right-clicked, to be consumed by
     * {@link #takeInteract}. Invalid claims are ignored.
     */
    public static void claimInteract(EntityPlayerMP player, Entity target, int index) {

        final Claim claim = validateClaim(player, target, index, AzHitboxRole.INTERACT);

        if (claim != null) {

            INTERACT_CLAIMS.put(player, claim);
        }
    }

    /**
     * Shared validation for {@link #claimMelee} and {@link #claimInteract}. Rejects an index out of
     * range, of the wrong role, disabled, or out of the player's reach.
     */
    @Nullable
    private static Claim validateClaim(EntityPlayerMP player, Entity target, int index, AzHitboxRole role) {

        final AzHitboxState state = AzHitboxes.getOrCreateState(target);
        // The caller supplies the index. It is range-checked before the set lookup, and the role
        // is checked before the holder is asked whether the box is enabled.
        if (state == null || index < 0 || index >= state.size() || state.set().get(index).role() != role
                || !state.isEnabled(target, index)) {
            return null;
        }

        final Vec3d eye = player.func_174824_e(1.0F);
        // 6 + 1.5 gives 7.5 blocks, compared squared below as 56.25.
        final double reach = SERVER_REACH + CLAIM_TOLERANCE;

        final long now = target.field_70170_p.func_82737_E();

        final Vec3d location;
        if (state.isLive(now)) {

            final AzOrientedBox box = state.worldBoxes(target)[index];
            // A null entry means the box is inactive or disabled, so it cannot be claimed.
            if (box == null || box.distanceToSqr(eye) > reach * reach) {
                return null;
            }

            // The look ray is 8.5 blocks long, one block past the accepted reach.
            final Vec3d end = eye.func_178787_e(player.func_70676_i(1.0F).func_186678_a(reach + 1.0D));

            // Prefer the point where the look ray enters the box, else the closest point on the box.
            final double t = box.clipFraction(eye, end, true);
            // A negative fraction is treated as a miss. For example, t = 0.5 lands 4.25 blocks
            // along the 8.5-block ray.
            location = t >= 0.0D ? eye.func_178787_e(end.func_178788_d(eye).func_186678_a(t)) : box.closestPoint(eye);
        }
        else {

            // No live pose: gate against the entity bounds grown by the set's maximum reach and use
            // their centre as the hit location.
            final double maxReach = state.set().resolveMaxReach(target);

            // Example: a 1x2 entity with no maxReach set gives max(4, 3 * 2) = 6, so the gate box
            // grows 6 blocks on every side.
            final AxisAlignedBB bounds = target.func_174813_aQ();

            final AzOrientedBox area = AzOrientedBox.of(bounds.func_186662_g(maxReach));

            if (area.distanceToSqr(eye) > reach * reach) {
                return null;
            }

            // The centre of the ungrown bounds, not of the grown gate box.
            location = new Vec3d(
                    (bounds.field_72340_a + bounds.field_72336_d) * 0.5D,
                    (bounds.field_72338_b + bounds.field_72337_e) * 0.5D,
                    (bounds.field_72339_c + bounds.field_72334_f) * 0.5D);
        }

        // Stamped with the target's current tick, which take() compares against later.
        return new Claim(target.func_145782_y(), index, location, now);
    }

    /**
     * Credits the next damage dealt by {@code projectile} to the box it hit. A later call for the same
     * projectile replaces the earlier one.
     */
    public static void recordProjectileHit(Entity projectile, AzHitboxHit hit) {

        // Stored as given, with no reach or role check. The projectile's world supplies the tick.
        PROJECTILE_CLAIMS.put(
                projectile,
                new Claim(hit.entity().func_145782_y(), hit.index(), hit.location(),
                        projectile.field_70170_p.func_82737_E()));
    }

    /**
     * Resolves the struck box for incoming damage and lets the holder decide how much damage lands.
     *
     * @return the possibly adjusted damage
     */
    public static float applyHurt(EntityLivingBase target, DamageSource source, float amount) {

        // Non-holders pass through unchanged, and nothing is recorded for them.
        if (!(target instanceof AzHitboxHolder)) {
            return amount;
        }

        final AzHitboxHit hit = resolveDamage(target, source);
        if (hit == null) {

            return amount;
        }

        // Always record the resolved hit, whatever happens next.
        final AzHitboxState state = AzHitboxes.getState(target);
        // Without a state the hit is still passed to the holder, but nothing is armed for
        // confirmHurt or fireDamaged.
        if (state != null) {

            state.lastHit = hit;

            state.lastHitTime = target.field_70170_p.func_82737_E();

            // Armed for confirmHurt and fireDamaged: which box was hit and by which damage source.
            state.pendingHit = hit;
            state.pendingSource = source;
            // Reset, so an acceptance left over from an earlier hit cannot let fireDamaged run
            // before confirmHurt has seen this one.
            state.pendingAccepted = false;
        }

        // The holder's return value replaces the event's damage. By default it is the amount times
        // the box multiplier.
        return ((AzHitboxHolder) target).onHitboxHit(hit, source, amount);
    }

    /**
     * Records whether the pending hit's damage went through; a cancelled or zero-damage hit is dropped.
     */
    public static void confirmHurt(EntityLivingBase target, DamageSource source, float amount) {

        final AzHitboxState state = AzHitboxes.getState(target);
        // The source is compared by identity. Only the same DamageSource object that armed the
        // pending hit can confirm it, and any other damage leaves the pending hit alone.
        if (state == null || state.pendingHit == null || state.pendingSource != source) {
            return;
        }

        // This also covers cancellation, because onLivingHurtFinal reports a cancelled event as 0.
        if (amount <= 0.0F) {

            clearPending(state);
            return;
        }

        state.pendingAmount = amount;
        state.pendingAccepted = true;
    }

    /**
     * Notifies the holder that an accepted pending hit has been dealt, then clears it.
     */
    public static void fireDamaged(EntityLivingBase target, DamageSource source) {

        final AzHitboxState state = AzHitboxes.getState(target);
        // Runs only after confirmHurt accepted the pending hit for this same source object.
        if (state == null || !state.pendingAccepted || state.pendingHit == null || state.pendingSource != source) {
            return;
        }

        // Only applyHurt arms pendingHit, and only for holders, so the cast to AzHitboxHolder
        // below holds.
        final AzHitboxHit hit = state.pendingHit;
        final float amount = state.pendingAmount;

        // Cleared before the callback, so the hit is reported at most once even if the hook throws
        // or causes further damage.
        clearPending(state);

        ((AzHitboxHolder) target).onHitboxDamaged(hit, source, amount);
    }

    private static void clearPending(AzHitboxState state) {

        state.pendingHit = null;
        state.pendingSource = null;
        state.pendingAmount = 0.0F;
        state.pendingAccepted = false;
    }

    /**
     * Finds the claimed box for a damage source: a player's melee claim when the player dealt the
     * damage directly, otherwise a claim recorded for the direct entity, such as a projectile.
     *
     * @param target The targeted entity
     * @param source The incoming damage source
     *
     * @return the struck box, or {@code null} if nothing was claimed
     */
    @Nullable
    private static AzHitboxHit resolveDamage(Entity target, DamageSource source) {

        // Damage without a direct entity cannot be attributed to a box
        final Entity direct = source.func_76364_f();

        if (direct == null) {

            return null;
        }

        final long now = target.field_70170_p.func_82737_E();

        Claim claim = null;

        // Only direct player hits use melee claims. For a projectile the projectile is the direct
        // entity, so its claim is looked up below.
        if (direct instanceof EntityPlayerMP && source.func_76346_g() == direct) {

            claim = take(MELEE_CLAIMS, (EntityPlayerMP) direct, target, now);
        }

        // Falls back to the claim recorded under the direct entity.
        if (claim == null) {

            claim = take(PROJECTILE_CLAIMS, direct, target, now);
        }

        // toHit can still reject the claim if the box is now out of range or disabled.
        return claim == null ? null : toHit(target, claim);
    }

    /**
     * Consumes the player's interact claim on {@code target}, if any.
     */
    @Nullable
    public static AzHitboxHit takeInteract(EntityPlayerMP player, Entity target) {
        // Interact claims follow the same one-tick window and target match as damage claims.
        long now = target.field_70170_p.func_82737_E();
        Claim claim = take(INTERACT_CLAIMS, player, target, now);
        return claim == null ? null : toHit(target, claim);
    }

    /**
     * Consumes a claim for {@code target}. A claim for another entity is left in place; a matching one
     * is removed and only returned if it is at most one tick old.
     */
    @Nullable
    private static <K> Claim take(Map<K, Claim> claims, K key, Entity target, long now) {

        final Claim claim = claims.get(key);
        // A claim for a different target stays in the map until it is replaced or consumed by
        // damage to its own target.
        if (claim == null || claim.targetId != target.func_145782_y()) {

            return null;
        }

        // The claim is removed even when it is too old, so a stale claim is never reused.
        claims.remove(key);

        // Example: a claim made at tick 100 is accepted at tick 100 or 101 and rejected from tick
        // 102.
        return now - claim.time > 1L ? null : claim;
    }

    @Nullable
    private static AzHitboxHit toHit(Entity target, Claim claim) {

        final AzHitboxState state = AzHitboxes.getState(target);
        // The enabled state is checked again, because it may have changed since the claim was
        // made.
        if (state == null || claim.index >= state.size() || !state.isEnabled(target, claim.index)) {
            return null;
        }

        final long now = target.field_70170_p.func_82737_E();

        // Uses the live box when the pose is fresh and the box is active and enabled.
        AzOrientedBox box = state.isLive(now) ? state.worldBoxes(target)[claim.index] : null;
        if (box == null) {

            // Otherwise a zero-size box at the claimed point with identity rotation, using the
            // same field order as the pose: centre, half-extents, quaternion.
            box = AzOrientedBox.of(
                    claim.location.field_72450_a, claim.location.field_72448_b, claim.location.field_72449_c,
                    0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 1.0D);
        }

        return new AzHitboxHit(target, state.set().get(claim.index), claim.index, box, claim.location);
    }
}
