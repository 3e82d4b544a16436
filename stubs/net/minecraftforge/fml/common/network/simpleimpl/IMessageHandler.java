package net.minecraftforge.fml.common.network.simpleimpl;

/**
 * Stand-in for Forge 1.12.2's IMessageHandler (not Forge): handles a received message; a non-null
 * reply would be sent back.
 */
public interface IMessageHandler<REQ extends IMessage, REPLY extends IMessage> {
    REPLY onMessage(REQ message, MessageContext ctx);
}
