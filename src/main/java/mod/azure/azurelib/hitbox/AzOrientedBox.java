package mod.azure.azurelib.hitbox;

import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;

/**
 * An immutable box in world space: a center, half-extents and three unit axes.
 */
public final class AzOrientedBox {

    private final double[] c;

    /** Half-extents along the axes. */
    private final double[] h;

    /** The axes, three doubles each: X, Y, Z. */
    private final double[] u;

    private AzOrientedBox(double[] c, double[] h, double[] u) {
        this.c = c;
        this.h = h;
        this.u = u;
    }

    /**
     * A box from its center, half-extents and rotation quaternion. The quaternion is normalised; a
     * zero one means no rotation.
     */
    public static AzOrientedBox of(double cx, double cy, double cz, double hx, double hy, double hz, double qx, double qy, double qz, double qw) {
        double n = Math.sqrt(qx * qx + qy * qy + qz * qz + qw * qw);
        if (n == 0.0) {
            qw = n = 1.0;
        }
        double x = qx / n, y = qy / n, z = qz / n, w = qw / n;
        return new AzOrientedBox(new double[] {cx, cy, cz}, new double[] {hx, hy, hz}, new double[] {
            1 - 2 * (y * y + z * z), 2 * (x * y + z * w), 2 * (x * z - y * w),
            2 * (x * y - z * w), 1 - 2 * (x * x + z * z), 2 * (y * z + x * w),
            2 * (x * z + y * w), 2 * (y * z - x * w), 1 - 2 * (x * x + y * y)});
    }

    /** The same box as {@code box}, unrotated. */
    public static AzOrientedBox of(AxisAlignedBB box) {
        return of((box.field_72340_a + box.field_72336_d) * 0.5, (box.field_72338_b + box.field_72337_e) * 0.5, (box.field_72339_c + box.field_72334_f) * 0.5,
            (box.field_72336_d - box.field_72340_a) * 0.5, (box.field_72337_e - box.field_72338_b) * 0.5, (box.field_72334_f - box.field_72339_c) * 0.5, 0, 0, 0, 1);
    }

    public Vec3d center() {
        return new Vec3d(this.c[0], this.c[1], this.c[2]);
    }

    public double centerX() {
        return this.c[0];
    }

    public double centerY() {
        return this.c[1];
    }

    public double centerZ() {
        return this.c[2];
    }

    public Vec3d axisX() {
        return axis(0);
    }

    public Vec3d axisY() {
        return axis(1);
    }

    public Vec3d axisZ() {
        return axis(2);
    }

    private Vec3d axis(int k) {
        return new Vec3d(this.u[3 * k], this.u[3 * k + 1], this.u[3 * k + 2]);
    }

    /** The smallest world-aligned box that holds this one. */
    public AxisAlignedBB bounds() {
        double[] e = new double[3];
        for (int i = 0; i < 3; i++) {
            for (int k = 0; k < 3; k++) {
                e[i] += Math.abs(this.u[3 * k + i]) * this.h[k];
            }
        }
        return new AxisAlignedBB(this.c[0] - e[0], this.c[1] - e[1], this.c[2] - e[2], this.c[0] + e[0], this.c[1] + e[1], this.c[2] + e[2]);
    }

    /** This box grown by {@code d} on every side. */
    public AzOrientedBox inflate(double d) {
        return d == 0.0 ? this : new AzOrientedBox(this.c, new double[] {this.h[0] + d, this.h[1] + d, this.h[2] + d}, this.u);
    }

    /** Squared distance from {@code p} to the box; 0 inside. */
    public double distanceToSqr(Vec3d p) {
        return closestPoint(p).func_72436_e(p);
    }

    /** The point of the box nearest to {@code p} ({@code p} itself when inside). */
    public Vec3d closestPoint(Vec3d p) {
        double[] l = local(p.func_178788_d(center()));
        double[] r = this.c.clone();
        for (int k = 0; k < 3; k++) {
            double d = Math.max(-this.h[k], Math.min(this.h[k], l[k]));
            for (int i = 0; i < 3; i++) {
                r[i] += this.u[3 * k + i] * d;
            }
        }
        return new Vec3d(r[0], r[1], r[2]);
    }

    /**
     * Where the segment enters the box, as a fraction of the way from {@code from} to {@code to} in
     * [0, 1], or -1 on a miss. A segment starting inside counts as a hit at 0 only if {@code hitIfInside}.
     */
    public double clipFraction(Vec3d from, Vec3d to, boolean hitIfInside) {
        double[] o = local(from.func_178788_d(center()));
        double[] d = local(to.func_178788_d(from));
        double near = Double.NEGATIVE_INFINITY, far = Double.POSITIVE_INFINITY;
        for (int k = 0; k < 3; k++) {
            if (d[k] == 0.0) {
                if (Math.abs(o[k]) > this.h[k]) return -1.0;
                continue;
            }
            double t1 = (-this.h[k] - o[k]) / d[k], t2 = (this.h[k] - o[k]) / d[k];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
        }
        if (near > far || far < 0.0 || near > 1.0) return -1.0;
        return near >= 0.0 ? near : hitIfInside ? 0.0 : -1.0;
    }

    /** Whether the two boxes overlap (separating axis test). */
    public boolean intersects(AzOrientedBox other) {
        double[][] r = new double[3][3], a = new double[3][3];
        double[] t = local(other.center().func_178788_d(center()));
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 3; k++) {
                    r[i][j] += this.u[3 * i + k] * other.u[3 * j + k];
                }
                a[i][j] = Math.abs(r[i][j]) + 1e-9;
            }
        }
        for (int i = 0; i < 3; i++) {
            if (Math.abs(t[i]) > this.h[i] + other.h[0] * a[i][0] + other.h[1] * a[i][1] + other.h[2] * a[i][2]) return false;
            if (Math.abs(t[0] * r[0][i] + t[1] * r[1][i] + t[2] * r[2][i]) > other.h[i] + this.h[0] * a[0][i] + this.h[1] * a[1][i] + this.h[2] * a[2][i]) return false;
        }
        for (int i = 0; i < 3; i++) {
            int i1 = (i + 1) % 3, i2 = (i + 2) % 3;
            for (int j = 0; j < 3; j++) {
                int j1 = (j + 1) % 3, j2 = (j + 2) % 3;
                double ra = this.h[i1] * a[i2][j] + this.h[i2] * a[i1][j];
                double rb = other.h[j1] * a[i][j2] + other.h[j2] * a[i][j1];
                if (Math.abs(t[i2] * r[i1][j] - t[i1] * r[i2][j]) > ra + rb) return false;
            }
        }
        return true;
    }

    /** {@code v} in the box's axes. */
    private double[] local(Vec3d v) {
        double[] l = new double[3];
        for (int k = 0; k < 3; k++) {
            l[k] = this.u[3 * k] * v.field_72450_a + this.u[3 * k + 1] * v.field_72448_b + this.u[3 * k + 2] * v.field_72449_c;
        }
        return l;
    }
}
