package net.minecraft.item;

/**
 * Stand-in for Minecraft 1.12.2's ItemStack (not the game): an item, a count and whether it is enchanted.
 */
public class ItemStack {
    /** EMPTY */
    public static final ItemStack field_190927_a = new ItemStack(null, 0);

    private final Item item;
    private final int count;
    /** Stand-in only: whether the stack shows the enchantment glint. */
    public boolean enchanted;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** isEmpty() */
    public boolean func_190926_b() {
        return this.item == null || this.count <= 0;
    }

    /** getItem() */
    public Item func_77973_b() {
        return this.item;
    }

    /** hasEffect() */
    public boolean func_77962_s() {
        return this.enchanted;
    }
}
