package mod.azure.azurelib.animation.pose;

/**
 * A modifier as registered in an {@link AzPoseModifierRegistry}: its id, registration order and
 * priority (lower runs first).
 *
 * @param <T> the animatable type
 */
public final class AzPoseModifierEntry<T> {

	private final AzPoseModifierRegistry<T> registry;
	private final String id;
	private final AzPoseModifier<T> modifier;
	private final int order;
	private int priority;

	AzPoseModifierEntry(AzPoseModifierRegistry<T> registry, String id, AzPoseModifier<T> modifier, int order) {
		this.registry = registry;
		this.id = id;
		this.modifier = modifier;
		this.order = order;
	}

	public String id() {
		return this.id;
	}

	public AzPoseModifier<T> modifier() {
		return this.modifier;
	}

	public int order() {
		return this.order;
	}

	public int priority() {
		return this.priority;
	}

	/** Moves the entry in the run order; lower priorities run first. */
	public AzPoseModifierEntry<T> setPriority(int priority) {
		this.priority = priority;
		this.registry.markDirty();

		return this;
	}
}
