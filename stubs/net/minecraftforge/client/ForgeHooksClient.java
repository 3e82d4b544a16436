package net.minecraftforge.client;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;

/**
 * Stand-in for Forge 1.12.2's ForgeHooksClient (not Forge): the armor hooks, which ask the worn item and fall back
 * to the default.
 */
public class ForgeHooksClient {
    public static ModelBiped getArmorModel(EntityLivingBase entity, ItemStack stack, EntityEquipmentSlot slot, ModelBiped defaultModel) {
        ModelBiped model = stack.func_77973_b().getArmorModel(entity, stack, slot, defaultModel);
        return model == null ? defaultModel : model;
    }

    public static String getArmorTexture(Entity entity, ItemStack stack, String defaultTexture, EntityEquipmentSlot slot, String type) {
        String texture = stack.func_77973_b().getArmorTexture(stack, entity, slot, type);
        return texture == null ? defaultTexture : texture;
    }
}
