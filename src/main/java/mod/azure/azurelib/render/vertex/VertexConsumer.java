package mod.azure.azurelib.render.vertex;

/**
 * Receives vertices one element at a time; {@link #endVertex()} finishes the vertex.
 */
public interface VertexConsumer {
	VertexConsumer vertex(double x, double y, double z);

	VertexConsumer color(int red, int green, int blue, int alpha);

	VertexConsumer uv(float u, float v);

	VertexConsumer overlayCoords(int u, int v);

	/** Lightmap coordinates (block light, sky light). */
	VertexConsumer uv2(int u, int v);

	VertexConsumer normal(float x, float y, float z);

	void endVertex();
}
