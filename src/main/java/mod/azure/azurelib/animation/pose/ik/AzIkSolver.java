package mod.azure.azurelib.animation.pose.ik;

import java.util.List;

import mod.azure.azurelib.animation.pose.AzBoneChain;
import mod.azure.azurelib.animation.pose.AzBoneConstraint;
import mod.azure.azurelib.util.math.Vector3f;

/**
 * When called from AzIkChain, the chain has just been reset and constraints is an unmodifiable
 * list that may be empty.
 */
@FunctionalInterface
public interface AzIkSolver {
	/**
	 * Moves {@code chain}'s joints in-place so that {@code effector} approaches {@code target} as
	 * closely as the joints allow. The caller writes the result onto the bones.
	 */
	void solve(AzBoneChain chain, AzIkEffector effector, Vector3f target, List<AzBoneConstraint> constraints);
}
