package mod.azure.azurelib;

import mod.azure.azurelib.hitbox.AzHitboxEvents;
import mod.azure.azurelib.network.packet.AzHitboxPosePacket;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import net.minecraftforge.fml.relauncher.Side;

/**
 * AzureLib's start, loaded by Forge: registers the hitbox events and the hitbox report packet.
 */
@Mod(modid = AzureLib.MOD_ID, name = "AzureLib")
public final class AzureLib {

    public static final String MOD_ID = "azurelib";

    /** The mod's channel; clients send their {@link AzHitboxPosePacket} reports on it. */
    public static final SimpleNetworkWrapper NETWORK = NetworkRegistry.INSTANCE.newSimpleChannel(MOD_ID);

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        MinecraftForge.EVENT_BUS.register(AzHitboxEvents.class);
        NETWORK.registerMessage(AzHitboxPosePacket.Handler.class, AzHitboxPosePacket.class, 0, Side.SERVER);
    }
}
