package mod.azure.azurelib.render.armor;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.item.Item;

/**
 * The armor renderers mods register for their items; an item without one is drawn the vanilla way.
 */
public final class AzArmorRendererRegistry {
	private static final Map<Item, AzArmorRenderer> RENDERERS = new HashMap<>();

	private AzArmorRendererRegistry() {}

	public static void register(Item item, AzArmorRenderer renderer) {
		RENDERERS.put(item, renderer);
	}

	@Nullable
	public static AzArmorRenderer getOrNull(Item item) {
		return RENDERERS.get(item);
	}
}
