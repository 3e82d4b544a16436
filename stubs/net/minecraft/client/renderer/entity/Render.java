package net.minecraft.client.renderer.entity;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

/**
 * Stand-in for Minecraft 1.12.2's Render (not the game): the base of an entity type's renderer, which the game asks
 * to draw each entity of that type every frame.
 */
public abstract class Render<T extends Entity> {
    /** The game keeps the manager; nothing here reads it. */
    protected Render(RenderManager renderManager) {
    }

    /** getEntityTexture(entity) */
    @Nullable
    protected abstract ResourceLocation func_110775_a(T entity);

    /**
     * doRender(entity, x, y, z, entityYaw, partialTicks): x, y, z is the entity's render position relative to the
     * camera. The game draws the name tag here; the stand-in draws nothing.
     */
    public void func_76986_a(T entity, double x, double y, double z, float entityYaw, float partialTicks) {
    }
}
