package mod.azure.azurelib.hitbox;

import javax.annotation.Nullable;

import mod.azure.azurelib.network.packet.AzHitboxPosePacket;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Client-reported hitbox syncing. A client that has evaluated an entity's
 * hitboxes reports their local-space data to the server at the cadence of
 * {@link AzHitboxSet#reportIntervalTicks()}.
 *
 * <p>This class holds the logic both sides share: whether a report is due,
 * building the report payload, validating a received report, and choosing
 * which sender's report wins when more than one client reports the same
 * entity.</p>
 */
public final class AzHitboxSync {

    /** A new sender must be closer than this fraction of the current
     *  reporter's squared distance to take over the reporter role. */
    private static final double TAKEOVER_RATIO = 0.75;

    /** Reports from senders farther than this many blocks from the entity
     *  are ignored. */
    private static final double MAX_REPORT_DISTANCE = 128.0;

    private AzHitboxSync() {
        throw new UnsupportedOperationException();
    }

    // ---------------- Shared ----------------

    /**
     * @return whether this state should take a new report at {@code gameTime},
     *         given the cadence its set asks for. False when the set does not
     *         use server sync.
     */
    public static boolean isReportDue(AzHitboxState state, long gameTime) {
        // A set without server sync never reports. Long.MIN_VALUE marks a state that has never
        // reported, so its first check is due at once. After that, with an interval of 5 ticks and
        // a last report at tick 100, the next one is due at tick 105.
        if (!state.set().serverSync()) return false;
        return state.lastReportTime == Long.MIN_VALUE
            || gameTime - state.lastReportTime >= state.set().reportIntervalTicks();
    }

    /**
     * Decides whether a report is due and, when it is, records
     * {@code gameTime} as the last report time. Kept separate from
     * {@link #buildReport} so the caller can skip building the payload when
     * nothing will be sent.
     */
    public static boolean shouldReport(AzHitboxState state, long gameTime) {
        if (!isReportDue(state, gameTime)) return false;
        // The time is stamped before the payload is built, so a report that comes back null (no
        // active box) still waits a full interval before the next try.
        state.lastReportTime = gameTime;
        return true;
    }

    /**
     * Packs the entity's current local-space data of every active hitbox
     * into a report packet.
     *
     * @return the packet, or null when no hitbox is active
     */
    public static @Nullable AzHitboxPosePacket buildReport(Entity entity, AzHitboxState state) {
        int count = state.size();
        // The mask covers every hitbox in the set, active or not, so its length equals the set
        // size and the receiver can check it against its own set.
        boolean[] active = new boolean[count];
        int activeCount = 0;
        for (int i = 0; i < count; i++) {
            active[i] = state.isActive(i);
            if (active[i]) activeCount++;
        }
        if (activeCount == 0) return null;

        // Ten floats per active hitbox: center, half-extents, rotation quaternion.
        float[] data = new float[activeCount * AzHitboxState.FLOATS_PER_BOX];
        // Boxes are packed in index order and inactive ones are skipped. With three boxes of which
        // two are active, the array holds 20 floats.
        int o = 0;
        for (int i = 0; i < count; i++) {
            if (!active[i]) continue;
            for (int c = 0; c < AzHitboxState.FLOATS_PER_BOX; c++) data[o++] = state.localData(i, c);
        }
        return new AzHitboxPosePacket(entity.func_145782_y(), state.referenceYaw(), active, data);
    }

    // ---------------- Server ----------------

    /**
     * Validates a report and, when the sender is accepted as the reporter,
     * commits it as the entity's pose.
     *
     * <p>The report is dropped when the entity has no server-synced set, the
     * active mask does not match the set's size, the data does not hold ten
     * floats per active box, the sender is more than
     * {@link #MAX_REPORT_DISTANCE} blocks away, the yaw is not finite, or the
     * sender does not hold the reporter role (see {@link #isReporter}).
     * Individual boxes with non-finite data or a center beyond the set's
     * reach are marked inactive; half-extents are clamped to the set's
     * maximum.</p>
     */
    public static void acceptReport(EntityPlayerMP sender, Entity entity, float referenceYaw, boolean[] active, float[] data) {
        AzHitboxState state = AzHitboxes.getOrCreateState(entity);
        // Mask index i addresses hitbox i, so a mask of any other length cannot be mapped onto
        // this set.
        if (state == null || !state.set().serverSync() || active.length != state.size()) return;
        int activeCount = 0;
        for (boolean a : active) {
            if (a) activeCount++;
        }
        // Ten floats per active hitbox, exactly as buildReport packs them.
        if (data == null || data.length != activeCount * AzHitboxState.FLOATS_PER_BOX) return;

        double distanceSqr = sender.func_70068_e(entity);
        // Compared in squared form, so the limit of 128 blocks becomes 16384.
        if (distanceSqr > MAX_REPORT_DISTANCE * MAX_REPORT_DISTANCE) return;
        // A non-finite reference yaw would poison every world-space box.
        if (!isFinite(referenceYaw)) return;

        long now = entity.field_70170_p.func_82737_E();
        // The election runs only after the size, distance and yaw checks, so a report dropped by
        // those never takes or refreshes the reporter role.
        if (!isReporter(state, sender, distanceSqr, now)) return;

        AzHitboxSet set = state.set();
        double maxReach = set.resolveMaxReach(entity);
        double maxReachSqr = maxReach * maxReach;
        float maxHalf = set.maxHalfExtent();

        // o advances only on active mask entries, matching the packing in buildReport; inactive
        // entries consume no floats.
        int o = 0;
        for (int i = 0; i < active.length; i++) {
            if (!active[i]) {
                // A box the sender reports as inactive is cleared rather than left at its previous
                // pose.
                state.setInactive(i);
                continue;
            }
            float cx = data[o], cy = data[o + 1], cz = data[o + 2];
            float hx = data[o + 3], hy = data[o + 4], hz = data[o + 5];
            float qx = data[o + 6], qy = data[o + 7], qz = data[o + 8], qw = data[o + 9];
            o += AzHitboxState.FLOATS_PER_BOX;

            // A NaN or infinite component would break every containment test.
            if (!allFinite(cx, cy, cz, hx, hy, hz, qx, qy, qz, qw)) {
                state.setInactive(i);
                continue;
            }
            // Drop boxes whose center lies beyond the set's reach.
            if ((double) cx * cx + (double) cy * cy + (double) cz * cz > maxReachSqr) {
                state.setInactive(i);
                continue;
            }

            // Half-extents are clamped to the set's maximum.
            state.setBox(i, cx, cy, cz,
                clamp(hx, maxHalf), clamp(hy, maxHalf), clamp(hz, maxHalf),
                qx, qy, qz, qw);
        }
        // Committed once, after every box is written, with the same tick that the election
        // stamped.
        state.commit(entity, now, referenceYaw);
    }

    /**
     * The reporter election: accept anyone when nobody holds the claim; a
     * stale claim yields to the first comer; otherwise only the current
     * reporter or a sender noticeably nearer than it is accepted.
     */
    private static boolean isReporter(AzHitboxState state, EntityPlayerMP sender, double distanceSqr, long now) {
        // Long.MIN_VALUE means no claim has been made yet. A claim also goes stale once it is
        // older than the set's pose timeout.
        boolean stale = state.reporterTime == Long.MIN_VALUE
            || now - state.reporterTime > state.set().poseTimeoutTicks();
        // Each report from the current reporter refreshes its time and distance. A takeover needs
        // a squared distance below 75% of the holder's: a holder at 20 blocks (400) yields only to
        // a sender under about 17.3 blocks (300), so two senders at nearly the same range do not
        // swap the role on every report.
        if (state.reporter == null || stale || sender.func_110124_au().equals(state.reporter)
            || distanceSqr < state.reporterDistanceSqr * TAKEOVER_RATIO) {
            state.reporter = sender.func_110124_au();
            state.reporterDistanceSqr = distanceSqr;
            state.reporterTime = now;
            return true;
        }
        return false;
    }

    private static boolean isFinite(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    private static boolean allFinite(float... values) {
        for (float v : values) {
            if (!isFinite(v)) return false;
        }
        return true;
    }

    /** Clamps the absolute value of a reported half-extent to {@code [0, max]}. */
    private static float clamp(float half, float max) {
        // A negative half-extent is taken by magnitude. For example, -3 with a maximum of 2
        // becomes 2.
        return Math.max(0f, Math.min(Math.abs(half), max));
    }
}
