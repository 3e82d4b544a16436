package mod.azure.azurelib.socket;

import mod.azure.azurelib.animation.AzAnimator;
import mod.azure.azurelib.animation.AzAnimatorAccessor;
import mod.azure.azurelib.animation.pose.AzEntityModelSpace;
import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.model.AzBoneLocator;
import mod.azure.azurelib.util.math.Matrix4f;
import mod.azure.azurelib.util.math.Vector4f;

import net.minecraft.entity.Entity;

/**
 * The client side of {@link AzBoneSockets}: reads the live bone matrices off
 * the entity's {@code AzBakedModel}. Only called for client worlds.
 */
final class AzBoneSocketsClient {
	/**
	 * Shared scratch state; not thread-safe.
	 */
	private static final Vector4f SCRATCH = new Vector4f();
	/**
	 * Reused across calls and overwritten on each resolve.
	 */
	private static final float[] BASIS = new float[9];

	private AzBoneSocketsClient() {
	}

	// --- live rig resolution ------------------------------------------------

	/**
	 * Resolves against the rig's current pose, or returns false when the
	 * animator, its context, the bone or its tracked matrices are not there
	 * to read.
	 */
	static boolean resolve(Entity entity, AzBoneSocket socket, float partialTick, AzSocketTransform dest) {
		// No animator or context means there is no live pose, so the caller falls back to the
		// hitbox.
		AzAnimator<Object, Entity> animator = AzAnimatorAccessor.getOrNull(entity);
		if (animator == null || animator.context() == null) {
			return false;
		}

		AzBakedModel model = animator.context().boneCache().getBakedModel();
		AzBoneLocator locator = null;
		AzBone bone;

		if (socket.locator() != null) {
			// Uses the first bone found that owns a locator of this name.
			bone = findLocatorBone(model, socket.locator());
			if (bone == null) {
				return false;
			}

			locator = bone.getLocators().get(socket.locator());
		} else {
			bone = model.getBoneOrNull(socket.bone());
			if (bone == null) {
				return false;
			}
		}

		// Bone matrices are only tracked on request: switch tracking on and
		// resolve on a later frame.
		if (!bone.isTrackingMatrices()) {
			// The first call on an untracked bone always returns false.
			bone.setTrackingMatrices(true);

			return false;
		}

		// Locator offsets add to the socket's, in model units.
		float ox = socket.offsetX() + (locator == null ? 0 : locator.offsetX());
		float oy = socket.offsetY() + (locator == null ? 0 : locator.offsetY());
		float oz = socket.offsetZ() + (locator == null ? 0 : locator.offsetZ());

		// The offset point, x mirrored, through the bone's local-space matrix.
		Matrix4f matrix = bone.getLocalSpaceMatrix();
		// w = 1 so the matrix translation applies. For example, offset (8, 0, 0) enters as (-0.5,
		// 0, 0).
		SCRATCH.set(-ox / 16.0f, oy / 16.0f, oz / 16.0f, 1.0f);
		SCRATCH.transform(matrix);

		float px = SCRATCH.x();
		float py = SCRATCH.y();
		float pz = SCRATCH.z();

		// The unit axes with w = 0, so the translation is left out of the basis.
		column(matrix, 1.0f, 0.0f, 0.0f, 0);
		column(matrix, 0.0f, 1.0f, 0.0f, 3);
		column(matrix, 0.0f, 0.0f, 1.0f, 6);

		// The locator's own rotation comes before the socket's.
		if (locator != null) {
			AzBoneSockets.rotateBasis(BASIS, locator.rotationX(), locator.rotationY(), locator.rotationZ());
		}

		// Rotations apply to the shared basis in place, locator first, then socket.
		AzBoneSockets.rotateBasis(BASIS, socket.rotationX(), socket.rotationY(), socket.rotationZ());
		// Relative to the entity's interpolated render position.
		dest.set(AzEntityModelSpace.renderX(entity, partialTick) + px, AzEntityModelSpace.renderY(entity, partialTick) + py, AzEntityModelSpace.renderZ(entity, partialTick) + pz, BASIS);
		return true;
	}

	private static void column(Matrix4f matrix, float x, float y, float z, int offset) {
		SCRATCH.set(x, y, z, 0.0f);
		SCRATCH.transform(matrix);
		BASIS[offset] = SCRATCH.x();
		BASIS[offset + 1] = SCRATCH.y();
		BASIS[offset + 2] = SCRATCH.z();
	}

	/**
	 * The first bone that owns a locator of the given name, or null.
	 */
	static AzBone findLocatorBone(AzBakedModel model, String locator) {
		// The iteration order of getBonesByName decides which bone wins when several share the
		// locator name.
		for (AzBone bone : model.getBonesByName().values()) {
			if (bone.getLocators().containsKey(locator)) {
				return bone;
			}
		}

		return null;
	}
}
