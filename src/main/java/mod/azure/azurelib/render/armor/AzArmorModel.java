package mod.azure.azurelib.render.armor;

import java.util.Collections;
import java.util.UUID;

import javax.annotation.Nullable;

import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.render.AzModelRenderer;
import mod.azure.azurelib.render.vertex.AzBufferSource;
import mod.azure.azurelib.render.vertex.PoseStack;
import mod.azure.azurelib.render.vertex.RenderType;
import mod.azure.azurelib.render.vertex.VertexConsumer;
import mod.azure.azurelib.util.math.Quaternion;
import mod.azure.azurelib.util.math.Vector3f;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

/**
 * Draws an armor renderer's bones for the prepared slot, as the vanilla armor model would draw its parts.
 */
public class AzArmorModel {
	/** Per slot in enum order (main hand, off hand, feet, legs, chest, head): its parts, as indices of the bone names. */
	private static final int[][] SLOT_PARTS = {{}, {}, {6, 7}, {1, 4, 5}, {1, 2, 3}, {0}};

	private final AzArmorRenderer renderer;
	private final AzArmorRendererPipelineContext context;
	private final AzBakedModel model;
	private final ResourceLocation texture;
	private final AzModelRenderer<UUID, ItemStack> modelRenderer = new AzModelRenderer<>(Collections.emptyList());
	private AzBufferSource bufferSource;

	AzArmorModel(AzArmorRenderer renderer, AzArmorRendererPipelineContext context, AzBakedModel model, ResourceLocation texture) {
		this.renderer = renderer;
		this.context = context;
		this.model = model;
		this.texture = texture;
	}

	/**
	 * Draws the slot's bones, cutout with the texture, each at its own place. With a visible-part override only the
	 * bone standing for that part, its pivot put on the part's rotation point and turned by the part's angles. With a
	 * null {@code buffer} it draws into its own buffer source and ends the batch.
	 */
	public void renderToBuffer(PoseStack poseStack, @Nullable VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		if (this.bufferSource == null) {
			this.bufferSource = new AzBufferSource(Minecraft.func_71410_x().func_110434_K());
		}
		this.context.populate(this.context.stack(), poseStack, this.bufferSource, RenderType.entityCutout(this.texture), packedLight);
		if (buffer != null) {
			this.context.setVertexConsumer(buffer);
		}

		ModelBiped base = this.context.baseModel();
		ModelRenderer override = this.context.visiblePartOverride();
		ModelRenderer[] parts = {base.field_78116_c, base.field_78115_e, base.field_178723_h, base.field_178724_i, base.field_178721_j, base.field_178722_k, base.field_178721_j, base.field_178722_k};
		for (int i : SLOT_PARTS[this.context.slot().ordinal()]) {
			ModelRenderer part = parts[i];
			AzBone bone = this.model.getBoneOrNull(this.renderer.boneNames()[i]);
			if (bone == null || override != null && override != part) {
				continue;
			}

			poseStack.pushPose();
			if (override != null) {
				poseStack.translate(part.field_78800_c / 16, part.field_78797_d / 16, part.field_78798_e / 16);
				poseStack.mulPose(new Quaternion(Vector3f.ZP, part.field_78808_h, false));
				poseStack.mulPose(new Quaternion(Vector3f.YP, part.field_78796_g, false));
				poseStack.mulPose(new Quaternion(Vector3f.XP, part.field_78795_f, false));
				poseStack.translate(-bone.getPivotX() / 16, -bone.getPivotY() / 16, -bone.getPivotZ() / 16);
			}
			this.modelRenderer.renderBone(this.context, bone, poseStack, packedLight, packedOverlay, red, green, blue, alpha);
			poseStack.popPose();
		}

		if (buffer == null) {
			this.bufferSource.endBatch();
		}
	}
}
