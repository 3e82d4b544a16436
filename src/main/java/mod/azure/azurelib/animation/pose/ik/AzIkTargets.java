package mod.azure.azurelib.animation.pose.ik;

import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;

import mod.azure.azurelib.animation.pose.AzBoneChain;
import mod.azure.azurelib.animation.pose.AzEntityModelSpace;
import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.util.math.Vector3f;

import net.minecraft.entity.Entity;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;

/**
 * Built-in {@link AzIkTarget} resolvers.
 * <p>
 * {@link #model(float, float, float)} and {@link #bone(String, float, float, float)} work directly in
 * the animatable's model space; the world-based resolvers convert world positions through an
 * {@link AzEntityModelSpace}, {@link AzEntityModelSpace#DEFAULT} unless another is given.
 */
public final class AzIkTargets {
	private AzIkTargets() {}

	// Model space: the target named directly in the model's own space.

	/**
	 * A fixed target in this animatable's model space {@code (modelX, modelY, modelZ)}, in model px.
	 */
	public static <T> AzIkTarget<T> model(float x, float y, float z) {
		return (pose, effector, dest) -> {
			// Model px become solver units by dividing by 16 and mirroring x. For example, (8, 16,
			// -4) becomes (-0.5, 1, -0.25).
			dest.set(-x / 16f, y / 16f, z / 16f);

			return true;
		};
	}

	// World space: a world position converted by the entity's model space.

	/**
	 * A live world-space target resolved per frame: {@code position} returns the world position, and
	 * {@link AzEntityModelSpace#DEFAULT} converts it to this animatable's model space.
	 * {@link #entityEyes} builds on this.
	 *
	 * @see #world(BiFunction, AzEntityModelSpace) for a different model space
	 */
	public static <T extends Entity> AzIkTarget<T> world(BiFunction<T, Float, Vec3d> position) {
		return world(position, AzEntityModelSpace.DEFAULT);
	}

	/**
	 * A live world-space target resolved per frame: {@code position} returns the world position, and
	 * {@code space} converts it to this animatable's model space.
	 */
	public static <T extends Entity> AzIkTarget<T> world(BiFunction<T, Float, Vec3d> position, AzEntityModelSpace space) {
		Objects.requireNonNull(position, "position");
		Objects.requireNonNull(space, "space");

		return (pose, effector, dest) -> {
			final T entity = pose.animatable();
			final Vec3d world = position.apply(entity, pose.partialTick());

			// A null position skips solving this evaluation.
			if (world == null)
				return false;

			space.worldToModel(entity, pose.partialTick(), world.field_72450_a, world.field_72448_b, world.field_72449_c, dest);
			return true;
		};
	}

	/**
	 * Targets another entity's eyes - the head-tracking case.
	 * <P>
	 * {@code lookTarget} can return {@code null} or a dead entity; resolution then fails and
	 * the chain is not solved.
	 */
	public static <T extends Entity> AzIkTarget<T> entityEyes(Function<T, Entity> lookTarget) {
		Objects.requireNonNull(lookTarget, "lookTarget");

		return world((entity, partialTick) -> {
			final Entity other = lookTarget.apply(entity);

			return other == null || other.field_70128_L ? null : other.func_174824_e(partialTick);
		});
	}

	/**
	 * The ground under the chain's effector: probes vertically from the effector's world position
	 * and pins it to the hit block surface. Only resolves while the entity is on the ground.
	 *
	 * @param maxStepUp   how far above the effector the probe starts, in world blocks
	 * @param maxStepDown how far below it ends, in world blocks
	 */
	public static <T extends Entity> AzIkTarget<T> ground(float maxStepUp, float maxStepDown) {
		return ground(maxStepUp, maxStepDown, AzEntityModelSpace.DEFAULT);
	}

	/**
	 * The ground under the chain's effector: probes vertically from the effector's world position
	 * and pins it to the hit block surface, converting through {@code space}. Only resolves while
	 * the entity is on the ground.
	 *
	 * @param maxStepUp   how far above the effector the probe starts, in world blocks
	 * @param maxStepDown how far below it ends, in world blocks
	 */
	public static <T extends Entity> AzIkTarget<T> ground(float maxStepUp, float maxStepDown, AzEntityModelSpace space) {
		Objects.requireNonNull(space, "space");

		return (pose, effector, dest) -> {
			final T entity = pose.animatable();

			if (!entity.field_70122_E)
				return false;

			final float partialTick = pose.partialTick();
			final Vec3d foot = space.modelToWorld(entity, partialTick, effector);
			// The probe runs from maxStepUp above the foot to maxStepDown below it. For example, a
			// foot at y 64.3 with 0.5 up and 1 down probes from 64.8 to 63.3.
			final Vec3d from = new Vec3d(foot.field_72450_a, foot.field_72448_b + maxStepUp, foot.field_72449_c);
			final Vec3d to = new Vec3d(foot.field_72450_a, foot.field_72448_b - maxStepDown, foot.field_72449_c);
			final RayTraceResult hit = entity.field_70170_p.func_147447_a(from, to, false, true, false);

			// A miss, or a hit that is not a block, skips solving.
			if (hit == null || hit.field_72313_a != RayTraceResult.Type.BLOCK)
				return false;

			// The offset is measured from the entity's render height, not from the foot. A foot
			// already above that height keeps its clearance above the hit surface.
			final double groundOffset = hit.field_72307_f.field_72448_b - AzEntityModelSpace.renderY(entity, partialTick);

			// Keep the foot's horizontal position and shift it vertically by the ground offset.
			space.worldToModel(entity, partialTick, foot.field_72450_a, foot.field_72448_b + groundOffset, foot.field_72449_c, dest);
			return true;
		};
	}

	// Rig space: a point relative to a live bone.

	/**
	 * A target at the pivot of a live bone.
	 */
	public static <T> AzIkTarget<T> bone(String boneName) {
		return bone(boneName, 0, 0, 0);
	}

	/**
	 * A target fixed relative to a live bone - "wherever the hand actually is".
	 * The bone is re-resolved whenever the baked model changes.
	 *
	 * @param x          model px past the bone's pivot
	 * @param y          model px past the bone's pivot
	 * @param z          model px past the bone's pivot
	 */
	public static <T> AzIkTarget<T> bone(String boneName, float x, float y, float z) {
		Objects.requireNonNull(boneName, "boneName");

		// Each call creates a fresh key, so separate bone targets keep separate lookups in the
		// shared attachments map, even for the same bone name.
		final Object key = new Object();

		return (pose, effector, dest) -> {
			// Only this lambda stores under key, so the value is always a BoneLookup.
			final BoneLookup lookup = (BoneLookup) pose.animationContext().attachments().computeIfAbsent(key, k -> new BoneLookup());
			final AzBakedModel model = pose.animationContext().boneCache().getBakedModel();

			// Reference comparison. If the baked model is null on the first call, it matches the
			// initial null, no resolution is tried, and the target fails.
			if (lookup.model != model) {
				lookup.model = model;
				lookup.chain = AzBoneChain.resolve(pose, boneName);
			}

			// A failed resolution stays cached until the baked model changes.
			if (lookup.chain == null)
				return false;

			// Read the bone's current pose, not a previously solved one.
			lookup.chain.reset();
			// The lookup chain holds just this one bone, so it is index 0.
			lookup.chain.pointOnBone(0, x, y, z, dest);

			return true;
		};
	}

	private static final class BoneLookup {
		private AzBakedModel model;
		private AzBoneChain chain;
	}
}
