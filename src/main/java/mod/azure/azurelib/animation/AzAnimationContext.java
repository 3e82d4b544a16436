package mod.azure.azurelib.animation;

import java.util.HashMap;
import java.util.Map;

/**
 * What an animator keeps for its animatable: the bone cache and free per-animatable attachments.
 *
 * @param <T> the animatable type
 */
public final class AzAnimationContext<T> {

	private final AzBoneCache boneCache;
	private final Map<Object, Object> attachments = new HashMap<>();

	public AzAnimationContext(AzBoneCache boneCache) {
		this.boneCache = boneCache;
	}

	public AzBoneCache boneCache() {
		return this.boneCache;
	}

	/** Values kept for this animatable under keys of the caller's choosing. */
	public Map<Object, Object> attachments() {
		return this.attachments;
	}
}
