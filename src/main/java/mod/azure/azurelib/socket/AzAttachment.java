package mod.azure.azurelib.socket;

import java.util.Objects;
import java.util.function.Function;

import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.render.AzRendererPipelineContext;
import mod.azure.azurelib.render.vertex.AzBufferSource;
import mod.azure.azurelib.render.vertex.PoseStack;
import mod.azure.azurelib.util.client.RenderUtils;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.block.model.ItemCameraTransforms;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;

/**
 * Anything that renders at a resolved socket pose. The pose is already in place
 * when this is called (see {@link AzAttachmentLayer}), so implementations draw
 * as if at the origin.
 */
@FunctionalInterface
public interface AzAttachment<T> {
	/**
	 * The pose stack is already at the socket when this runs. Both built-ins push and pop in
	 * balance, so the caller's pose is unchanged on return.
	 */
	void render(AzRendererPipelineContext<?, T> context, AzBone bone);

	/**
	 * Attaches {@code stack} - resolved per frame from the animatable - to the
	 * socket, displayed in {@code displayContext}.
	 */
	static <T> AzAttachment<T> item(Function<T, ItemStack> stack, ItemCameraTransforms.TransformType displayContext) {
		Objects.requireNonNull(stack, "stack");
		Objects.requireNonNull(displayContext, "displayContext");
		return (context, bone) -> {
			T animatable = context.animatable();
			ItemStack item = stack.apply(animatable);
			// A null or empty stack draws nothing and returns before the flush, so the entity's
			// batch is left alone.
			if (item == null || item.func_190926_b()) {
				return;
			}
			// Flush what the entity has batched so far before drawing the item directly.
			if (context.multiBufferSource() instanceof AzBufferSource) {
				((AzBufferSource) context.multiBufferSource()).endBatch();
			}
			int packedLight = context.packedLight();
			// Block light is in the low 16 bits and sky light in the high 16. For example,
			// 0x00F000F0 gives 240 and 240.
			OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, packedLight & 0xFFFF, packedLight >> 16);
			// Reset to opaque white so no colour left in GL state tints the item.
			GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
			// Paired with the pop in the finally below.
			GlStateManager.func_179094_E();

			// Restores the GL matrix on every exit.
			try {
				// The item renderer draws through the GL matrix, so the pose stack's current pose
				// is copied into it.
				RenderUtils.applyPoseToGl(context.poseStack().last());
				// Living animatables go through the entity-aware item render. Anything else uses
				// the plain one.
				if (animatable instanceof EntityLivingBase) {
					Minecraft.func_71410_x().func_175599_af().func_184392_a(item, (EntityLivingBase) animatable, displayContext, false);
				} else {
					Minecraft.func_71410_x().func_175599_af().func_181564_a(item, displayContext);
				}
			} finally {
				GlStateManager.func_179121_F();
			}
		};
	}

	/**
	 * Attaches a half-size block centred at the socket: the unit block is
	 * shifted by -0.25 on each axis and scaled by 0.5.
	 */
	static <T> AzAttachment<T> block(Function<T, IBlockState> state) {
		Objects.requireNonNull(state, "state");
		return (context, bone) -> {
			IBlockState blockState = state.apply(context.animatable());
			// A null state draws nothing and leaves both the pose stack and the batch untouched.
			if (blockState == null) {
				return;
			}
			PoseStack poseStack = context.poseStack();
			// Pushed before the shrink so popPose undoes it even if drawing throws.
			poseStack.pushPose();

			try {
				// Unit block corner p maps to -0.25 + 0.5p, so [0, 1] becomes [-0.25, 0.25],
				// centred on the socket.
				poseStack.translate(-0.25, -0.25, -0.25);
				poseStack.scale(0.5F, 0.5F, 0.5F);
				// Flush the entity's batch before drawing the block directly,
				// as in AzAttachment.item.
				if (context.multiBufferSource() instanceof AzBufferSource) {
					((AzBufferSource) context.multiBufferSource()).endBatch();
				}
				int packedLight = context.packedLight();
				OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, packedLight & 0xFFFF, packedLight >> 16);
				GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
				GlStateManager.func_179094_E();

				try {
					RenderUtils.applyPoseToGl(poseStack.last());
					// Block models sample the block texture atlas, so it is bound before the draw.
					Minecraft.func_71410_x().func_110434_K().func_110577_a(TextureMap.field_110575_b);
					Minecraft.func_71410_x().func_175602_ab().func_175016_a(blockState, 1.0F);
				} finally {
					GlStateManager.func_179121_F();
				}
			} finally {
				poseStack.popPose();
			}
		};
	}
}
