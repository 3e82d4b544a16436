package net.minecraft.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Stand-in for Minecraft 1.12.2's EntityLivingBase (not the game): body and
 * head yaw, health and the hurt flow, by the SRG names AzureLib calls.
 */
public class EntityLivingBase extends Entity {
    /** renderYawOffset, prevRenderYawOffset: the body's yaw. */
    public float field_70761_aq;
    public float field_70760_ar;
    /** rotationYawHead, prevRotationYawHead */
    public float field_70759_as;
    public float field_70758_at;

    /** The health, 20 as the game's default maximum. */
    private float health = 20.0F;
    private final Map<EntityEquipmentSlot, ItemStack> equipment = new EnumMap<>(EntityEquipmentSlot.class);

    public EntityLivingBase(World world) {
        super(world);
    }

    /** getItemStackFromSlot(slot): the empty stack when nothing is worn there. */
    public ItemStack func_184582_a(EntityEquipmentSlot slot) {
        return this.equipment.getOrDefault(slot, ItemStack.field_190927_a);
    }

    /** setItemStackToSlot(slot, stack) */
    public void func_184201_a(EntityEquipmentSlot slot, ItemStack stack) {
        this.equipment.put(slot, stack);
    }

    /** getHealth() */
    public float func_110143_aJ() {
        return this.health;
    }

    /**
     * attackEntityFrom(source, amount): on the server, Forge's LivingHurtEvent (cancelled: no damage),
     * then its LivingDamageEvent (cancelled: none taken), then the amount off the health.
     */
    public boolean func_70097_a(DamageSource source, float amount) {
        if (this.field_70170_p.field_72995_K) {
            return false;
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        amount = MinecraftForge.EVENT_BUS.post(hurt) ? 0.0F : hurt.getAmount();
        if (amount <= 0.0F) {
            return true;
        }
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        amount = MinecraftForge.EVENT_BUS.post(damage) ? 0.0F : damage.getAmount();
        this.health = Math.max(0.0F, this.health - amount);
        return true;
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        this.field_70760_ar = this.field_70761_aq;
        this.field_70758_at = this.field_70759_as;
    }
}
