package mod.azure.azurelib.render;

import mod.azure.azurelib.render.vertex.MultiBufferSource;
import mod.azure.azurelib.render.vertex.PoseStack;
import mod.azure.azurelib.render.vertex.RenderType;
import mod.azure.azurelib.render.vertex.VertexConsumer;
import mod.azure.azurelib.util.math.Vector3f;

/**
 * What a renderer hands its layers and its bone walk for one frame; the renderer refills it each frame.
 *
 * @param <K> the key the animatable is known by
 * @param <T> the animatable type
 */
public class AzRendererPipelineContext<K, T> {
	private final Vector3f renderOrigin = new Vector3f();
	private T animatable;
	private PoseStack poseStack;
	private MultiBufferSource multiBufferSource;
	private RenderType renderType;
	private int packedLight;
	private VertexConsumer vertexConsumer;

	/** Fills the context for a frame; the vertex consumer becomes the source's buffer for {@code renderType}. */
	public void populate(T animatable, PoseStack poseStack, MultiBufferSource multiBufferSource, RenderType renderType, int packedLight) {
		this.animatable = animatable;
		this.poseStack = poseStack;
		this.multiBufferSource = multiBufferSource;
		this.renderType = renderType;
		this.packedLight = packedLight;
		this.vertexConsumer = multiBufferSource.getBuffer(renderType);
	}

	public T animatable() {
		return this.animatable;
	}

	public PoseStack poseStack() {
		return this.poseStack;
	}

	public MultiBufferSource multiBufferSource() {
		return this.multiBufferSource;
	}

	public RenderType renderType() {
		return this.renderType;
	}

	public int packedLight() {
		return this.packedLight;
	}

	/** The consumer the bone walk draws cubes into. */
	public VertexConsumer vertexConsumer() {
		return this.vertexConsumer;
	}

	public void setVertexConsumer(VertexConsumer vertexConsumer) {
		this.vertexConsumer = vertexConsumer;
	}

	/**
	 * The translation the pose stack starts with (the render position relative to the camera), left out of the
	 * tracked bones' local-space matrices; set it in place. Zero unless set.
	 */
	public Vector3f renderOrigin() {
		return this.renderOrigin;
	}
}
