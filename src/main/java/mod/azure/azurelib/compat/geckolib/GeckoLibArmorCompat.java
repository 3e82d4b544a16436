package mod.azure.azurelib.compat.geckolib;

import javax.annotation.Nullable;

import mod.azure.azurelib.platform.Services;
import mod.azure.azurelib.render.vertex.PoseStack;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;

/**
 * Entry point for all GeckoLib-specific armor compatibility.
 *
 * <p>
 * Every public method first checks {@link #isLoaded()}. Only when GeckoLib is confirmed to be present do we delegate
 * to {@link GeckoLibArmorBridge}, which contains the actual GeckoLib class references. This two-step gate ensures the
 * Java verifier never attempts to resolve GeckoLib types unless those classes are actually on the classpath.
 */
public final class GeckoLibArmorCompat {

    /**
     * Id passed to the platform's mod-loaded check.
     */
    public static final String MOD_ID = "geckolib3";

    /**
     * Cached result of the GeckoLib detection check. Populated on the first call to
     * {@link #isLoaded()}.
     */
    private static Boolean isLoaded;

    private GeckoLibArmorCompat() {
    }

    /**
     * Returns {@code true} if GeckoLib is currently loaded.
     */
    public static boolean isLoaded() {
        // The boxed Boolean stays null until the first call. After that the platform is not asked
        // again, so the answer is fixed for the rest of the run.
        if (isLoaded == null) {
            isLoaded = Services.PLATFORM.isModLoaded(MOD_ID);
        }
        return isLoaded;
    }

    /**
     * Returns the {@code GeoArmorRenderer} for the given armor item and slot, or {@code null} if GeckoLib is not
     * present or the provider did not supply one.
     * <p>
     * This is the <em>only</em> entry point you need from the calling mod (besides {@link #renderArmorPiece}).
     *
     * @param entity       the entity wearing the armor
     * @param stack        the armor item stack
     * @param slot         the equipment slot (HEAD / CHEST / LEGS / FEET)
     * @param defaultModel the vanilla fallback model
     * @return the GeckoLib armor renderer, or {@code null}
     */
    @Nullable
    public static ModelBiped getArmorModel(EntityLivingBase entity, ItemStack stack, EntityEquipmentSlot slot,
            ModelBiped defaultModel) {
        // Returning here keeps GeckoLibArmorBridge, and with it the GeckoLib types, from being
        // loaded when the mod is absent.
        if (!isLoaded()) return null;
        return GeckoLibArmorBridge.getArmorModel(entity, stack, slot, defaultModel);
    }

    /**
     * Renders a single GeckoLib armor piece corresponding to the given vanilla body part.
     * <p>
     * Call this while rendering each vanilla body part of the armor model.
     * <p>
     * When GeckoLib is <em>not</em> loaded this is a no-op, thanks to the {@link #isLoaded()} gate.
     *
     * @param geoArmorModel the result of
     *                      {@link #getArmorModel(EntityLivingBase, ItemStack, EntityEquipmentSlot, ModelBiped)}
     * @param slot          the vanilla equipment slot (determines which group of bones to show)
     * @param modelPart     the vanilla {@link net.minecraft.client.model.ModelRenderer} currently being rendered
     * @param poseStack     the current pose stack
     * @param packedLight   the light packed as {@code (skyLight << 16) | blockLight}
     * @param ageInTicks    the model's age in ticks (used by GeckoLib's renderer)
     */
    public static void renderArmorPiece(ModelBiped geoArmorModel, EntityEquipmentSlot slot,
            ModelRenderer modelPart, PoseStack poseStack, int packedLight, float ageInTicks) {
        // This is the same gate as in getArmorModel. Without it, calling the bridge would load
        // GeckoLib classes even when the mod is absent.
        if (!isLoaded()) return;
        GeckoLibArmorBridge.renderArmorPiece(geoArmorModel, slot, modelPart, poseStack, packedLight, ageInTicks);
    }
}
