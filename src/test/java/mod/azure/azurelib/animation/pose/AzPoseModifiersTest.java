/*
 * Exercises AzAnimator's pose modifier registry and the ready-made modifiers of AzPoseModifiers.
 * PoseRig.run builds a model from the given root bones, registers the modifier under "m" and
 * animates once, so each test starts one frame in. Later animate calls run the registered
 * modifiers in order, and the tests read the bones back afterwards. The tests cover run order and
 * priority, sway and follow-rotation added on the bind rotation, a spring that lags and then snaps
 * on a model reload, head look split over two bones, and modifiers that name absent bones.
 */
package mod.azure.azurelib.animation.pose;

import static mod.azure.azurelib.animation.pose.PoseRig.bone;
import static mod.azure.azurelib.animation.pose.PoseRig.entity;
import static mod.azure.azurelib.animation.pose.PoseRig.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import mod.azure.azurelib.animation.AzAnimator;
import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.model.AzBone;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

class AzPoseModifiersTest {

	/**
	 * A fresh entity at (0, 64, 0) with body yaw 0 for each test method, since JUnit creates a new
	 * instance per test by default; some tests change its fields.
	 */
	private final EntityLivingBase entity = entity(new World(true), 0, 64, 0, 0);

	@Test
	void modifiersRunInPriorityThenRegistrationOrder() {
		// Each modifier appends its letter, so the log records the order of each frame's calls.
		StringBuilder log = new StringBuilder();
		// run has already animated once, so the log starts as "a".
		AzAnimator<Object, EntityLivingBase> animator = run(entity, p -> log.append('a'), bone(null, "b", 0, 0, 0));
		AzPoseModifierRegistry<EntityLivingBase> registry = animator.poseModifiers();
		// On the next frame "m" and then "b" run in registration order at equal priority, so the
		// log reads "aab".
		registry.add("b", p -> log.append('b'));
		int version = registry.version();
		animator.animate(entity, 0);
		// Raising "m" to priority 1 moves it after "b" and changes the version, so the next frame
		// adds "ba".
		registry.get("m").setPriority(1);
		assertNotEquals(version, registry.version());
		animator.animate(entity, 0);
		// remove returns true only while the name is registered.
		assertTrue(registry.remove("b"));
		assertFalse(registry.remove("b"));
		animator.animate(entity, 0);
		// run gives "a", the next frame "ab", the frame after the priority change "ba", and the
		// last frame "a" once "b" is gone.
		assertEquals("aabbaa", log.toString());
	}

	@Test
	void swayAndFollowRotationAddToTheBindPoseEachFrame() {
		// Bind rotations in radians: spine 0.1 about x, tail 0.2 about y.
		AzBone spine = new AzBone(null, "spine", 0, 10, 0, 0.1f, 0, 0);
		AzBone tail = new AzBone(spine, "tail", 0, 10, 4, 0, 0.2f, 0);
		// Judging by the expected sine, this sways spine by 0.5 on x and -0.25 on z, with a
		// 20-tick period and a 0.25 phase.
		AzAnimator<Object, EntityLivingBase> animator = run(entity, AzPoseModifiers.sway("spine", 0.5f, 0, -0.25f, 20, 0.25), spine);
		animator.poseModifiers().add("follow", AzPoseModifiers.followRotation("spine", "tail", 0.5f));
		// A field_70173_aa of 3 plus the partial tick 0.5 gives the 3.5 ticks in the expected
		// sine.
		entity.field_70173_aa = 3;
		animator.animate(entity, 0.5f);
		// A second frame at the same time gives the same pose, so the sway is added to the bind
		// rotation afresh each frame and does not build up.
		animator.animate(entity, 0.5f);
		float s = (float) Math.sin(2 * Math.PI * (3.5 / 20 + 0.25));
		PoseRig.near(0.1f + 0.5f * s, 0, -0.25f * s, new AzPoseBone(spine).currentRotation(), 1e-6f);
		// The tail takes half of spine's change from its bind pose (0.25·s and -0.125·s) but not
		// spine's bind 0.1, on top of its own 0.2 about y.
		PoseRig.near(0.25f * s, 0.2f, -0.125f * s, new AzPoseBone(tail).currentRotation(), 1e-6f);
	}

	@Test
	void springLagsSettlesAndSnapsOnADiscontinuousFrame() {
		// A one-element array, so the lambda sees the target when it is changed later.
		float[] target = { 0 };
		AzBone bone = bone(null, "b", 0, 0, 0);
		// The base modifier writes the target as the bone's x rotation each frame, and the spring
		// then eases toward it.
		AzAnimator<Object, EntityLivingBase> animator = run(entity, p -> p.bone("b").setRotation(target[0], 0, 0), bone);
		animator.poseModifiers().add("spring", AzPoseModifiers.spring("b"));
		target[0] = 1;
		entity.func_70071_h_();
		animator.animate(entity, 0);
		// On this frame the spring covers only part of the jump from 0 to 1, reaching 0.35 × 0.55.
		assertEquals(0.35f * 0.55f, bone.getRotX(), 1e-6f);
		// After 60 more ticked frames the bone has settled at 1 within 1e-4.
		for (int i = 0; i < 60; i++) {
			entity.func_70071_h_();
			animator.animate(entity, 0);
		}
		assertEquals(1, bone.getRotX(), 1e-4f);
		target[0] = 2;
		// A new baked model in the bone cache counts as a discontinuous frame. The spring does not
		// ease here but puts the new bone exactly on the target 2.
		AzBone reloaded = bone(null, "b", 0, 0, 0);
		animator.context().boneCache().setBakedModel(new AzBakedModel(reloaded));
		animator.animate(entity, 0);
		assertEquals(2, reloaded.getRotX());
	}

	@Test
	void headLookTurnsEachBoneByItsShareOfTheClampedLook() {
		AzBone neck = bone(null, "neck", 0, 20, 0);
		AzBone head = bone(neck, "head", 0, 24, 0);
		entity.field_70761_aq = entity.field_70760_ar = 170;
		entity.field_70759_as = entity.field_70758_at = -120;
		entity.field_70125_A = entity.field_70127_C = -50;
		// The limits are 60 and 40 degrees, with pitch inverted. Each bone is expected to turn 30
		// and 20 degrees, half of each limit, so the look here is clamped and then shared equally
		// by the two bones.
		run(entity, AzPoseModifiers.<EntityLivingBase>headLook("neck", "head").limits(60, 40).invertPitch(), neck);
		for (AzBone bone : new AzBone[] { neck, head }) {
			PoseRig.near((float) Math.toRadians(20), (float) Math.toRadians(30), 0, new AzPoseBone(bone).currentRotation(), 1e-6f);
		}
	}

	@Test
	void missingBonesChangeNothingAndBadArgumentsAreRefused() {
		// The model's only bone, with a bind rotation of 0.3 about x.
		AzBone bone = new AzBone(null, "b", 0, 0, 0, 0.3f, 0, 0);
		// Every modifier in this test names the bone "none", which the model lacks.
		AzAnimator<Object, EntityLivingBase> animator = run(entity, AzPoseModifiers.followRotation("none", "b", 1), bone);
		AzPoseModifierRegistry<EntityLivingBase> registry = animator.poseModifiers();
		registry.add("sway", AzPoseModifiers.sway("none", 1, 1, 1, 10, 0));
		registry.add("spring", AzPoseModifiers.spring("none"));
		registry.add("look", AzPoseModifiers.headLook("none"));
		// Even a direct write through p.bone("none") changes no bone.
		registry.add("write", p -> p.bone("none").setRotation(1, 1, 1));
		animator.animate(entity, 0);
		// With a delta of 0, the bind rotation must be left exactly as it was.
		PoseRig.near(0.3f, 0, 0, new AzPoseBone(bone).currentRotation(), 0);
		// run has already registered "m", so a second add under that name is refused.
		assertThrows(IllegalArgumentException.class, () -> registry.add("m", p -> {}));
		// A period of 0 is refused when the modifier is built.
		assertThrows(IllegalArgumentException.class, () -> AzPoseModifiers.sway("b", 1, 0, 0, 0, 0));
		// headLook needs at least one bone name.
		assertThrows(IllegalArgumentException.class, AzPoseModifiers::headLook);
	}
}
