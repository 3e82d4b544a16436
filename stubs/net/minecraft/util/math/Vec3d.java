package net.minecraft.util.math;

/**
 * Stand-in for Minecraft 1.12.2's Vec3d (not the game): an immutable 3D vector
 * with the members AzureLib calls, by their SRG names.
 */
public class Vec3d {
    /** x */
    public final double field_72450_a;
    /** y */
    public final double field_72448_b;
    /** z */
    public final double field_72449_c;

    public Vec3d(double x, double y, double z) {
        this.field_72450_a = x;
        this.field_72448_b = y;
        this.field_72449_c = z;
    }

    /** add(Vec3d) */
    public Vec3d func_178787_e(Vec3d other) {
        return new Vec3d(this.field_72450_a + other.field_72450_a, this.field_72448_b + other.field_72448_b, this.field_72449_c + other.field_72449_c);
    }

    /** subtract(Vec3d) */
    public Vec3d func_178788_d(Vec3d other) {
        return new Vec3d(this.field_72450_a - other.field_72450_a, this.field_72448_b - other.field_72448_b, this.field_72449_c - other.field_72449_c);
    }

    /** scale(double) */
    public Vec3d func_186678_a(double factor) {
        return new Vec3d(this.field_72450_a * factor, this.field_72448_b * factor, this.field_72449_c * factor);
    }

    /** squareDistanceTo(Vec3d) */
    public double func_72436_e(Vec3d other) {
        double dx = other.field_72450_a - this.field_72450_a;
        double dy = other.field_72448_b - this.field_72448_b;
        double dz = other.field_72449_c - this.field_72449_c;
        return dx * dx + dy * dy + dz * dz;
    }
}
