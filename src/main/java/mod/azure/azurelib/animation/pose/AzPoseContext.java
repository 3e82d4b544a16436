package mod.azure.azurelib.animation.pose;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import mod.azure.azurelib.animation.AzAnimationContext;
import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.model.AzBone;

/**
 * One animatable's frame as the pose modifiers see it: the animatable, its timing, its bones, and
 * state kept per modifier entry.
 *
 * @param <T> the animatable type
 */
public final class AzPoseContext<T> {

	private final AzAnimationContext<T> animationContext;
	private final Map<AzPoseModifierEntry<T>, Object> states = new HashMap<>();
	private T animatable;
	private float partialTick;
	private double animTime;
	private double deltaTicks;
	private boolean discontinuous;
	private AzPoseModifierEntry<T> entry;

	public AzPoseContext(AzAnimationContext<T> animationContext) {
		this.animationContext = animationContext;
	}

	/**
	 * Runs the registry's modifiers in run order on this frame. A discontinuous frame first drops the
	 * state the modifiers kept.
	 */
	public void run(AzPoseModifierRegistry<T> registry, T animatable, float partialTick, double animTime,
			double deltaTicks, boolean discontinuous) {
		this.animatable = animatable;
		this.partialTick = partialTick;
		this.animTime = animTime;
		this.deltaTicks = deltaTicks;
		this.discontinuous = discontinuous;

		if (discontinuous)
			this.states.clear();

		for (AzPoseModifierEntry<T> next : registry.sorted()) {
			this.entry = next;
			next.modifier().apply(this);
		}

		this.entry = null;
	}

	public T animatable() {
		return this.animatable;
	}

	public AzAnimationContext<T> animationContext() {
		return this.animationContext;
	}

	public float partialTick() {
		return this.partialTick;
	}

	/** The animation time, in ticks. */
	public double animTime() {
		return this.animTime;
	}

	/** Ticks since this animatable's last evaluation; 0 on a discontinuous frame. */
	public double deltaTicks() {
		return this.deltaTicks;
	}

	/** True on the first evaluation and when the model changed: kept motion should snap. */
	public boolean isDiscontinuous() {
		return this.discontinuous;
	}

	/** The named bone; one the model lacks reports {@link AzPoseBone#exists()} false. */
	public AzPoseBone bone(String name) {
		final AzBone bone = boneOrNull(name);

		return bone == null ? AzPoseBone.MISSING : new AzPoseBone(bone);
	}

	@Nullable
	AzBone boneOrNull(String name) {
		final AzBakedModel model = this.animationContext.boneCache().getBakedModel();

		return model == null ? null : model.getBoneOrNull(name);
	}

	/** The running modifier's state for this animatable, made by {@code factory} the first time. */
	@SuppressWarnings("unchecked")
	public <S> S state(Supplier<S> factory) {
		return (S) this.states.computeIfAbsent(this.entry, k -> factory.get());
	}
}
