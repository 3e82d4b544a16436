package mod.azure.azurelib.model;

/**
 * A named point on a bone: an offset from the bone's pivot (model px, x not mirrored) and a
 * rotation (degrees).
 */
public final class AzBoneLocator {

	private final String name;
	private final float offsetX;
	private final float offsetY;
	private final float offsetZ;
	private final float rotationX;
	private final float rotationY;
	private final float rotationZ;

	public AzBoneLocator(String name, float offsetX, float offsetY, float offsetZ, float rotationX, float rotationY,
			float rotationZ) {
		this.name = name;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.offsetZ = offsetZ;
		this.rotationX = rotationX;
		this.rotationY = rotationY;
		this.rotationZ = rotationZ;
	}

	public String name() {
		return this.name;
	}

	public float offsetX() {
		return this.offsetX;
	}

	public float offsetY() {
		return this.offsetY;
	}

	public float offsetZ() {
		return this.offsetZ;
	}

	public float rotationX() {
		return this.rotationX;
	}

	public float rotationY() {
		return this.rotationY;
	}

	public float rotationZ() {
		return this.rotationZ;
	}
}
