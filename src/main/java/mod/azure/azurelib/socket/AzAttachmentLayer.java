/*
 * Draws attachments at sockets as the rig is rendered bone by bone. attach files each entry under
 * its socket's locator name, or else under its bone name. For each bone, renderForBone draws the
 * entries filed under that bone's name, then those under each locator the bone owns. Each entry is
 * drawn in its own pushed pose, placed at the bone pivot plus the offsets and then rotated.
 * preRender and render do nothing.
 */
package mod.azure.azurelib.socket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.model.AzBoneLocator;
import mod.azure.azurelib.render.AzRendererPipelineContext;
import mod.azure.azurelib.render.layer.AzRenderLayer;
import mod.azure.azurelib.render.vertex.PoseStack;
import mod.azure.azurelib.util.math.Vector3f;

/**
 * Reference {@link AzRenderLayer} that renders {@link AzAttachment}s at socket
 * poses on the rig's current pose.
 */
public class AzAttachmentLayer<K, T> implements AzRenderLayer<K, T> {
	private final class Entry<T> {
		private final AzBoneSocket socket;
		private final AzAttachment<T> attachment;

		public Entry(AzBoneSocket socket, AzAttachment<T> attachment) {
			this.socket = socket;
			this.attachment = attachment;
		}

		public AzBoneSocket socket() {
			return this.socket;
		}

		public AzAttachment<T> attachment() {
			return this.attachment;
		}
	}

	/**
	 * Keyed by bone name; holds sockets without a locator.
	 */
	private final Map<String, List<Entry<T>>> byBone = new HashMap<>();
	/**
	 * Keyed by locator name. A socket has exactly one of bone and locator, so each entry lands in
	 * exactly one of the two maps.
	 */
	private final Map<String, List<Entry<T>>> byLocator = new HashMap<>();

	/** Attaches {@code attachment} to {@code socket}; several may share a socket. */
	public AzAttachmentLayer<K, T> attach(AzBoneSocket socket, AzAttachment<T> attachment) {
		Objects.requireNonNull(socket, "socket");
		Objects.requireNonNull(attachment, "attachment");
		Entry<T> entry = new Entry<>(socket, attachment);

		if (socket.locator() != null) {
			this.byLocator.computeIfAbsent(socket.locator(), ignored -> new ArrayList<>()).add(entry);
		} else {
			this.byBone.computeIfAbsent(socket.bone(), ignored -> new ArrayList<>()).add(entry);
		}

		return this;
	}

	@Override
	public void preRender(AzRendererPipelineContext<K, T> context) {
	}

	@Override
	public void render(AzRendererPipelineContext<K, T> context) {
	}

	@Override
	public void renderForBone(AzRendererPipelineContext<K, T> context, AzBone bone) {
		boolean rendered = false;
		List<Entry<T>> onBone = this.byBone.get(bone.getName());

		if (onBone != null) {
			for (Entry<T> entry : onBone) {
				renderAt(context, bone, null, entry);
			}

			rendered = true;
		}

		// Skips the per-locator lookups when no locator sockets are attached or this bone owns no
		// locators.
		if (!this.byLocator.isEmpty() && !bone.getLocators().isEmpty()) {
			for (AzBoneLocator locator : bone.getLocators().values()) {
				List<Entry<T>> onLocator = this.byLocator.get(locator.name());
				if (onLocator == null) {
					continue;
				}

				for (Entry<T> entry : onLocator) {
					renderAt(context, bone, locator, entry);
				}

				rendered = true;
			}
		}

		if (rendered) {
			// Attachments such as AzAttachment.item and block flush the buffer source with
			// endBatch, so the bone rendering that follows needs a fresh consumer for the
			// context's render type.
			context.setVertexConsumer(context.multiBufferSource().getBuffer(context.renderType()));
		}
	}

	private void renderAt(AzRendererPipelineContext<K, T> context, AzBone bone, AzBoneLocator locator, Entry<T> entry) {
		PoseStack poseStack = context.poseStack();
		AzBoneSocket socket = entry.socket();
		poseStack.pushPose();

		try {
			// Move to the pivot of the bone this socket follows.
			poseStack.translate(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f);

			if (locator != null) {
				// Locator and socket offsets add up; the locator's rotation comes
				// before the socket's own.
				place(poseStack, locator.offsetX() + socket.offsetX(),
						locator.offsetY() + socket.offsetY(), locator.offsetZ() + socket.offsetZ());
				rotate(poseStack, locator.rotationX(), locator.rotationY(), locator.rotationZ());
			} else {
				place(poseStack, socket.offsetX(), socket.offsetY(), socket.offsetZ());
			}

			rotate(poseStack, socket.rotationX(), socket.rotationY(), socket.rotationZ());
			entry.attachment().render(context, bone);
		} finally {
			// Popping in finally keeps the stack balanced for later bones even if an attachment
			// throws.
			poseStack.popPose();
		}
	}

	private static void place(PoseStack poseStack, float x, float y, float z) {
		// An offset of x=4 becomes a translation of -0.25; an all-zero offset pushes nothing.
		if (x != 0 || y != 0 || z != 0) {
			// Model units to blocks, with x mirrored.
			poseStack.translate(-x / 16f, y / 16f, z / 16f);
		}
	}

	/** Applies Z, then -Y, then -X. */
	private static void rotate(PoseStack poseStack, float x, float y, float z) {
		// This order and these signs match AzBoneSockets.rotateBasis, so a drawn attachment lines
		// up with the socket transform resolved elsewhere.
		if (z != 0) {
			poseStack.mulPose(Vector3f.ZP.rotationDegrees(z));
		}

		if (y != 0) {
			poseStack.mulPose(Vector3f.YP.rotationDegrees(-y));
		}

		if (x != 0) {
			poseStack.mulPose(Vector3f.XP.rotationDegrees(-x));
		}
	}
}
