package mod.azure.azurelib.animation;

import mod.azure.azurelib.animation.pose.AzPoseContext;
import mod.azure.azurelib.animation.pose.AzPoseModifierRegistry;
import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.model.AzBone;

import net.minecraft.entity.Entity;

/**
 * Poses one animatable's model each frame: resets the bones to their bind pose, then runs the
 * pose modifiers in run order.
 * <p>
 * Time is counted in ticks: {@code ticksExisted + partialTick} for an entity, the real-time clock
 * (20 ticks a second) for anything else.
 *
 * @param <K> the key the animatable is known by
 * @param <T> the animatable type
 */
public class AzAnimator<K, T> {

	private final AzPoseModifierRegistry<T> poseModifiers = new AzPoseModifierRegistry<>();
	private final AzAnimationContext<T> context;
	private final AzPoseContext<T> pose;
	private AzBakedModel lastModel;
	private double lastTime;

	public AzAnimator(AzBakedModel model) {
		this.context = new AzAnimationContext<>(new AzBoneCache(model));
		this.pose = new AzPoseContext<>(this.context);
	}

	public AzAnimationContext<T> context() {
		return this.context;
	}

	/** The pose modifiers run on each frame. */
	public AzPoseModifierRegistry<T> poseModifiers() {
		return this.poseModifiers;
	}

	/**
	 * Poses the model for this frame. The first frame, and the first after the model changed, are
	 * discontinuous and have no elapsed time.
	 */
	public void animate(T animatable, float partialTick) {
		final AzBakedModel model = this.context.boneCache().getBakedModel();

		if (model == null)
			return;

		for (AzBone bone : model.getBonesByName().values()) {
			bone.resetToBind();
		}

		final double time = animatable instanceof Entity ? ((Entity) animatable).field_70173_aa + partialTick : System.nanoTime() / 5.0E7d;
		final boolean discontinuous = model != this.lastModel;
		final double delta = discontinuous ? 0 : Math.max(0, time - this.lastTime);

		this.lastModel = model;
		this.lastTime = time;
		this.pose.run(this.poseModifiers, animatable, partialTick, time, delta, discontinuous);
	}
}
