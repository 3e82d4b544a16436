package net.minecraft.world;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.entity.Entity;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;

/**
 * Stand-in for Minecraft 1.12.2's World (not the game): a side (client or
 * server), a clock, and a set of solid unit blocks that {@link #func_147447_a}
 * traces rays through.
 */
public class World {
    /** isRemote: true on a client world. */
    public final boolean field_72995_K;
    private long totalWorldTime;
    private final Set<Long> solidBlocks = new HashSet<>();
    private final Map<Integer, Entity> entities = new HashMap<>();

    public World(boolean isRemote) {
        this.field_72995_K = isRemote;
    }

    /** getTotalWorldTime() */
    public long func_82737_E() {
        return this.totalWorldTime;
    }

    /** spawnEntity(entity): the world holds it by its id. */
    public boolean func_72838_d(Entity entity) {
        this.entities.put(entity.func_145782_y(), entity);
        return true;
    }

    /** getEntityByID(id), or null. */
    public Entity func_73045_a(int id) {
        return this.entities.get(id);
    }

    /** Advances the clock, as the game's tick does. */
    public void tick() {
        this.totalWorldTime++;
    }

    /** Makes the unit block at (x, y, z) solid. */
    public void setSolid(int x, int y, int z) {
        this.solidBlocks.add(key(x, y, z));
    }

    private boolean isSolid(int x, int y, int z) {
        return this.solidBlocks.contains(key(x, y, z));
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x1FFFFFL) << 42 | ((long) y & 0x1FFFFFL) << 21 | (long) z & 0x1FFFFFL;
    }

    /**
     * rayTraceBlocks(start, end, stopOnLiquid, ignoreBlockWithoutBoundingBox, returnLastUncollidableBlock):
     * the first solid block face the segment enters, or null when it enters none.
     */
    public RayTraceResult func_147447_a(Vec3d start, Vec3d end, boolean stopOnLiquid, boolean ignoreBlockWithoutBoundingBox, boolean returnLastUncollidableBlock) {
        double dx = end.field_72450_a - start.field_72450_a;
        double dy = end.field_72448_b - start.field_72448_b;
        double dz = end.field_72449_c - start.field_72449_c;
        int x = floor(start.field_72450_a);
        int y = floor(start.field_72448_b);
        int z = floor(start.field_72449_c);
        if (isSolid(x, y, z)) {
            return new RayTraceResult(RayTraceResult.Type.BLOCK, start);
        }
        // Walk the unit cells the segment crosses, in order (Amanatides and Woo).
        int stepX = dx > 0 ? 1 : -1;
        int stepY = dy > 0 ? 1 : -1;
        int stepZ = dz > 0 ? 1 : -1;
        double tMaxX = boundary(start.field_72450_a, dx, x);
        double tMaxY = boundary(start.field_72448_b, dy, y);
        double tMaxZ = boundary(start.field_72449_c, dz, z);
        double tDeltaX = dx == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0D / dx);
        double tDeltaY = dy == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0D / dy);
        double tDeltaZ = dz == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0D / dz);
        while (true) {
            double t;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX;
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY;
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                t = tMaxZ;
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
            if (t > 1.0D) {
                return null;
            }
            if (isSolid(x, y, z)) {
                return new RayTraceResult(RayTraceResult.Type.BLOCK, new Vec3d(start.field_72450_a + dx * t, start.field_72448_b + dy * t, start.field_72449_c + dz * t));
            }
        }
    }

    private static int floor(double value) {
        return (int) Math.floor(value);
    }

    private static double boundary(double start, double delta, int cell) {
        if (delta == 0) {
            return Double.POSITIVE_INFINITY;
        }
        return ((delta > 0 ? cell + 1 : cell) - start) / delta;
    }
}
