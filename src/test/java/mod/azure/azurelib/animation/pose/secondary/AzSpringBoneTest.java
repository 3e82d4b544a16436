/*
 * Checks AzSpringBone, which drives a chain of bones from simulated particles that lag behind the
 * model's motion. tail() builds body, tail0 and tail1, registers the spring with a 4 px tip past
 * tail1, and steps frames. Each frame ticks the entity, moves it along x and animates at partial
 * tick 1. The tests show the tip trailing the motion and returning to rest, a capsule collider
 * keeping the drooping particles away, and a missing bone leaving the chain alone.
 */
package mod.azure.azurelib.animation.pose.secondary;

import static mod.azure.azurelib.animation.pose.PoseRig.bone;
import static mod.azure.azurelib.animation.pose.PoseRig.drawn;
import static mod.azure.azurelib.animation.pose.PoseRig.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import mod.azure.azurelib.animation.AzAnimator;
import mod.azure.azurelib.animation.pose.PoseRig;
import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.util.math.Vector3f;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

class AzSpringBoneTest {

	private final EntityLivingBase entity = PoseRig.entity(new World(true), 0, 64, 0, 0);
	/**
	 * The last tail bone, replaced on every call of tail().
	 */
	private AzBone tail;

	/** Runs a two-bone tail (4 px links and tip, backward from the body) for some ticks, moving the entity along x each tick. */
	private AzAnimator<Object, EntityLivingBase> tail(AzSpringBone.Builder<EntityLivingBase> spring, int ticks, double move) {
		// body at y 12; tail0 and tail1 sit at z 4 and z 8 behind it, all at height 12.
		AzBone body = bone(null, "body", 0, 12, 0);
		tail = bone(bone(body, "tail0", 0, 12, 4), "tail1", 0, 12, 8);
		// tip(0, 0, 4) puts the chain's end 4 px past tail1, at z 12.
		AzAnimator<Object, EntityLivingBase> animator = run(entity, spring.tip(0, 0, 4).build(), body);
		step(animator, ticks, move);
		return animator;
	}

	private void step(AzAnimator<Object, EntityLivingBase> animator, int ticks, double move) {
		for (int i = 0; i < ticks; i++) {
			// Each frame ticks the entity, then moves it, then animates with partial tick 1.
			entity.func_70071_h_();
			entity.field_70165_t += move;
			animator.animate(entity, 1);
		}
	}

	@Test
	void springChainTrailsAMovingBodyAndReturnsToRest() {
		// Five ticks at 0.2 blocks each along +x.
		AzAnimator<Object, EntityLivingBase> animator = tail(AzSpringBone.chain("tail0", "tail1"), 5, 0.2);
		// Moving toward +x, the tip (0.75 blocks behind at rest) swings toward -x.
		Vector3f tip = PoseRig.turned(entity, drawn(tail, 0, 0, 4));
		assertTrue(tip.x < -0.1f, "trails: " + tip);
		// 100 still ticks let the chain settle.
		step(animator, 100, 0);
		// At rest the tip is 12 px up and 12 px back: 0.75 on y and, after the 180-degree turn for
		// body yaw 0, -0.75 on z.
		PoseRig.near(0, 0.75f, -0.75f, PoseRig.turned(entity, drawn(tail, 0, 0, 4)), 1e-4f);
	}

	@Test
	void colliderKeepsTheDroopingParticlesOut() {
		// The tail's closest distance to the capsule's line, first without the collider and then
		// with it.
		float[] nearest = new float[2];
		for (int c = 0; c < 2; c++) {
			// Gravity makes the chain droop toward where the collider will be.
			AzSpringBone.Builder<EntityLivingBase> spring = AzSpringBone.<EntityLivingBase>chain("tail0", "tail1").gravity(0.05f).radius(1);
			if (c == 1) {
				// Across the tail below it: 6 px under and 10 px behind the body's pivot, 3 px thick.
				spring.collider(AzSpringCollider.capsule("body", -4, -6, 10, 4, -6, 10, 3));
			}
			// 60 ticks at rest to settle.
			tail(spring, 60, 0);
			nearest[c] = Float.MAX_VALUE;
			// Samples tail1's pivot, its midpoint and the tip.
			for (Vector3f p : new Vector3f[] { drawn(tail, 0, 0, 0), drawn(tail, 0, 0, 2), drawn(tail, 0, 0, 4) }) {
				// Distance in px in the y–z plane from (y 6, z 10), where the capsule runs along
				// x: 6 px under the body's pivot at 12 and 10 px behind it.
				nearest[c] = Math.min(nearest[c], (float) Math.hypot(p.y * 16 - 6, p.z * 16 - 10));
			}
			// Below 0.6 blocks, 9.6 px, which is under the 12 px rest height, so the chain droops
			// in both runs.
			assertTrue(drawn(tail, 0, 0, 0).y < 0.6f, "droops");
		}
		// Without the collider the tail comes within 2 px of the line; with it, the tail stays
		// more than 3.9 px away.
		assertTrue(nearest[0] < 2 && nearest[1] > 3.9f, nearest[0] + " " + nearest[1]);
	}

	@Test
	void missingBonesChangeNothingAndAChainNeedsBones() {
		// "nope" is absent, so the spring does nothing.
		tail(AzSpringBone.chain("tail0", "nope"), 3, 0.2);
		// tail's parent is tail0, whose y rotation stays 0.
		assertEquals(0, tail.getParent().getRotY());
		// A chain needs at least one bone.
		assertThrows(IllegalArgumentException.class, AzSpringBone::chain);
	}
}
