package mod.azure.azurelib.animation.pose.ik;

import mod.azure.azurelib.animation.pose.AzPoseContext;
import mod.azure.azurelib.util.math.Vector3f;

/**
 * dest may be reused across calls, so a resolver that returns true must write all three
 * components.
 */
@FunctionalInterface
public interface AzIkTarget<T> {
	/**
	 * Resolves this pose's target into model space and writes it into {@code dest}.
	 *
	 * @return {@code false} to skip solving this evaluation.
	 */
	boolean resolve(AzPoseContext<T> pose, Vector3f effector, Vector3f dest);
}
