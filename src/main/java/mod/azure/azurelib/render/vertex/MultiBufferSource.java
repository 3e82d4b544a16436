package mod.azure.azurelib.render.vertex;

/**
 * Hands out a {@link VertexConsumer} per {@link RenderType}.
 */
public interface MultiBufferSource {
	/**
	 * Called again after a batch is flushed, so the caller has a consumer to keep writing to.
	 */
	VertexConsumer getBuffer(RenderType renderType);
}
