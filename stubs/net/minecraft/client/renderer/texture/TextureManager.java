package net.minecraft.client.renderer.texture;

import net.minecraft.util.ResourceLocation;

/**
 * Stand-in for Minecraft 1.12.2's TextureManager (not the game): keeps the texture last bound.
 */
public class TextureManager {
    public ResourceLocation bound;

    /** bindTexture */
    public void func_110577_a(ResourceLocation location) {
        // This stub only records the location; the game also loads the texture and binds it.
        this.bound = location;
    }
}
