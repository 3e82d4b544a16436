package net.minecraft.item;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.inventory.EntityEquipmentSlot;

/**
 * Stand-in for Minecraft 1.12.2's Item (not the game): an item type, known by identity, with Forge's armor hooks.
 */
public class Item {
    /** Forge's getArmorModel hook: the model to draw the worn stack with, null for the default. */
    public ModelBiped getArmorModel(EntityLivingBase entity, ItemStack stack, EntityEquipmentSlot slot, ModelBiped defaultModel) {
        return null;
    }

    /** Forge's getArmorTexture hook: the texture path of the worn stack's layer, null for the default. */
    public String getArmorTexture(ItemStack stack, Entity entity, EntityEquipmentSlot slot, String type) {
        return null;
    }
}
