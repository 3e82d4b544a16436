package mod.azure.azurelib.util.math;

/**
 * Small float helpers for poses and rotations.
 */
public final class Mth {

	private Mth() {
	}

	public static float clamp(float value, float min, float max) {
		return value < min ? min : Math.min(value, max);
	}

	/**
	 * {@code a + pt * (b - a)}.
	 */
	public static float lerp(float pt, float a, float b) {
		return a + pt * (b - a);
	}

	/**
	 * Interpolates between two angles in degrees, the shortest way round.
	 */
	public static float rotLerp(float pt, float a, float b) {
		return a + pt * wrapDegrees(b - a);
	}

	/**
	 * The angle in degrees, wrapped into [-180, 180).
	 */
	public static float wrapDegrees(float degrees) {
		float wrapped = degrees % 360.0F;
		if (wrapped >= 180.0F) {
			wrapped -= 360.0F;
		}
		if (wrapped < -180.0F) {
			wrapped += 360.0F;
		}
		return wrapped;
	}
}
