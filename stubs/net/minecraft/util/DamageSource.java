package net.minecraft.util;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

/**
 * Stand-in for Minecraft 1.12.2's DamageSource (not the game): the entity that struck directly and
 * the one that caused it, made by the game's factories for a player's blow and a thrown projectile.
 */
public class DamageSource {
    @Nullable
    private final Entity immediate;
    @Nullable
    private final Entity trueSource;

    private DamageSource(@Nullable Entity immediate, @Nullable Entity trueSource) {
        this.immediate = immediate;
        this.trueSource = trueSource;
    }

    /** causePlayerDamage(player) */
    public static DamageSource func_76365_a(EntityPlayer player) {
        return new DamageSource(player, player);
    }

    /** causeThrownDamage(projectile, thrower) */
    public static DamageSource func_76356_a(Entity projectile, @Nullable Entity thrower) {
        return new DamageSource(projectile, thrower);
    }

    /** getImmediateSource() */
    @Nullable
    public Entity func_76364_f() {
        return this.immediate;
    }

    /** getTrueSource() */
    @Nullable
    public Entity func_76346_g() {
        return this.trueSource;
    }
}
