package mod.azure.azurelib.animation.pose;

import static org.junit.jupiter.api.Assertions.assertEquals;

import mod.azure.azurelib.animation.AzAnimator;
import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.util.math.Matrix4f;
import mod.azure.azurelib.util.math.Quaternion;
import mod.azure.azurelib.util.math.Vector3f;
import mod.azure.azurelib.util.math.Vector4f;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

/** Small models and entities for the pose tests, and points placed the way the renderer draws. */
public final class PoseRig {

	public static AzBone bone(AzBone parent, String name, float x, float y, float z) {
		return new AzBone(parent, name, x, y, z, 0, 0, 0);
	}

	/** A living entity standing at (x, y, z) with this body yaw. */
	public static EntityLivingBase entity(World world, double x, double y, double z, float yaw) {
		EntityLivingBase entity = new EntityLivingBase(world);
		entity.func_70107_b(x, y, z);
		entity.field_70761_aq = entity.field_70760_ar = yaw;
		return entity;
	}

	/** An animator of the model of these roots running one modifier, after its first frame. */
	public static <T> AzAnimator<Object, T> run(T animatable, AzPoseModifier<T> modifier, AzBone... roots) {
		AzAnimator<Object, T> animator = new AzAnimator<>(new AzBakedModel(roots));
		animator.poseModifiers().add("m", modifier);
		animator.animate(animatable, 0);
		return animator;
	}

	/** The point (x, y, z) px from the bone's pivot in model space, by the bone transforms the renderer uses. */
	public static Vector3f drawn(AzBone bone, float x, float y, float z) {
		// x is mirrored, and the pivot is added back because matrix ends by taking it away.
		Vector4f v = new Vector4f((bone.getPivotX() - x) / 16, (bone.getPivotY() + y) / 16, (bone.getPivotZ() + z) / 16, 1);
		v.transform(matrix(bone));
		return new Vector3f(v.x(), v.y(), v.z());
	}

	private static Matrix4f matrix(AzBone b) {
		// The parent's matrix comes first, so the child's transforms apply inside the parent's.
		Matrix4f m = b.getParent() == null ? new Matrix4f() : matrix(b.getParent());
		m.multiply(Matrix4f.createTranslateMatrix((b.getPivotX() - b.getPosX()) / 16, (b.getPivotY() + b.getPosY()) / 16, (b.getPivotZ() + b.getPosZ()) / 16));
		m.multiply(new Quaternion(Vector3f.ZP, b.getRotZ(), false));
		m.multiply(new Quaternion(Vector3f.YP, b.getRotY(), false));
		// Multiplied Z, Y, X, so a vector is turned about X first.
		m.multiply(new Quaternion(Vector3f.XP, b.getRotX(), false));
		m.multiply(Matrix4f.createScaleMatrix(b.getScaleX(), b.getScaleY(), b.getScaleZ()));
		m.multiply(Matrix4f.createTranslateMatrix(-b.getPivotX() / 16, -b.getPivotY() / 16, -b.getPivotZ() / 16));
		return m;
	}

	/** A model-space vector turned into entity space by the entity renderer's turn, {@code 180 - body yaw} about +Y. */
	public static Vector3f turned(EntityLivingBase entity, Vector3f v) {
		// w = 0 makes it a direction, so only the turn applies and there is no translation.
		Vector4f t = new Vector4f(v.x, v.y, v.z, 0);
		t.transform(new Matrix4f(Vector3f.YP.rotationDegrees(180 - entity.field_70761_aq)));
		return new Vector3f(t.x(), t.y(), t.z());
	}

	public static void near(float x, float y, float z, Vector3f actual, float delta) {
		assertEquals(x, actual.x, delta, "x");
		assertEquals(y, actual.y, delta, "y");
		assertEquals(z, actual.z, delta, "z");
	}
}
