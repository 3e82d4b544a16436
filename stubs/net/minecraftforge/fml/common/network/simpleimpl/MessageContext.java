package net.minecraftforge.fml.common.network.simpleimpl;

import net.minecraft.network.INetHandler;
import net.minecraft.network.NetHandlerPlayServer;

/**
 * Stand-in for Forge 1.12.2's MessageContext (not Forge): the connection a message came in on.
 */
public class MessageContext {
    public final INetHandler netHandler;

    /**
     * Forge's constructor also takes the Side and keeps it.
     */
    public MessageContext(INetHandler netHandler) {
        this.netHandler = netHandler;
    }

    public NetHandlerPlayServer getServerHandler() {
        return (NetHandlerPlayServer) this.netHandler;
    }
}
