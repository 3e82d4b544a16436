/*
 * Built once per armor renderer: prepForRender fills the context returned here, and the armor
 * model reads that same object when it draws.
 */
package mod.azure.azurelib.render.armor;

import mod.azure.azurelib.model.AzBakedModel;

import net.minecraft.util.ResourceLocation;

/**
 * An armor renderer's context and the armor model that draws with it.
 */
public class AzArmorRendererPipeline {
	private final AzArmorRendererPipelineContext context = new AzArmorRendererPipelineContext();
	private final AzArmorModel armorModel;

	AzArmorRendererPipeline(AzArmorRenderer renderer, AzBakedModel model, ResourceLocation texture) {
		// The model gets this exact context instance, so settings made through context() reach its
		// next draw.
		this.armorModel = new AzArmorModel(renderer, this.context, model, texture);
	}

	public AzArmorRendererPipelineContext context() {
		return this.context;
	}

	public AzArmorModel armorModel() {
		return this.armorModel;
	}
}
