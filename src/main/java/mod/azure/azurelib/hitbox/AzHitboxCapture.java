package mod.azure.azurelib.hitbox;

import javax.annotation.Nullable;

import mod.azure.azurelib.AzureLib;
import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.model.AzCube;
import mod.azure.azurelib.network.packet.AzHitboxPosePacket;
import mod.azure.azurelib.util.math.Matrix4f;
import mod.azure.azurelib.util.math.Vector4f;

import net.minecraft.entity.Entity;

/**
 * The client-side capture: fills an {@link AzHitboxHolder}'s {@link AzHitboxState} from the frame the
 * entity renderer draws, at most once a game tick, and reports it to the server when
 * {@link AzHitboxSync#shouldReport} says a report is due.
 */
public final class AzHitboxCapture {

    /** Shared scratch state; render thread only. */
    private static final Vector4f SCRATCH = new Vector4f();

    /**
     * Holds static helpers only. The throw also stops construction by reflection.
     */
    private AzHitboxCapture() {
        throw new UnsupportedOperationException();
    }

    /**
     * Called before the bone walk. When this frame is the first of its game tick, switches on the
     * matrices of the bones the boxes follow, so this walk writes them, and returns the state to
     * {@link #capture}; otherwise (or for an entity with no hitboxes) returns null.
     */
    public static @Nullable AzHitboxState track(Entity entity, AzBakedModel model) {
        AzHitboxState state = AzHitboxes.getOrCreateState(entity);
        // A null state means the entity has no hitboxes. A matching stamp means this tick was
        // already captured, so the later frames of the tick skip the matrix tracking and capture.
        if (state == null || state.lastRenderCaptureTime == entity.field_70170_p.func_82737_E()) return null;
        for (AzHitbox hitbox : state.set().hitboxes()) {
            AzBone bone = model.getBoneOrNull(hitbox.bone());
            // A missing bone is skipped here; fit gives it a null entry, and capture marks its box
            // inactive.
            if (bone != null) bone.setTrackingMatrices(true);
        }
        return state;
    }

    /**
     * Called after the bone walk: places each box through its bone's local-space matrix (inactive
     * when the bone is missing or scaled to nothing on an axis), commits the pose with the body yaw
     * the frame was drawn with, and on a client sends the report when one is due.
     */
    public static void capture(Entity entity, AzHitboxState state, AzBakedModel model, float bodyYaw) {
        long now = entity.field_70170_p.func_82737_E();
        // Stamped first, so every later frame of the same tick gets null from track.
        state.lastRenderCaptureTime = now;
        // Fits depend only on the set and the model's geometry, not the pose. They are rebuilt
        // only when the model id changes.
        if (!model.getId().equals(state.fitModel)) {
            state.fitCache = fit(state.set(), model);
            state.fitModel = model.getId();
        }
        for (int i = 0; i < state.size(); i++) {
            float[] f = state.fitCache[i];
            if (f == null) {
                state.setInactive(i);
                continue;
            }
            // A non-null fit means this bone was found when this model id was fitted.
            Matrix4f m = model.getBoneOrNull(state.set().get(i).bone()).getLocalSpaceMatrix();
            // Read as the sockets read it: x mirrored, px / 16.
            SCRATCH.set(-f[0] / 16, f[1] / 16, f[2] / 16, 1);
            SCRATCH.transform(m);
            // The matrix's axes: their lengths scale the half-extents, their directions turn the box.
            float sx = length(m.m00, m.m10, m.m20), sy = length(m.m01, m.m11, m.m21), sz = length(m.m02, m.m12, m.m22);
            // An axis scaled to nothing gives no turn to read.
            if (sx == 0 || sy == 0 || sz == 0) {
                state.setInactive(i);
                continue;
            }
            // Each column is divided by its length, so the quaternion is read from unit axes.
            float[] q = quaternion(m.m00 / sx, m.m10 / sx, m.m20 / sx, m.m01 / sy, m.m11 / sy, m.m21 / sy, m.m02 / sz, m.m12 / sz, m.m22 / sz);
            state.setBox(i, SCRATCH.x(), SCRATCH.y(), SCRATCH.z(), f[3] / 16 * sx, f[4] / 16 * sy, f[5] / 16 * sz, q[0], q[1], q[2], q[3]);
        }
        // Committed before the report check, so shouldReport and buildReport see this tick's pose.
        state.commit(entity, now, bodyYaw);
        if (entity.field_70170_p.field_72995_K && AzHitboxSync.shouldReport(state, now)) {
            AzHitboxPosePacket report = AzHitboxSync.buildReport(entity, state);
            // A null report sends nothing.
            if (report != null) AzureLib.NETWORK.sendToServer(report);
        }
    }

    /**
     * Each box on its bone, in px from the pivot with x as the model gives it: centre, then
     * half-extents. Around the bone's cubes, or a cube of edge {@code size} at the pivot, moved by the
     * offset; null where the bone is missing.
     */
    private static float[][] fit(AzHitboxSet set, AzBakedModel model) {
        float[][] fits = new float[set.size()][];
        for (int i = 0; i < fits.length; i++) {
            AzHitbox hitbox = set.get(i);
            AzBone bone = model.getBoneOrNull(hitbox.bone());
            if (bone == null) continue;
            // For example, size 4 gives corners at -2 and +2 on each axis.
            float half = hitbox.size / 2;
            // Least and greatest corner, in the bone's stored coordinates less the pivot.
            float[] b = {-half, -half, -half, half, half, half};
            // An anchored or cubeless bone keeps the size cube at the pivot.
            if (!hitbox.anchorAtPivot && !bone.getCubes().isEmpty()) {
                float[] pivot = {bone.getPivotX(), bone.getPivotY(), bone.getPivotZ()};
                // Starts at the extremes, so the first vertex sets both corners.
                b = new float[] {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
                for (AzCube cube : bone.getCubes()) {
                    for (AzCube.AzQuad quad : cube.getQuads()) {
                        for (float[] v : quad.vertices) {
                            for (int k = 0; k < 3; k++) {
                                b[k] = Math.min(b[k], v[k] - pivot[k]);
                                b[k + 3] = Math.max(b[k + 3], v[k] - pivot[k]);
                            }
                        }
                    }
                }
            }
            // The stored x is mirrored; the offset is in the model's own x.
            fits[i] = new float[] {-(b[0] + b[3]) / 2 + hitbox.offsetX, (b[1] + b[4]) / 2 + hitbox.offsetY, (b[2] + b[5]) / 2 + hitbox.offsetZ,
                (b[3] - b[0]) / 2, (b[4] - b[1]) / 2, (b[5] - b[2]) / 2};
        }
        return fits;
    }

    private static float length(float x, float y, float z) {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * The quaternion {@code (x, y, z, w)} of the rotation whose columns are the unit axes
     * {@code (a, b, c)}, from its largest diagonal term.
     */
    private static float[] quaternion(float a0, float a1, float a2, float b0, float b1, float b2, float c0, float c1, float c2) {
        float trace = a0 + b1 + c2;
        // Identity gives trace 3 and s = 4, so the result is (0, 0, 0, 1).
        if (trace > 0) {
            float s = (float) Math.sqrt(trace + 1) * 2;
            return new float[] {(b2 - c1) / s, (c0 - a2) / s, (a1 - b0) / s, s / 4};
        }
        // Picking the largest diagonal term keeps s away from zero. A half turn about x has
        // diagonal (1, -1, -1), giving s = 4 and the result (1, 0, 0, 0).
        if (a0 > b1 && a0 > c2) {
            float s = (float) Math.sqrt(1 + a0 - b1 - c2) * 2;
            return new float[] {s / 4, (b0 + a1) / s, (c0 + a2) / s, (b2 - c1) / s};
        }
        if (b1 > c2) {
            float s = (float) Math.sqrt(1 + b1 - a0 - c2) * 2;
            return new float[] {(b0 + a1) / s, s / 4, (c1 + b2) / s, (c0 - a2) / s};
        }
        float s = (float) Math.sqrt(1 + c2 - a0 - b1) * 2;
        return new float[] {(c0 + a2) / s, (c1 + b2) / s, s / 4, (a1 - b0) / s};
    }
}
