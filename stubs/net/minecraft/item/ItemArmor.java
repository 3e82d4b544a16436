package net.minecraft.item;

import net.minecraft.inventory.EntityEquipmentSlot;

/**
 * Stand-in for Minecraft 1.12.2's ItemArmor (not the game): an armor piece of a material for one slot; leather is
 * dyeable, with Forge's overlay check.
 */
public class ItemArmor extends Item {
    /** The default leather colour. */
    private static final int LEATHER_COLOR = 0xA06540;

    /** armorType: the slot it is worn in. */
    public final EntityEquipmentSlot field_77881_a;
    private final ArmorMaterial material;
    /** Stand-in only: the dye colour of this item's stacks (the game keeps it per stack); leather only. */
    public int color = LEATHER_COLOR;

    public ItemArmor(ArmorMaterial material, int renderIndex, EntityEquipmentSlot slot) {
        this.material = material;
        this.field_77881_a = slot;
    }

    /** getArmorMaterial() */
    public ArmorMaterial func_82812_d() {
        return this.material;
    }

    /** getColor(stack): the dye colour for leather, white (0xFFFFFF) for any other material. */
    public int func_82814_b(ItemStack stack) {
        return this.material == ArmorMaterial.LEATHER ? this.color : 0xFFFFFF;
    }

    /** Forge's hasOverlay(stack): leather, or a colour other than white. */
    public boolean hasOverlay(ItemStack stack) {
        return this.material == ArmorMaterial.LEATHER || func_82814_b(stack) != 0xFFFFFF;
    }

    /** Stand-in for ItemArmor.ArmorMaterial: a material known by its texture name. */
    public static class ArmorMaterial {
        public static final ArmorMaterial LEATHER = new ArmorMaterial("leather");
        public static final ArmorMaterial IRON = new ArmorMaterial("iron");

        private final String name;

        /** Stand-in only: a material of this texture name ({@code domain:name} for a mod's), as Forge's EnumHelper adds. */
        public ArmorMaterial(String name) {
            this.name = name;
        }

        /** getName() */
        public String func_179242_c() {
            return this.name;
        }
    }
}
