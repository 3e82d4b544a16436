package mod.azure.azurelib.platform;

import net.minecraftforge.fml.common.Loader;

/**
 * The services of the platform AzureLib runs on: Forge 1.12.2.
 */
public final class Services {

    public static final PlatformHelper PLATFORM = Loader::isModLoaded;

    private Services() {
    }

    /** What AzureLib asks of the platform. */
    public interface PlatformHelper {

        /** Whether the mod of this id is loaded. */
        boolean isModLoaded(String modId);
    }
}
