package mod.azure.azurelib.socket;

import java.util.Objects;

import mod.azure.azurelib.hitbox.AzHitbox;

/**
 * A named point to hang things from: a bone or a locator, and optionally the
 * name of a server hitbox to fall back on.
 *
 * <p>A socket means where to attach, not what to attach. Content is supplied
 * at render time, so one socket serves many attachables.
 */
public final class AzBoneSocket {
	private final String name;

	private final String bone;
	private final String locator;

	/** Offset from the followed point, in model units. */
	private final float offsetX, offsetY, offsetZ;
	/** Degrees, applied in Z, Y, X order. */
	private final float rotationX, rotationY, rotationZ;
	/**
	 * Name of a server hitbox whose world box {@link AzBoneSockets#resolve}
	 * falls back on when the live pose can't be read.
	 */
	private final String serverHitbox;

	/**
	 * Exactly one of bone and locator must be non-null. serverHitbox may be null.
	 */
	public AzBoneSocket(String name, String bone, String locator, float offsetX, float offsetY, float offsetZ, float rotationX, float rotationY, float rotationZ, String serverHitbox) {
		this.name = Objects.requireNonNull(name, "name");

		// Throws when both are set or both are null.
		if ((bone == null) == (locator == null)) {
			throw new IllegalArgumentException("A socket follows either a bone or a locator");
		}

		this.bone = bone;
		this.locator = locator;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.offsetZ = offsetZ;
		this.rotationX = rotationX;
		this.rotationY = rotationY;
		this.rotationZ = rotationZ;
		this.serverHitbox = serverHitbox;
	}

	/** The socket's name. */
	public String name() {
		return this.name;
	}

	/** The followed bone, or null when {@link #locator} is set. */
	public String bone() {
		return this.bone;
	}

	/** The followed locator, or null when {@link #bone} is set. */
	public String locator() {
		return this.locator;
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

	/** Name of the fallback server hitbox, or null. */
	public String serverHitbox() {
		return this.serverHitbox;
	}

	/** A socket following a bone. */
	public static Builder bone(String name, String bone) {
		// The socket name is given separately from the bone it follows.
		return new Builder(name, Objects.requireNonNull(bone, "bone"), null);
	}

	/** A socket following a locator. */
	public static Builder locator(String locator) {
		// A locator socket takes its locator's name as its own name.
		return new Builder(locator, null, Objects.requireNonNull(locator, "locator"));
	}

	/**
	 * An anchor hitbox named after {@link #serverHitbox}, at the followed bone's
	 * pivot plus this socket's offset. Needs both a bone and a serverHitbox name.
	 */
	public AzHitbox toAnchorHitbox() {
		// Locator sockets cannot make an anchor, because the hitbox is built on a bone name.
		if (this.serverHitbox == null || this.bone == null) {
			throw new IllegalStateException("Socket '" + this.name + "' needs a bone and a serverHitbox name");
		}

		// The offset carries into the anchor but the rotation does not, and its size is fixed at
		// 1.
		return AzHitbox.builder(this.serverHitbox, this.bone)
				.anchor()
				.anchorAtPivot()
				.offset(this.offsetX, this.offsetY, this.offsetZ)
				.size(1)
				.build();
	}

	/**
	 * Float.compare makes NaN equal to NaN and 0.0 unequal to -0.0. This is consistent with the
	 * boxed floats hashed in hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof AzBoneSocket)) {
			return false;
		}

		AzBoneSocket other = (AzBoneSocket) obj;
		return Objects.equals(this.name, other.name)
				&& Objects.equals(this.bone, other.bone)
				&& Objects.equals(this.locator, other.locator)
				&& Float.compare(this.offsetX, other.offsetX) == 0
				&& Float.compare(this.offsetY, other.offsetY) == 0
				&& Float.compare(this.offsetZ, other.offsetZ) == 0
				&& Float.compare(this.rotationX, other.rotationX) == 0
				&& Float.compare(this.rotationY, other.rotationY) == 0
				&& Float.compare(this.rotationZ, other.rotationZ) == 0
				&& Objects.equals(this.serverHitbox, other.serverHitbox);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.name, this.bone, this.locator, this.offsetX, this.offsetY, this.offsetZ, this.rotationX, this.rotationY, this.rotationZ, this.serverHitbox);
	}

	@Override
	public String toString() {
		return "AzBoneSocket[" +
				"name=" + this.name + ", " +
				"bone=" + this.bone + ", " +
				"locator=" + this.locator + ", " +
				"offsetX=" + this.offsetX + ", " +
				"offsetY=" + this.offsetY + ", " +
				"offsetZ=" + this.offsetZ + ", " +
				"rotationX=" + this.rotationX + ", " +
				"rotationY=" + this.rotationY + ", " +
				"rotationZ=" + this.rotationZ + ", " +
				"serverHitbox=" + this.serverHitbox + ']';
	}

	/**
	 * Offsets and rotations default to 0 and serverHitbox to null until set.
	 */
	public static final class Builder {
		private final String name;

		private final String bone;
		private final String locator;

		private float offsetX, offsetY, offsetZ;
		private float rotationX, rotationY, rotationZ;
		private String serverHitbox;

		private Builder(String name, String bone, String locator) {
			this.name = Objects.requireNonNull(name, "name");
			this.bone = bone;
			this.locator = locator;
		}

		/** Offset from the followed point, in model units. */
		public Builder offset(float x, float y, float z) {
			this.offsetX = x;
			this.offsetY = y;
			this.offsetZ = z;
			return this;
		}

		/** Degrees, applied in Z, Y, X order. */
		public Builder rotation(float x, float y, float z) {
			this.rotationX = x;
			this.rotationY = y;
			this.rotationZ = z;
			return this;
		}

		/** Name of a server hitbox the socket falls back on. */
		public Builder serverHitbox(String hitboxName) {
			this.serverHitbox = hitboxName;
			return this;
		}

		/**
		 * Goes through the constructor, so the bone-or-locator rule is checked again here.
		 */
		public AzBoneSocket build() {
			return new AzBoneSocket(this.name, this.bone, this.locator, this.offsetX, this.offsetY, this.offsetZ, this.rotationX, this.rotationY, this.rotationZ, this.serverHitbox);
		}
	}
}
