package mod.azure.azurelib.animation;

import mod.azure.azurelib.model.AzBakedModel;

/**
 * Holds the baked model an animator poses; setting another model makes the next frame discontinuous.
 */
public final class AzBoneCache {

	private AzBakedModel bakedModel;

	public AzBoneCache(AzBakedModel bakedModel) {
		this.bakedModel = bakedModel;
	}

	public AzBakedModel getBakedModel() {
		return this.bakedModel;
	}

	public void setBakedModel(AzBakedModel bakedModel) {
		this.bakedModel = bakedModel;
	}
}
