package mod.azure.azurelib.socket;

import mod.azure.azurelib.hitbox.AzHitboxes;
import mod.azure.azurelib.hitbox.AzOrientedBox;
import mod.azure.azurelib.util.math.Vec3;

import net.minecraft.entity.Entity;
import net.minecraft.util.math.Vec3d;

/**
 * Resolves {@link AzBoneSocket}s to world-space transforms against the
 * entity's current pose.
 */
public final class AzBoneSockets {
	private AzBoneSockets() {
	}

	/**
	 * Resolves a socket into {@code dest}.
	 *
	 * @return whether it resolved - false when the live pose can't be read and
	 * there is no named {@link AzBoneSocket#serverHitbox()} or no such hitbox box
	 */
	public static boolean resolve(Entity entity, AzBoneSocket socket, float partialTick, AzSocketTransform dest) {
		// The client reads the live animated pose; when that is not possible,
		// fall back to the declared hitbox.
		if (entity.field_70170_p.field_72995_K && AzBoneSocketsClient.resolve(entity, socket, partialTick, dest)) {
			return true;
		}

		return resolveThroughHitbox(entity, socket, dest);
	}

	/**
	 * The world position of a socket alone, or null where {@link #resolve}
	 * fails.
	 */
	public static Vec3 position(Entity entity, AzBoneSocket socket, float partialTick) {
		// A fresh transform per call, so results from separate calls don't share state.
		AzSocketTransform transform = new AzSocketTransform();
		return resolve(entity, socket, partialTick, transform) ? transform.position() : null;
	}

	// --- fallback via the declared hitbox -----------------------------------

	private static boolean resolveThroughHitbox(Entity entity, AzBoneSocket socket, AzSocketTransform dest) {
		// With no hitbox name there is nothing to fall back on.
		if (socket.serverHitbox() == null) {
			return false;
		}

		AzOrientedBox box = AzHitboxes.getWorldBox(entity, socket.serverHitbox());
		if (box == null) {
			return false;
		}

		Vec3d u = box.axisX();
		Vec3d v = box.axisY();
		Vec3d w = box.axisZ();
		// Nine floats in axis order: 0-2 are the box's X axis, 3-5 its Y axis and 6-8 its Z axis.
		// The socket offset is not applied, so the position is the box centre.
		float[] basis = {(float) u.field_72450_a, (float) u.field_72448_b, (float) u.field_72449_c, (float) v.field_72450_a, (float) v.field_72448_b, (float) v.field_72449_c, (float) w.field_72450_a, (float) w.field_72448_b, (float) w.field_72449_c};
		rotateBasis(basis, socket.rotationX(), socket.rotationY(), socket.rotationZ());
		dest.set(box.centerX(), box.centerY(), box.centerZ(), basis);
		return true;
	}

	/**
	 * Rotates {@code basis} in place by the given angles in degrees, in Z, Y, X
	 * order with X and Y negated.
	 */
	static void rotateBasis(float[] basis, float degX, float degY, float degZ) {
		// All-zero angles leave the basis untouched and skip the trig.
		if (degX == 0 && degY == 0 && degZ == 0) {
			return;
		}

		// X and Y are negated to match the layer's rotate. For example, degX 90 gives x = -π/2.
		float x = -degX * ((float) Math.PI / 180.0f);
		float y = -degY * ((float) Math.PI / 180.0f);
		float z = degZ * ((float) Math.PI / 180.0f);

		float cx = (float) Math.cos(x);
		float sx = (float) Math.sin(x);
		float cy = (float) Math.cos(y);
		float sy = (float) Math.sin(y);
		float cz = (float) Math.cos(z);
		float sz = (float) Math.sin(z);

		// R = Rz·Ry·Rx, the product of Z, then Y, then X rotations applied in that order.
		float r00 = cz * cy;
		float r01 = cz * sy * sx - sz * cx;
		float r02 = cz * sy * cx + sz * sx;
		float r10 = sz * cy;
		float r11 = sz * sy * sx + cz * cx;
		float r12 = sz * sy * cx - cz * sx;
		float r20 = -sy;
		float r21 = cy * sx;
		float r22 = cy * cx;

		// Each new axis reads all three old axes, so writing in place without this copy would mix
		// updated and old values.
		float[] old = basis.clone();
		// Computes basis × R: each new axis is a combination of the old axes weighted by one
		// column of R.
		for (int row = 0; row < 3; row++) {
			float c0 = old[row];
			float c1 = old[3 + row];
			float c2 = old[6 + row];
			basis[row] = c0 * r00 + c1 * r10 + c2 * r20;
			basis[3 + row] = c0 * r01 + c1 * r11 + c2 * r21;
			basis[6 + row] = c0 * r02 + c1 * r12 + c2 * r22;
		}
	}
}
