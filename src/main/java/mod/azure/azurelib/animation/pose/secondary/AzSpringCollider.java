package mod.azure.azurelib.animation.pose.secondary;

/**
 * A shape riding a bone that {@link AzSpringBone} particles are kept out of. Points are model px
 * from the bone's pivot (x not mirrored); the radius is in model px.
 */
public final class AzSpringCollider {

	public enum Shape {
		SPHERE,
		CAPSULE
	}

	private final String bone;
	private final Shape shape;
	private final float[] points;
	private final float radius;

	private AzSpringCollider(String bone, Shape shape, float radius, float... points) {
		this.bone = bone;
		this.shape = shape;
		this.radius = radius;
		this.points = points;
	}

	/** A sphere around {@code (x, y, z)}. */
	public static AzSpringCollider sphere(String bone, float x, float y, float z, float radius) {
		return new AzSpringCollider(bone, Shape.SPHERE, radius, x, y, z, x, y, z);
	}

	/** A capsule around the segment from {@code (startX, startY, startZ)} to {@code (endX, endY, endZ)}. */
	public static AzSpringCollider capsule(String bone, float startX, float startY, float startZ, float endX, float endY,
			float endZ, float radius) {
		return new AzSpringCollider(bone, Shape.CAPSULE, radius, startX, startY, startZ, endX, endY, endZ);
	}

	public String bone() {
		return this.bone;
	}

	public Shape shape() {
		return this.shape;
	}

	public float startX() {
		return this.points[0];
	}

	public float startY() {
		return this.points[1];
	}

	public float startZ() {
		return this.points[2];
	}

	public float endX() {
		return this.points[3];
	}

	public float endY() {
		return this.points[4];
	}

	public float endZ() {
		return this.points[5];
	}

	public float radius() {
		return this.radius;
	}
}
