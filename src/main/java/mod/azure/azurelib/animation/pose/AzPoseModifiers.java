package mod.azure.azurelib.animation.pose;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import mod.azure.azurelib.util.math.Mth;
import mod.azure.azurelib.util.math.Vector3f;

import net.minecraft.entity.EntityLivingBase;

/**
 * Built-in pose-modifier primitives. These do not require the {@code ik} package and are built
 * entirely on top of {@link AzPoseModifier}.
 * <p>
 * Every modifier receives an {@link AzPoseContext} and composes its motion through
 * {@link AzPoseContext#bone}. Per-entity state is owned by the pose context, so modifiers can be
 * shared across entities.
 */
public final class AzPoseModifiers {
	private static final float DEG_TO_RAD = (float) Math.PI / 180f;
	private static final double TWO_PI = Math.PI * 2.0d;

	private AzPoseModifiers() {}

	/**
	 * Creates a fluent look-at modifier that drives the given bones toward where the animatable
	 * is looking, splitting the look direction evenly across all listed bones.
	 */
	public static <T extends EntityLivingBase> HeadLook<T> headLook(String... boneNames) {
		return new HeadLook<>(Arrays.asList(boneNames));
	}

	/**
	 * Continuous, periodic oscillation added on top of the bone's current rotation.
	 *
	 * @param periodTicks the oscillation period in ticks; must be positive
	 * @param phase       a phase offset in turns, so that instances of the same modifier can be staggered
	 */
	public static <T> AzPoseModifier<T> sway(String boneName, float xRadians, float yRadians, float zRadians,
			double periodTicks, double phase) {
		Objects.requireNonNull(boneName, "boneName");
		// Zero would divide animTime by zero and feed an infinite or NaN angle into sin.
		if (periodTicks <= 0.0d)
			throw new IllegalArgumentException("periodTicks must be positive");

		return pose -> {
			// For example, periodTicks 40 and phase 0.25 give s = sin(2π·0.25) = 1 at animTime 0,
			// and s = 0 at animTime 10.
			final float s = (float) Math.sin(TWO_PI * (pose.animTime() / periodTicks + phase));

			pose.bone(boneName).rotate(xRadians * s, yRadians * s, zRadians * s);
		};
	}

	/**
	 * Applies only the <em>delta</em> of {@code source}'s animation-driven rotation from its bind
	 * pose, scaled by {@code factor}, onto {@code target}.
	 * <p>
	 * Example - a tail that flicks 15% as far as the spine:
	 *
	 * <pre>{@code
	 * pose.add("tail_cosmetic", followRotation("spine", "tail_7", 0.15f));
	 * }</pre>
	 */
	public static <T> AzPoseModifier<T> followRotation(String source, String target, float factor) {
		Objects.requireNonNull(source, "source");
		Objects.requireNonNull(target, "target");

		return pose -> {
			final AzPoseBone src = pose.bone(source);

			// A missing source leaves the target untouched rather than rotating it by a bogus
			// delta.
			if (!src.exists())
				return;

			final Vector3f rot = src.currentRotation();
			final Vector3f bind = src.bindRotation();

			// Only the offset from bind pose is copied, so a source at rest adds nothing. For
			// example, spine 0.4 rad past bind with factor 0.15 adds 0.06 rad to the target.
			pose.bone(target).rotate(
					(rot.x() - bind.x()) * factor,
					(rot.y() - bind.y()) * factor,
					(rot.z() - bind.z()) * factor);
		};
	}

	/**
	 * A spring that makes the bone lag behind and overshoot its current rotation, using the default
	 * stiffness and damping.
	 */
	public static <T> AzPoseModifier<T> spring(String boneName) {
		return spring(boneName, 0.35f, 0.45f);
	}

	/**
	 * A spring that makes the bone lag behind and overshoot its current rotation.
	 *
	 * @param stiffness how strongly the bone is pulled toward its target per tick, {@code [0..1]}:
	 *                 higher is stiffer / less lag
	 * @param damping   how much velocity is bled off per tick, {@code [0..1]}: higher is less
	 *                  overshoot; 0 is a pure spring that oscillates freely
	 */
	public static <T> AzPoseModifier<T> spring(String boneName, float stiffness, float damping) {
		Objects.requireNonNull(boneName, "boneName");

		// Clamped once here. Out-of-range arguments silently become the nearest bound.
		final float k = Mth.clamp(stiffness, 0f, 1f);
		final float c = Mth.clamp(damping, 0f, 1f);

		return pose -> {
			final AzPoseBone bone = pose.bone(boneName);

			if (!bone.isWritable())
				return;

			// The target is whatever rotation the bone has when this stage runs, so earlier stages
			// are what the spring lags behind.
			final Vector3f target = bone.currentRotation();
			final SpringState state = pose.state(SpringState::new);

			// A discontinuous pose snaps straight to the target with zero velocity, so a jump is
			// not played back as a swing.
			if (pose.isDiscontinuous()) {
				state.snap(target.x(), target.y(), target.z());
			}
			else {
				state.step(target.x(), target.y(), target.z(), k, c, pose.deltaTicks());
			}

			// Sets rather than adds, so the spring output replaces the bone's rotation for later
			// stages.
			bone.setRotation(state.x, state.y, state.z);
		};
	}

	/**
	 * Per-entity spring state, kept in the pose context's typed state slot so one modifier
	 * instance can serve many rendered entities.
	 */
	private static final class SpringState {
		private float x;
		private float y;
		private float z;
		private float vx;
		private float vy;
		private float vz;

		void snap(float tx, float ty, float tz) {
			this.x = tx;
			this.y = ty;
			this.z = tz;
			this.vx = this.vy = this.vz = 0f;
		}

		// Integrates in sub-steps of at most one tick.
		void step(float tx, float ty, float tz, float k, float c, double deltaTicks) {
			float t = (float) deltaTicks;

			// Zero or negative deltaTicks does nothing. For example, 2.5 ticks runs steps of 1, 1
			// and 0.5. Capping h at 1 keeps c*h within [0,1], so the damping factor never goes
			// negative.
			while (t > 0.0001f) {
				final float h = Math.min(t, 1f);

				// Velocity is updated before position, and the new velocity moves the position.
				this.vx = (this.vx + (tx - this.x) * k * h) * (1f - c * h);
				this.vy = (this.vy + (ty - this.y) * k * h) * (1f - c * h);
				this.vz = (this.vz + (tz - this.z) * k * h) * (1f - c * h);
				this.x += this.vx * h;
				this.y += this.vy * h;
				this.z += this.vz * h;
				t -= h;
			}
		}
	}

	/**
	 * Fluent look-at modifier; obtain one via {@link AzPoseModifiers#headLook(String...)} and
	 * register the result. The look angles are capped at the configured limits.
	 */
	public static final class HeadLook<T extends EntityLivingBase> implements AzPoseModifier<T> {
		private final String[] boneNames;
		private float maxYaw = 85f;
		private float maxPitch = 90f;
		private float yawSign = 1f;
		private float pitchSign = 1f;

		private HeadLook(List<String> boneNames) {
			// With no bones, share below would be 1/0.
			if (boneNames.isEmpty())
				throw new IllegalArgumentException("headLook needs at least one bone");

			this.boneNames = boneNames.toArray(new String[0]);
		}

		/** Caps the look direction to +/- {@code maxYawDegrees} / +/- {@code maxPitchDegrees}. */
		public HeadLook<T> limits(float maxYawDegrees, float maxPitchDegrees) {
			// The absolute value keeps min <= max in the clamps even when a negative limit is
			// passed.
			this.maxYaw = Math.abs(maxYawDegrees);
			this.maxPitch = Math.abs(maxPitchDegrees);

			return this;
		}

		/** Mirrors the yaw output for models authored with the opposite left/right convention. */
		public HeadLook<T> invertYaw() {
			this.yawSign = -this.yawSign;

			return this;
		}

		/** Mirrors the pitch output for models authored with the opposite up/down convention. */
		public HeadLook<T> invertPitch() {
			this.pitchSign = -this.pitchSign;

			return this;
		}

		@Override
		public void apply(AzPoseContext<T> pose) {
			final T entity = pose.animatable();
			final float pt = pose.partialTick();
			final float bodyYaw = Mth.rotLerp(pt, entity.field_70760_ar, entity.field_70761_aq);
			final float headYaw = Mth.rotLerp(pt, entity.field_70758_at, entity.field_70759_as);
			// Wrapping before clamping keeps the yaw difference in [-180, 180]. For example,
			// headYaw 170 and bodyYaw -170 give 340, which wraps to -20 rather than clamping to
			// the limit.
			final float yaw = Mth.clamp(Mth.wrapDegrees(headYaw - bodyYaw), -this.maxYaw, this.maxYaw);
			final float pitch = Mth.clamp(Mth.lerp(pt, entity.field_70127_C, entity.field_70125_A), -this.maxPitch, this.maxPitch);
			// Each bone takes an equal share, so the shares sum to the full angle. For example,
			// yaw 60° over two bones gives 30° (about 0.524 rad) each.
			final float share = 1f / this.boneNames.length;
			final float x = pitch * this.pitchSign * share * DEG_TO_RAD;
			final float y = yaw * this.yawSign * share * DEG_TO_RAD;

			for (String name : this.boneNames) {
				pose.bone(name).rotate(x, y, 0f);
			}
		}
	}
}
