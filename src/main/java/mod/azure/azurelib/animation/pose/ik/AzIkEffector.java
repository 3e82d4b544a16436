package mod.azure.azurelib.animation.pose.ik;

import mod.azure.azurelib.animation.pose.AzBoneChain;
import mod.azure.azurelib.util.math.Vector3f;

/**
 * The point of the tip bone that should reach the target, given as a fixed offset in the
 * tip bone's space.
 */
public final class AzIkEffector {
	private final float x;
	private final float y;
	private final float z;
	/** The tip bone's pivot — the default effector. */
	public static final AzIkEffector PIVOT = new AzIkEffector(0, 0, 0);

	public AzIkEffector(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Writes the effector's position in solver space into {@code dest} and returns the result of
	 * {@link AzBoneChain#pointOnBone}.
	 */
	public Vector3f position(AzBoneChain chain, Vector3f dest) {
		// The tip is the last bone. Builders reject empty chains, so size() - 1 is never negative
		// there.
		return chain.pointOnBone(chain.size() - 1, this.x, this.y, this.z, dest);
	}
}
