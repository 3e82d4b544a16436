package mod.azure.azurelib.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import mod.azure.azurelib.util.math.Matrix4f;
import mod.azure.azurelib.util.math.Vector3f;

/**
 * A bone of an {@link AzBakedModel}: its pivot (model px, x already mirrored the way the renderer
 * draws), its live rotation (radians), position (px) and scale, the bind rotation the animator
 * resets it to each frame, its cubes, locators and child bones.
 */
public class AzBone {

	@Nullable
	private final AzBone parent;
	private final String name;
	private final List<AzBone> childBones = new ArrayList<>();
	private final List<AzCube> cubes = new ArrayList<>();
	private final Map<String, AzBoneLocator> locators = new LinkedHashMap<>();
	private final Matrix4f localSpaceMatrix = new Matrix4f();
	private final float pivotX;
	private final float pivotY;
	private final float pivotZ;
	private final Vector3f bindRotation;
	private float rotX;
	private float rotY;
	private float rotZ;
	private float posX;
	private float posY;
	private float posZ;
	private float scaleX;
	private float scaleY;
	private float scaleZ;
	private boolean trackingMatrices;

	/**
	 * A bone in its bind pose, added to {@code parent}'s children ({@code null} for a top-level bone).
	 */
	public AzBone(@Nullable AzBone parent, String name, float pivotX, float pivotY, float pivotZ, float bindRotX,
			float bindRotY, float bindRotZ) {
		this.parent = parent;
		this.name = name;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.pivotZ = pivotZ;
		this.bindRotation = new Vector3f(bindRotX, bindRotY, bindRotZ);

		if (parent != null)
			parent.childBones.add(this);

		resetToBind();
	}

	/** Back to the bind pose: the bind rotation, no position offset, unit scale. */
	public void resetToBind() {
		this.rotX = this.bindRotation.x;
		this.rotY = this.bindRotation.y;
		this.rotZ = this.bindRotation.z;
		this.posX = this.posY = this.posZ = 0;
		this.scaleX = this.scaleY = this.scaleZ = 1;
	}

	public String getName() {
		return this.name;
	}

	@Nullable
	public AzBone getParent() {
		return this.parent;
	}

	public List<AzBone> getChildBones() {
		return this.childBones;
	}

	/** The bone's cubes, drawn in its space; add to the list to give it more. */
	public List<AzCube> getCubes() {
		return this.cubes;
	}

	/** The bone's locators by name; put into the map to give it more. */
	public Map<String, AzBoneLocator> getLocators() {
		return this.locators;
	}

	public float getPivotX() {
		return this.pivotX;
	}

	public float getPivotY() {
		return this.pivotY;
	}

	public float getPivotZ() {
		return this.pivotZ;
	}

	/** A copy of the rotation (radians) the bone rests at. */
	public Vector3f getBindRotation() {
		return new Vector3f().load(this.bindRotation);
	}

	public float getRotX() {
		return this.rotX;
	}

	public float getRotY() {
		return this.rotY;
	}

	public float getRotZ() {
		return this.rotZ;
	}

	public void setRotX(float rotX) {
		this.rotX = rotX;
	}

	public void setRotY(float rotY) {
		this.rotY = rotY;
	}

	public void setRotZ(float rotZ) {
		this.rotZ = rotZ;
	}

	public float getPosX() {
		return this.posX;
	}

	public float getPosY() {
		return this.posY;
	}

	public float getPosZ() {
		return this.posZ;
	}

	public float getScaleX() {
		return this.scaleX;
	}

	public float getScaleY() {
		return this.scaleY;
	}

	public float getScaleZ() {
		return this.scaleZ;
	}

	/** Whether the renderer writes this bone's {@link #getLocalSpaceMatrix()} each frame. */
	public boolean isTrackingMatrices() {
		return this.trackingMatrices;
	}

	public void setTrackingMatrices(boolean trackingMatrices) {
		this.trackingMatrices = trackingMatrices;
	}

	/**
	 * The bone's pivot frame in entity space (world axes, relative to the entity's render position),
	 * written by the renderer each frame while the bone is tracked.
	 */
	public Matrix4f getLocalSpaceMatrix() {
		return this.localSpaceMatrix;
	}
}
