package mod.azure.azurelib.render.layer;

import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.render.AzRendererPipelineContext;

/**
 * Extra drawing a mod adds to a renderer: before the bones, at each bone, and after them.
 */
public interface AzRenderLayer<K, T> {
	/** Before the bone walk. */
	void preRender(AzRendererPipelineContext<K, T> context);

	/** After the bone walk, before the batch ends. */
	void render(AzRendererPipelineContext<K, T> context);

	/** At each bone, with its transform on the context's pose stack, after its cubes and before its children. */
	void renderForBone(AzRendererPipelineContext<K, T> context, AzBone bone);
}
