package mod.azure.azurelib.animation.pose;

import mod.azure.azurelib.util.math.Mth;
import mod.azure.azurelib.util.math.Vector3f;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.math.Vec3d;

/**
 * Where an entity's model stands in the world, as the entity renderer places it. Model space is in
 * blocks with x mirrored; turned about +Y by {@code 180 - bodyYaw} degrees it becomes entity space
 * (world axes, origin at the entity's interpolated position), and adding that position gives the world.
 * <p>
 * Override {@link #bodyYaw} to turn the model by another yaw.
 */
public class AzEntityModelSpace {

	/** Turns by the interpolated body yaw, exactly as the entity renderer does. */
	public static final AzEntityModelSpace DEFAULT = new AzEntityModelSpace();

	/**
	 * The yaw (degrees) the model is turned by: the interpolated render yaw offset of a living
	 * entity, the interpolated rotation yaw of another.
	 */
	public float bodyYaw(Entity entity, float partialTick) {
		if (entity instanceof EntityLivingBase) {
			final EntityLivingBase living = (EntityLivingBase) entity;

			return Mth.rotLerp(partialTick, living.field_70760_ar, living.field_70761_aq);
		}

		return Mth.rotLerp(partialTick, entity.field_70126_B, entity.field_70177_z);
	}

	public static double renderX(Entity entity, float partialTick) {
		return entity.field_70169_q + (entity.field_70165_t - entity.field_70169_q) * partialTick;
	}

	public static double renderY(Entity entity, float partialTick) {
		return entity.field_70167_r + (entity.field_70163_u - entity.field_70167_r) * partialTick;
	}

	public static double renderZ(Entity entity, float partialTick) {
		return entity.field_70166_s + (entity.field_70161_v - entity.field_70166_s) * partialTick;
	}

	/** Turns a model-space vector into entity space, in place. */
	public Vector3f modelToEntity(Entity entity, float partialTick, Vector3f v) {
		return turn(v, 180f - bodyYaw(entity, partialTick));
	}

	/** Turns an entity-space vector into model space, in place. */
	public Vector3f entityToModel(Entity entity, float partialTick, Vector3f v) {
		return turn(v, bodyYaw(entity, partialTick) - 180f);
	}

	/** The world position of a model-space point; {@code point} is left as it is. */
	public Vec3d modelToWorld(Entity entity, float partialTick, Vector3f point) {
		final Vector3f v = modelToEntity(entity, partialTick, new Vector3f().load(point));

		return new Vec3d(renderX(entity, partialTick) + v.x, renderY(entity, partialTick) + v.y, renderZ(entity, partialTick) + v.z);
	}

	/** Writes the model-space point of the world position {@code (x, y, z)} into {@code dest}. */
	public Vector3f worldToModel(Entity entity, float partialTick, double x, double y, double z, Vector3f dest) {
		dest.set((float) (x - renderX(entity, partialTick)), (float) (y - renderY(entity, partialTick)), (float) (z - renderZ(entity, partialTick)));

		return entityToModel(entity, partialTick, dest);
	}

	/** Rotates about +Y by {@code degrees}, as {@code GlStateManager.rotate(degrees, 0, 1, 0)}. */
	private static Vector3f turn(Vector3f v, float degrees) {
		final double radians = Math.toRadians(degrees);
		final float c = (float) Math.cos(radians), s = (float) Math.sin(radians);

		return v.set(v.x * c + v.z * s, v.y, v.z * c - v.x * s);
	}
}
