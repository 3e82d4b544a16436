package net.minecraftforge.fml.common.network.simpleimpl;

import io.netty.buffer.ByteBuf;

/**
 * Stand-in for Forge 1.12.2's IMessage (not Forge): a message that writes itself to bytes and reads
 * itself back.
 */
public interface IMessage {
    void fromBytes(ByteBuf buf);

    void toBytes(ByteBuf buf);
}
