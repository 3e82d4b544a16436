package net.minecraft.entity.player;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

/**
 * Stand-in for Minecraft 1.12.2's EntityPlayer (not the game): a living entity with capabilities,
 * the player's eye height and a spectator flag in place of the game type.
 */
public class EntityPlayer extends EntityLivingBase {
    /** capabilities */
    public final PlayerCapabilities field_71075_bZ = new PlayerCapabilities();
    /** Stand-in only: whether the player's game type is spectator. */
    public boolean spectator;

    public EntityPlayer(World world) {
        super(world);
    }

    /** getEyeHeight() */
    @Override
    public float func_70047_e() {
        return 1.62F;
    }

    /** isSpectator() */
    public boolean func_175149_v() {
        return this.spectator;
    }
}
