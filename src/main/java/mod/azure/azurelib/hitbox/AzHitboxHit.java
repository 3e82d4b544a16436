/*
 * Immutable record of one struck box, built by AzHitboxDamageTracker from a consumed claim and
 * returned by AzHitboxes.raycast; holders receive it in their hit, damage and interact hooks, and
 * name and hasTag read from the box definition.
 */
package mod.azure.azurelib.hitbox;

import net.minecraft.entity.Entity;
import net.minecraft.util.math.Vec3d;

/**
 * One hitbox that was struck.
 */
public final class AzHitboxHit {

    private final Entity entity;

    private final AzHitbox hitbox;

    /**
     * Same index as the box's slot in AzHitboxState and its bit in the enabled mask.
     */
    private final int index;

    /**
     * Zero-size box at the claim's location when the tracker resolves a hit without a live pose.
     */
    private final AzOrientedBox box;

    private final Vec3d location;

    public AzHitboxHit(Entity entity, AzHitbox hitbox, int index, AzOrientedBox box, Vec3d location) {

        this.entity = entity;
        this.hitbox = hitbox;
        this.index = index;
        this.box = box;
        this.location = location;
    }

    /** The entity whose model was struck. */
    public Entity entity() {

        return this.entity;
    }

    public AzHitbox hitbox() {

        return this.hitbox;
    }

    /** Index into {@link AzHitboxSet#get(int)}. */
    public int index() {

        return this.index;
    }

    public AzOrientedBox box() {

        return this.box;
    }

    /** World-space point that was struck. */
    public Vec3d location() {

        return this.location;
    }

    public String name() {

        return this.hitbox.name();
    }

    public boolean hasTag(String tag) {

        return this.hitbox.hasTag(tag);
    }
}
