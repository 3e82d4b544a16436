/*
 * Carries a client's hitbox pose report for one entity to the server: an entity id, reference yaw,
 * active flags and float data. toBytes and fromBytes move those fields in a fixed order, and the
 * Handler resolves the entity and passes the report to AzHitboxSync.acceptReport on the server's
 * world thread.
 */
package mod.azure.azurelib.network.packet;

import io.netty.buffer.ByteBuf;
import mod.azure.azurelib.hitbox.AzHitboxSync;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * A client's report of an entity's hitbox pose, as {@link AzHitboxSync#buildReport} packs it.
 */
public final class AzHitboxPosePacket implements IMessage {

    private int entityId;

    private float referenceYaw;

    private boolean[] active;

    private float[] data;

    /** For the channel, which reads the fields back with {@link #fromBytes}. */
    public AzHitboxPosePacket() {
    }

    public AzHitboxPosePacket(int entityId, float referenceYaw, boolean[] active, float[] data) {
        this.entityId = entityId;
        this.referenceYaw = referenceYaw;
        this.active = active;
        this.data = data;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // Field order here must match fromBytes exactly; the active count goes out in one byte and
        // the data count in two, so at most 255 flags and 65535 floats round-trip.
        buf.writeInt(this.entityId);
        buf.writeFloat(this.referenceYaw);
        buf.writeByte(this.active.length);
        for (boolean a : this.active) buf.writeBoolean(a);
        buf.writeShort(this.data.length);
        for (float f : this.data) buf.writeFloat(f);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.entityId = buf.readInt();
        this.referenceYaw = buf.readFloat();
        this.active = new boolean[buf.readUnsignedByte()];
        for (int i = 0; i < this.active.length; i++) this.active[i] = buf.readBoolean();
        // Counts are read unsigned, so a full-length array reads back as 255 or 65535 and not as a
        // negative size.
        this.data = new float[buf.readUnsignedShort()];
        for (int i = 0; i < this.data.length; i++) this.data[i] = buf.readFloat();
    }

    /**
     * On the server: hands the report, with the player who sent it, to {@link AzHitboxSync#acceptReport}
     * on the server thread.
     */
    public static final class Handler implements IMessageHandler<AzHitboxPosePacket, IMessage> {

        @Override
        public IMessage onMessage(AzHitboxPosePacket message, MessageContext ctx) {
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            // The message arrives on the network thread, so the world lookup is scheduled onto the
            // world thread; an id with no entity drops the report.
            FMLCommonHandler.instance().getWorldThread(ctx.netHandler).func_152344_a(() -> {
                Entity entity = player.field_70170_p.func_73045_a(message.entityId);
                if (entity != null) {
                    AzHitboxSync.acceptReport(player, entity, message.referenceYaw, message.active, message.data);
                }
            });
            // No reply packet is sent.
            return null;
        }
    }
}
