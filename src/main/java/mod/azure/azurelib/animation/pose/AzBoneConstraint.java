package mod.azure.azurelib.animation.pose;

import mod.azure.azurelib.util.math.Mth;

/**
 * A joint limit: the ranges the named bone's rotation angles are kept in. An axis without a range
 * is free.
 */
public final class AzBoneConstraint {

	private static final float DEG_TO_RAD = (float) Math.PI / 180f;

	private final String bone;
	private final float[] limits = { Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY,
			Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY };

	private AzBoneConstraint(String bone) {
		this.bone = bone;
	}

	/** A constraint on the named bone, free until ranges are set. */
	public static AzBoneConstraint of(String bone) {
		return new AzBoneConstraint(bone);
	}

	/** Keeps the x rotation within {@code [minDegrees, maxDegrees]}. */
	public AzBoneConstraint x(float minDegrees, float maxDegrees) {
		return range(0, minDegrees, maxDegrees);
	}

	/** Keeps the y rotation within {@code [minDegrees, maxDegrees]}. */
	public AzBoneConstraint y(float minDegrees, float maxDegrees) {
		return range(1, minDegrees, maxDegrees);
	}

	/** Keeps the z rotation within {@code [minDegrees, maxDegrees]}. */
	public AzBoneConstraint z(float minDegrees, float maxDegrees) {
		return range(2, minDegrees, maxDegrees);
	}

	private AzBoneConstraint range(int axis, float min, float max) {
		if (min > max)
			throw new IllegalArgumentException("The minimum angle is above the maximum");

		this.limits[axis * 2] = min * DEG_TO_RAD;
		this.limits[axis * 2 + 1] = max * DEG_TO_RAD;

		return this;
	}

	public String bone() {
		return this.bone;
	}

	/** The angle (radians) about {@code axis} (0 x, 1 y, 2 z) kept within its range. */
	public float clamp(int axis, float radians) {
		return Mth.clamp(radians, this.limits[axis * 2], this.limits[axis * 2 + 1]);
	}
}
