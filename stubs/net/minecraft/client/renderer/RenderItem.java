package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.model.ItemCameraTransforms;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;

/**
 * Stand-in for Minecraft 1.12.2's RenderItem (not the game): keeps each item it is asked to draw, with the
 * GL modelview matrix in force (column-major).
 */
public class RenderItem {
    /** What was drawn, oldest first. */
    public final List<Drawn> drawn = new ArrayList<>();

    /** renderItem(stack, entity, transform, leftHanded) */
    public void func_184392_a(ItemStack stack, EntityLivingBase entity, ItemCameraTransforms.TransformType transform, boolean leftHanded) {
        this.drawn.add(new Drawn(stack, entity, transform));
    }

    /** renderItem(stack, transform) */
    public void func_181564_a(ItemStack stack, ItemCameraTransforms.TransformType transform) {
        this.drawn.add(new Drawn(stack, null, transform));
    }

    public static final class Drawn {
        public final ItemStack stack;
        public final EntityLivingBase entity;
        public final ItemCameraTransforms.TransformType transform;
        public final float[] modelView = GlStateManager.top(0).clone();

        Drawn(ItemStack stack, EntityLivingBase entity, ItemCameraTransforms.TransformType transform) {
            this.stack = stack;
            this.entity = entity;
            this.transform = transform;
        }
    }
}
