package mod.azure.azurelib.animation.pose;

/**
 * One stage of the pose: adjusts the bones after the bind pose is restored, through the frame's
 * {@link AzPoseContext}.
 *
 * @param <T> the animatable type
 */
@FunctionalInterface
public interface AzPoseModifier<T> {

	void apply(AzPoseContext<T> pose);
}
