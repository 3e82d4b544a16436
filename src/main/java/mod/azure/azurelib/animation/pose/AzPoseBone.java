package mod.azure.azurelib.animation.pose;

import javax.annotation.Nullable;

import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.util.math.Vector3f;

/**
 * A modifier's handle on one bone's rotation (radians). A bone the model lacks does not exist,
 * reads as zero and ignores writes.
 */
public final class AzPoseBone {

	static final AzPoseBone MISSING = new AzPoseBone(null);

	@Nullable
	private final AzBone bone;

	AzPoseBone(@Nullable AzBone bone) {
		this.bone = bone;
	}

	public boolean exists() {
		return this.bone != null;
	}

	/** Whether writes reach a bone. */
	public boolean isWritable() {
		return this.bone != null;
	}

	/** The rotation so far this frame, as a new vector. */
	public Vector3f currentRotation() {
		return this.bone == null ? new Vector3f() : new Vector3f(this.bone.getRotX(), this.bone.getRotY(), this.bone.getRotZ());
	}

	/** The rotation the bone rests at, as a new vector. */
	public Vector3f bindRotation() {
		return this.bone == null ? new Vector3f() : this.bone.getBindRotation();
	}

	/** Adds to the rotation. */
	public void rotate(float dx, float dy, float dz) {
		if (this.bone != null)
			setRotation(this.bone.getRotX() + dx, this.bone.getRotY() + dy, this.bone.getRotZ() + dz);
	}

	public void setRotation(float x, float y, float z) {
		if (this.bone == null)
			return;

		this.bone.setRotX(x);
		this.bone.setRotY(y);
		this.bone.setRotZ(z);
	}
}
