package net.minecraft.network;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Stand-in for Minecraft 1.12.2's NetHandlerPlayServer (not the game): the server end of a client's
 * connection, with its player.
 */
public class NetHandlerPlayServer implements INetHandler {
    /** player */
    public EntityPlayerMP field_147369_b;

    /**
     * The game's constructor also takes the server and the network manager, and sets the player's
     * connection.
     */
    public NetHandlerPlayServer(EntityPlayerMP player) {
        this.field_147369_b = player;
    }
}
