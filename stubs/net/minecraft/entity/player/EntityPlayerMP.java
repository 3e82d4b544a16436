package net.minecraft.entity.player;

import net.minecraft.world.World;

/**
 * Stand-in for Minecraft 1.12.2's EntityPlayerMP (not the game): the server's player.
 */
public class EntityPlayerMP extends EntityPlayer {
    /**
     * The game's constructor also takes the server, the profile and the interaction manager.
     */
    public EntityPlayerMP(World world) {
        super(world);
    }
}
