/*
 * Static float helpers for Euclidean distance and vector length; distance is the square root of
 * distanceSquared, which callers can compare against a squared threshold and skip the root.
 */
package mod.azure.azurelib.animation.pose;

import mod.azure.azurelib.util.math.Vector3f;

/** Distances and lengths of {@link Vector3f}s. */
public final class AzVectors {

	private AzVectors() {}

	public static float distanceSquared(Vector3f a, Vector3f b) {
		final float x = a.x - b.x, y = a.y - b.y, z = a.z - b.z;

		return x * x + y * y + z * z;
	}

	public static float distance(Vector3f a, Vector3f b) {
		return (float) Math.sqrt(distanceSquared(a, b));
	}

	public static float length(Vector3f v) {
		return (float) Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
	}
}
