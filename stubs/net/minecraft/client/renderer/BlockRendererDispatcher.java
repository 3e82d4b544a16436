package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.state.IBlockState;

/**
 * Stand-in for Minecraft 1.12.2's BlockRendererDispatcher (not the game): keeps each block it is asked to draw,
 * with the GL modelview matrix in force (column-major).
 */
public class BlockRendererDispatcher {
    /** The blocks drawn, oldest first, and the modelview matrix each was drawn under. */
    public final List<IBlockState> drawn = new ArrayList<>();
    public final List<float[]> modelViews = new ArrayList<>();

    /** renderBlockBrightness(state, brightness) */
    public void func_175016_a(IBlockState state, float brightness) {
        this.drawn.add(state);
        this.modelViews.add(GlStateManager.top(0).clone());
    }
}
