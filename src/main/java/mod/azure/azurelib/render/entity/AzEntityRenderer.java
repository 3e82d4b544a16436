package mod.azure.azurelib.render.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mod.azure.azurelib.animation.AzAnimator;
import mod.azure.azurelib.animation.AzAnimatorAccessor;
import mod.azure.azurelib.animation.pose.AzEntityModelSpace;
import mod.azure.azurelib.hitbox.AzHitboxCapture;
import mod.azure.azurelib.hitbox.AzHitboxState;
import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.render.AzModelRenderer;
import mod.azure.azurelib.render.AzRendererPipelineContext;
import mod.azure.azurelib.render.layer.AzRenderLayer;
import mod.azure.azurelib.render.vertex.AzBufferSource;
import mod.azure.azurelib.render.vertex.OverlayTexture;
import mod.azure.azurelib.render.vertex.PoseStack;
import mod.azure.azurelib.render.vertex.RenderType;
import mod.azure.azurelib.util.math.Vector3f;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

/**
 * Draws an entity with a baked model. Each frame it runs the entity's animator (made and stored on the entity the
 * first time), places the model at the render position turned by {@code 180 - bodyYaw} about +Y, runs the layers
 * around the bone walk and ends the batch. The mod gives the model and texture and adds the layers. For an
 * {@code AzHitboxHolder}, {@link AzHitboxCapture} takes the hitbox pose from the walk and reports it.
 */
public class AzEntityRenderer<T extends Entity> extends Render<T> {
	/** Full bright (block and sky light 15). */
	private static final int PACKED_LIGHT = 0xF000F0;

	private final AzBakedModel model;
	private final ResourceLocation texture;
	private final List<AzRenderLayer<UUID, T>> layers = new ArrayList<>();
	private final AzModelRenderer<UUID, T> modelRenderer = new AzModelRenderer<>(this.layers);
	private final AzRendererPipelineContext<UUID, T> context = new AzRendererPipelineContext<>();
	private final AzBufferSource bufferSource = new AzBufferSource(Minecraft.func_71410_x().func_110434_K());

	public AzEntityRenderer(RenderManager renderManager, AzBakedModel model, ResourceLocation texture) {
		super(renderManager);
		this.model = model;
		this.texture = texture;
	}

	public AzEntityRenderer<T> addLayer(AzRenderLayer<UUID, T> layer) {
		this.layers.add(layer);
		return this;
	}

	/** The animator an entity gets on its first frame; override to add pose modifiers. */
	protected AzAnimator<UUID, T> createAnimator(T entity) {
		return new AzAnimator<>(this.model);
	}

	/** Cutout with the entity's texture; override for a translucent type. */
	protected RenderType getRenderType(T entity) {
		return RenderType.entityCutout(func_110775_a(entity));
	}

	@Override
	protected ResourceLocation func_110775_a(T entity) {
		return this.texture;
	}

	@Override
	public void func_76986_a(T entity, double x, double y, double z, float entityYaw, float partialTicks) {
		AzAnimator<UUID, T> animator = AzAnimatorAccessor.getOrNull(entity);
		if (animator == null) {
			animator = createAnimator(entity);
			((AzAnimatorAccessor) entity).azurelib$setAnimator(animator);
		}
		animator.animate(entity, partialTicks);

		AzBakedModel model = animator.context().boneCache().getBakedModel();
		float bodyYaw = AzEntityModelSpace.DEFAULT.bodyYaw(entity, partialTicks);
		PoseStack poseStack = new PoseStack();
		poseStack.translate(x, y, z);
		poseStack.mulPose(Vector3f.YP.rotationDegrees(180 - bodyYaw));
		RenderType renderType = getRenderType(entity);
		this.context.populate(entity, poseStack, this.bufferSource, renderType, PACKED_LIGHT);
		this.context.renderOrigin().set((float) x, (float) y, (float) z);

		for (AzRenderLayer<UUID, T> layer : this.layers) {
			layer.preRender(this.context);
		}

		AzHitboxState hitboxes = AzHitboxCapture.track(entity, model);
		this.modelRenderer.render(this.context, model, poseStack, this.context.vertexConsumer(), PACKED_LIGHT, OverlayTexture.NO_OVERLAY, 1, 1, 1, 1);
		if (hitboxes != null) {
			AzHitboxCapture.capture(entity, hitboxes, model, bodyYaw);
		}

		for (AzRenderLayer<UUID, T> layer : this.layers) {
			layer.render(this.context);
		}

		this.bufferSource.endBatch();
	}
}
