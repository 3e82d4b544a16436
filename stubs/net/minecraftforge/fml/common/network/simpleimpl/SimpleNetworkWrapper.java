package net.minecraftforge.fml.common.network.simpleimpl;

import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraftforge.fml.relauncher.Side;

/**
 * Stand-in for Forge 1.12.2's SimpleNetworkWrapper (not Forge): a mod's channel with one client.
 * A message the client sends is written to bytes behind its discriminator, read back into a new
 * instance of the type registered for it, and handed to the server handler registered for it with
 * the server end of the client's connection.
 */
public class SimpleNetworkWrapper {
    private final Map<Class<?>, Integer> discriminators = new HashMap<>();
    private final Map<Integer, Class<? extends IMessage>> types = new HashMap<>();
    private final Map<Integer, IMessageHandler<IMessage, ?>> serverHandlers = new HashMap<>();
    /** Stand-in only: the server end of the client's connection, whose player sends. */
    public NetHandlerPlayServer serverConnection;

    public SimpleNetworkWrapper(String channelName) {
    }

    @SuppressWarnings("unchecked")
    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(Class<? extends IMessageHandler<REQ, REPLY>> handler, Class<REQ> type, int discriminator, Side side) {
        this.discriminators.put(type, discriminator);
        this.types.put(discriminator, type);
        if (side == Side.SERVER) {
            this.serverHandlers.put(discriminator, (IMessageHandler<IMessage, ?>) create(handler));
        }
    }

    public void sendToServer(IMessage message) {
        ByteBuf buf = Unpooled.buffer();
        buf.writeByte(this.discriminators.get(message.getClass()));
        message.toBytes(buf);
        int discriminator = buf.readUnsignedByte();
        IMessage received = create(this.types.get(discriminator));
        received.fromBytes(buf);
        IMessageHandler<IMessage, ?> handler = this.serverHandlers.get(discriminator);
        if (handler != null) {
            handler.onMessage(received, new MessageContext(this.serverConnection));
        }
    }

    private static <T> T create(Class<T> type) {
        try {
            return type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
