package net.minecraft.block.state;

/**
 * Stand-in for Minecraft 1.12.2's IBlockState (not the game): a block state, known here only by identity.
 */
public interface IBlockState {
}
