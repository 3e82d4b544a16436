package net.minecraft.util.math;

/**
 * Stand-in for Minecraft 1.12.2's RayTraceResult (not the game): what a ray
 * through the world hit, and where.
 */
public class RayTraceResult {
    public enum Type {
        BLOCK
    }

    /** typeOfHit */
    public RayTraceResult.Type field_72313_a;
    /** hitVec */
    public Vec3d field_72307_f;

    public RayTraceResult(RayTraceResult.Type type, Vec3d hitVec) {
        this.field_72313_a = type;
        this.field_72307_f = hitVec;
    }
}
