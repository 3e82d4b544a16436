package net.minecraft.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import mod.azure.azurelib.animation.AzAnimator;
import mod.azure.azurelib.animation.AzAnimatorAccessor;
import mod.azure.azurelib.hitbox.AzHitboxState;
import mod.azure.azurelib.hitbox.AzHitboxStateAccessor;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

/**
 * Stand-in for Minecraft 1.12.2's Entity (not the game): position, rotation,
 * size and look, by the SRG names AzureLib calls.
 *
 * <p>It also carries what AzureLib's mixin {@code mod.azure.azurelib.mixins.EntityMixin}
 * adds to the real Entity at load time: the {@link AzHitboxStateAccessor} and
 * {@link AzAnimatorAccessor} fields and methods. No mixin runs on a stand-in,
 * so they are written here.</p>
 */
public class Entity implements AzHitboxStateAccessor, AzAnimatorAccessor {
    private static int nextEntityId;

    /** world */
    public World field_70170_p;
    /** posX, posY, posZ */
    public double field_70165_t;
    public double field_70163_u;
    public double field_70161_v;
    /** prevPosX, prevPosY, prevPosZ */
    public double field_70169_q;
    public double field_70167_r;
    public double field_70166_s;
    /** rotationYaw, prevRotationYaw */
    public float field_70177_z;
    public float field_70126_B;
    /** rotationPitch, prevRotationPitch */
    public float field_70125_A;
    public float field_70127_C;
    /** width, height */
    public float field_70130_N = 0.6F;
    public float field_70131_O = 1.8F;
    /** isDead */
    public boolean field_70128_L;
    /** onGround */
    public boolean field_70122_E;
    /** ticksExisted */
    public int field_70173_aa;

    private int entityId = nextEntityId++;
    private final UUID uniqueId = UUID.randomUUID();

    /** Added by the mixin: the entity's hitbox state. */
    @Nullable
    private AzHitboxState azurelib$hitboxState;
    /** Added by the mixin: the entity's animator. */
    @Nullable
    private AzAnimator<?, ?> azurelib$animator;

    public Entity(World world) {
        this.field_70170_p = world;
    }

    /** getEntityId() */
    public int func_145782_y() {
        return this.entityId;
    }

    /** setEntityId(id): a client's copy takes the server's id from the spawn packet. */
    public void func_145769_d(int id) {
        this.entityId = id;
    }

    /** getUniqueID() */
    public UUID func_110124_au() {
        return this.uniqueId;
    }

    /** setPosition(x, y, z): also the previous position, as a spawn does. */
    public void func_70107_b(double x, double y, double z) {
        this.field_70165_t = this.field_70169_q = x;
        this.field_70163_u = this.field_70167_r = y;
        this.field_70161_v = this.field_70166_s = z;
    }

    /** onUpdate(): the start of a tick keeps the last position and rotation. */
    public void func_70071_h_() {
        this.field_70169_q = this.field_70165_t;
        this.field_70167_r = this.field_70163_u;
        this.field_70166_s = this.field_70161_v;
        this.field_70126_B = this.field_70177_z;
        this.field_70127_C = this.field_70125_A;
        this.field_70173_aa++;
    }

    /** getEyeHeight() */
    public float func_70047_e() {
        return this.field_70131_O * 0.85F;
    }

    /** getPositionEyes(partialTicks) */
    public Vec3d func_174824_e(float partialTicks) {
        return new Vec3d(this.field_70169_q + (this.field_70165_t - this.field_70169_q) * partialTicks,
                this.field_70167_r + (this.field_70163_u - this.field_70167_r) * partialTicks + func_70047_e(),
                this.field_70166_s + (this.field_70161_v - this.field_70166_s) * partialTicks);
    }

    /** getLook(partialTicks): the unit vector the entity looks along. */
    public Vec3d func_70676_i(float partialTicks) {
        float pitch = this.field_70127_C + (this.field_70125_A - this.field_70127_C) * partialTicks;
        float yaw = this.field_70126_B + (this.field_70177_z - this.field_70126_B) * partialTicks;
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        double horizontal = Math.cos(pitchRad);
        return new Vec3d(-Math.sin(yawRad) * horizontal, -Math.sin(pitchRad), Math.cos(yawRad) * horizontal);
    }

    /** getEntityBoundingBox(): width by height, standing on the position. */
    public AxisAlignedBB func_174813_aQ() {
        double half = this.field_70130_N / 2.0D;
        return new AxisAlignedBB(this.field_70165_t - half, this.field_70163_u, this.field_70161_v - half,
                this.field_70165_t + half, this.field_70163_u + this.field_70131_O, this.field_70161_v + half);
    }

    /** getDistanceSq(Entity) */
    public double func_70068_e(Entity other) {
        double dx = this.field_70165_t - other.field_70165_t;
        double dy = this.field_70163_u - other.field_70163_u;
        double dz = this.field_70161_v - other.field_70161_v;
        return dx * dx + dy * dy + dz * dz;
    }

    @Nullable
    @Override
    public AzHitboxState azurelib$getHitboxState() {
        return this.azurelib$hitboxState;
    }

    @Override
    public void azurelib$setHitboxState(@Nullable AzHitboxState state) {
        this.azurelib$hitboxState = state;
    }

    @Nullable
    @Override
    public AzAnimator<?, ?> azurelib$getAnimator() {
        return this.azurelib$animator;
    }

    @Override
    public void azurelib$setAnimator(@Nullable AzAnimator<?, ?> animator) {
        this.azurelib$animator = animator;
    }
}
