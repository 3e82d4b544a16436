package net.minecraft.entity.player;

/**
 * Stand-in for Minecraft 1.12.2's PlayerCapabilities (not the game): the game mode flags AzureLib reads.
 */
public class PlayerCapabilities {
    /** isCreativeMode */
    public boolean field_75098_d;
}
