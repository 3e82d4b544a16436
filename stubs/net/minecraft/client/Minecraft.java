package net.minecraft.client;

import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.renderer.BlockRendererDispatcher;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.renderer.RenderItem;
import net.minecraft.client.renderer.texture.TextureManager;

/**
 * Stand-in for Minecraft 1.12.2's Minecraft client (not the game): the one client with its player,
 * its renderers and its texture manager, by the SRG names AzureLib calls.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** player: the client's player, null until one joins a world. */
    public EntityPlayerSP field_71439_g;
    /** entityRenderer */
    public final EntityRenderer field_71460_t = new EntityRenderer();
    /** Stand-in only: the partial tick of the frame being drawn. */
    public float renderPartialTicks;
    private final TextureManager textureManager = new TextureManager();
    private final RenderItem renderItem = new RenderItem();
    private final BlockRendererDispatcher blockRenderer = new BlockRendererDispatcher();

    /** getMinecraft() */
    public static Minecraft func_71410_x() {
        return INSTANCE;
    }

    /** getTextureManager() */
    public TextureManager func_110434_K() {
        return this.textureManager;
    }

    /** getRenderItem() */
    public RenderItem func_175599_af() {
        return this.renderItem;
    }

    /** getBlockRendererDispatcher() */
    public BlockRendererDispatcher func_175602_ab() {
        return this.blockRenderer;
    }

    /** getRenderPartialTicks() */
    public float func_184121_ak() {
        return this.renderPartialTicks;
    }
}
