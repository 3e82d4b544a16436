/*
 * Checks the IK modifiers: AzIkChain with the two-bone and CCD solvers, AzLookAt with a bone
 * constraint, and AzIkTargets aimed at a bone, a model point, the ground and an entity's eyes.
 * Each case builds a small rig through PoseRig.run, which animates once. Bone positions are then
 * read with PoseRig.drawn in blocks (px / 16) and, where world space matters, turned by the body
 * yaw with PoseRig.turned. As the numbers show, a model target's x is the negative of a bone
 * pivot's x: model x -2 lands where a pivot at x 2 is drawn, at 0.125. Chains and targets that
 * cannot be resolved leave the rotations at 0, and builders refuse bad input.
 */
package mod.azure.azurelib.animation.pose.ik;

import static mod.azure.azurelib.animation.pose.PoseRig.bone;
import static mod.azure.azurelib.animation.pose.PoseRig.drawn;
import static mod.azure.azurelib.animation.pose.PoseRig.near;
import static mod.azure.azurelib.animation.pose.PoseRig.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import mod.azure.azurelib.animation.AzAnimator;
import mod.azure.azurelib.animation.pose.AzBoneConstraint;
import mod.azure.azurelib.animation.pose.AzPoseModifier;
import mod.azure.azurelib.animation.pose.AzVectors;
import mod.azure.azurelib.animation.pose.PoseRig;
import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.util.math.Vector3f;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

class AzIkTest {

	/**
	 * Shared with the ground test, which sets solid blocks in it.
	 */
	private final World world = new World(true);
	/**
	 * Stands at (0.5, 63.8, 0.5) with body yaw 30.
	 */
	private final EntityLivingBase entity = PoseRig.entity(world, 0.5, 63.8, 0.5, 30);
	/**
	 * Refilled by each call of leg(), so it holds the last rig built.
	 */
	private final AzBone[] leg = new AzBone[3];

	/** Poses a leg (hip, knee, foot: 6 px apart, 2 px right) and a "mark" bone with the modifier. */
	private AzAnimator<Object, EntityLivingBase> leg(AzPoseModifier<EntityLivingBase> modifier, float kneeY) {
		// Pivots at x 2: hip at y 12, knee at kneeY, foot at 0. With kneeY 6 each link is 6 px, 12
		// px in all.
		leg[0] = bone(null, "hip", 2, 12, 0);
		leg[1] = bone(leg[0], "knee", 2, kneeY, 0);
		leg[2] = bone(leg[1], "foot", 2, 0, 0);
		// "mark" is a separate root at (2, 4, -3), used as a bone target.
		return run(entity, modifier, leg[0], bone(null, "mark", 2, 4, -3));
	}

	/**
	 * A three-bone chain from hip to foot; the solver is left to the builder's default.
	 */
	private static AzIkChain.Builder<EntityLivingBase> chain() {
		return AzIkChain.builder("hip", "knee", "foot");
	}

	@Test
	void twoBoneReachesReachableTargetsBendsTowardThePoleAndStretchesTowardOthers() {
		// mark is about 8.5 px from the hip (√(8² + 3²)), within the 12 px reach, so the foot
		// lands on mark's pivot, (2, 4, -3) / 16.
		leg(chain().target(AzIkTargets.bone("mark")).build(), 6);
		near(0.125f, 0.25f, -0.1875f, drawn(leg[2], 0, 0, 0), 1e-5f);
		// A pole at z -10 bends the knee toward -z. The target, model (-2, 4, 0), lies straight
		// below the hip.
		leg(chain().solver(AzIkSolvers.twoBone().pole(-2, 6, -10)).target(AzIkTargets.model(-2, 4, 0)).build(), 6);
		near(0.125f, 0.25f, 0, drawn(leg[2], 0, 0, 0), 1e-5f);
		Vector3f knee = drawn(leg[1], 0, 0, 0);
		// The knee stays in the hip's x plane and bows toward the pole.
		assertEquals(0.125f, knee.x, 1e-5f);
		assertTrue(knee.z < -0.1f);
		// Model x -22 is 20 px from the hip's -2, past the 12 px reach, so the leg stretches
		// straight toward it. The foot ends at -14, drawn as 14 / 16 = 0.875, at the hip's height
		// 12 / 16 = 0.75.
		leg(chain().target(AzIkTargets.model(-22, 12, 0)).build(), 6);
		near(0.875f, 0.75f, 0, drawn(leg[2], 0, 0, 0), 1e-3f);
	}

	@Test
	void ccdBringsAFourBoneChainWithinItsTolerance() {
		AzBone[] b = new AzBone[4];
		for (int i = 0; i < 4; i++) {
			// Four bones stacked at y 16, 12, 8 and 4, each a child of the one before.
			b[i] = bone(i == 0 ? null : b[i - 1], "b" + i, 0, 16 - 4 * i, 0);
		}
		// The effector is 4 px below b3's pivot, at y 0, which makes the chain 16 px long.
		run(entity, AzIkChain.<EntityLivingBase>builder("b0", "b1", "b2", "b3").effector(0, -4, 0).target(AzIkTargets.model(4, 6, -3)).build(), b[0]);
		// The effector must be within 0.1 px (0.1 / 16 blocks) of the target, drawn as (-4, 6, -3)
		// / 16.
		assertTrue(AzVectors.distance(drawn(b[3], 0, -4, 0), new Vector3f(-0.25f, 0.375f, -0.1875f)) <= 0.1f / 16);
		// A two-bone chain by default: the knee's pivot, its effector, swings onto a target 6 px from the hip.
		leg(AzIkChain.<EntityLivingBase>builder("hip", "knee").target(AzIkTargets.model(-8, 12, 0)).build(), 6);
		// With the hip at model x -2, the 6 px link reaches -8 exactly: drawn x 8 / 16 = 0.5,
		// height 12 / 16 = 0.75.
		near(0.5f, 0.75f, 0, drawn(leg[1], 0, 0, 0), 1e-5f);
	}

	@Test
	void groundPinsTheFootToTheBlockTopOnlyOnTheGround() {
		// A 3 × 3 floor of solid blocks at y 63 under the entity.
		for (int x = -1; x < 2; x++) {
			for (int z = -1; z < 2; z++) {
				world.setSolid(x, 63, z);
			}
		}
		// With field_70122_E true the ground target pins the foot. Once it is set false further
		// down, the chain is left at rest.
		entity.field_70122_E = true;
		AzAnimator<Object, EntityLivingBase> animator = leg(chain().target(AzIkTargets.ground(0.5f, 0.5f)).build(), 6);
		Vector3f foot = drawn(leg[2], 0, 0, 0);
		// The foot is 0.2 blocks above the model origin. The entity stands at y 63.8, so 63.8 +
		// 0.2 = 64, the top of the block at y 63.
		near(0.125f, 0.2f, 0, foot, 1e-5f);
		Vector3f world = PoseRig.turned(entity, foot);
		assertEquals(64, entity.field_70163_u + world.y, 1e-5);
		entity.field_70122_E = false;
		animator.animate(entity, 0);
		// With the flag false, the next frame leaves the hip's x rotation, the knee's x rotation
		// and the hip's y rotation at exactly 0.
		near(0, 0, 0, new Vector3f(leg[0].getRotX(), leg[1].getRotX(), leg[0].getRotY()), 0);
	}

	@Test
	void lookAtTurnsTheHeadsForwardAxisOntoTheTargetWithinConstraints() {
		EntityLivingBase other = PoseRig.entity(world, 3, 64.5, 5, 0);
		AzBone neck = bone(null, "neck", 0, 20, 0);
		// The head's pivot is 1 px off in x and 2 px in z, so the joint is off centre.
		AzBone head = bone(neck, "head", 1, 24, 2);
		run(entity, AzLookAt.<EntityLivingBase>builder("neck", "head").target(AzIkTargets.entityEyes(e -> other)).build(), neck);
		Vector3f joint = drawn(head, 0, 0, 0);
		// One px along -z from the head's pivot marks the forward axis; the difference times 16 is
		// a unit vector.
		Vector3f forward = drawn(head, 0, 0, -1);
		forward = PoseRig.turned(entity, forward.set(forward.x - joint.x, forward.y - joint.y, forward.z - joint.z).mul(16));
		// Both vectors are turned into entity space by the 30-degree body yaw.
		joint = PoseRig.turned(entity, joint);
		Vec3d eyes = other.func_174824_e(0);
		// The other entity's eyes relative to this entity's position (0.5, 63.8, 0.5) and the head
		// joint, then normalised.
		Vector3f toEyes = new Vector3f((float) (eyes.field_72450_a - 0.5 - joint.x), (float) (eyes.field_72448_b - 63.8 - joint.y), (float) (eyes.field_72449_c - 0.5 - joint.z));
		toEyes.mul(1 / AzVectors.length(toEyes));
		// The head's forward axis must point straight at the eyes.
		near(toEyes.x, toEyes.y, toEyes.z, forward, 1e-5f);

		AzBone lone = bone(null, "head", 0, 24, 0);
		// The target at model (14, 24, -8) lies well to one side. The constraint caps y at 30
		// degrees, so the head turns exactly 30 degrees about y and not at all on x or z.
		run(entity, AzLookAt.<EntityLivingBase>builder("head").target(AzIkTargets.model(14, 24, -8)).constraint(AzBoneConstraint.of("head").y(-30, 30)).build(), lone);
		near(0, (float) Math.toRadians(30), 0, new Vector3f(lone.getRotX(), lone.getRotY(), lone.getRotZ()), 1e-5f);
	}

	@Test
	void unresolvableChainsAndTargetsChangeNothingAndBuildersRefuseBadInput() {
		EntityLivingBase dead = PoseRig.entity(world, 3, 64, 3, 0);
		// With field_70128_L set on this entity, a target that resolves to it changes nothing.
		dead.field_70128_L = true;
		// A missing chain bone, a missing target bone, a dead target, then zero-length bones (knee on the hip).
		AzIkChain.Builder<EntityLivingBase> zeroLength = chain().target(AzIkTargets.model(0, 0, -12));
		// Four builders in turn: a missing chain bone, a missing target bone, the flagged entity,
		// and zero-length links.
		for (AzIkChain.Builder<EntityLivingBase> builder : new AzIkChain.Builder[] {AzIkChain.<EntityLivingBase>builder("hip", "nope").target(AzIkTargets.model(0, 0, -12)),
				chain().target(AzIkTargets.bone("nope")), chain().target(AzIkTargets.entityEyes(e -> dead)), zeroLength}) {
			// kneeY 12 puts the knee on the hip for the zero-length case.
			leg(builder.build(), builder == zeroLength ? 12 : 6);
			// Each case leaves the three rotations at exactly 0.
			near(0, 0, 0, new Vector3f(leg[0].getRotX(), leg[1].getRotX(), leg[0].getRotY()), 0);
		}
		// A chain needs bone names.
		assertThrows(IllegalArgumentException.class, AzIkChain::builder);
		// A chain with a bone but no target fails at build with a NullPointerException.
		assertThrows(NullPointerException.class, () -> AzIkChain.builder("hip").build());
		assertThrows(IllegalArgumentException.class, AzLookAt::builder);
		// ccd(0, 1) is refused.
		assertThrows(IllegalArgumentException.class, () -> AzIkSolvers.ccd(0, 1));
	}
}
