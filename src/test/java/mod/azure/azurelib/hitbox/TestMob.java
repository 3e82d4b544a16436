/*
 * Provides a living hitbox holder with four boxes and a fixed local pose for the hitbox tests.
 * live() builds a mob and fills its own state through pose(), which writes one POSE row per box
 * and then commits. The holder hooks read fields that tests change: set picks the boxes, disabled
 * switches boxes off by name, result answers every interaction, and damaged logs each damage call.
 */
package mod.azure.azurelib.hitbox;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.world.World;

/** The tests' holder: head (x2), body, handle (INTERACT) and an anchor tip above the head. */
class TestMob extends EntityLivingBase implements AzHitboxHolder {

    /**
     * Boxes are added as head, body, handle, tip, and pose() writes POSE rows by box index, so the
     * rows must follow this order.
     */
    static final AzHitboxSet SET = AzHitboxSet.builder().add("head", h -> h.damageMultiplier(2)).add("body")
            .add("handle", "body", h -> h.role(AzHitboxRole.INTERACT))
            .add(AzHitbox.builder("tip", "head").anchor().anchorAtPivot().offset(0, 8, 0).size(1).build()).build();

    /** Local poses: center, half-extents, quaternion. */
    static final float[] POSE = {0, 1.6F, 0, .25F, .25F, .25F, 0, 0, 0, 1, 0, 1, 0, .3F, .4F, .2F, 0, 0, 0, 1,
            0, 1, -.35F, .1F, .1F, .1F, 0, 0, 0, 1, 0, 3, 0, .03F, .03F, .03F, 0, 0, 0, 1};

    /**
     * getHitboxSet returns this field, so a test can give one mob a set other than SET.
     */
    AzHitboxSet set = SET;

    final Set<String> disabled = new HashSet<>();

    /**
     * Each entry is the box name joined to the amount, e.g. a hit on "head" for 4.0 is recorded as
     * "head4.0".
     */
    final List<String> damaged = new ArrayList<>();

    EnumActionResult result = EnumActionResult.SUCCESS;

    TestMob(World world) {
        super(world);
        world.func_72838_d(this);
    }

    /** A mob whose own state holds POSE, live. */
    static TestMob live(World world) {
        TestMob mob = new TestMob(world);
        pose(AzHitboxes.getOrCreateState(mob), mob);
        return mob;
    }

    /** Writes POSE into the state and commits it, as a client's capture does. */
    static AzHitboxState pose(AzHitboxState s, Entity entity) {
        // Row i starts at i * FLOATS_PER_BOX: center, half-extents, then a quaternion with w last,
        // so (0, 0, 0, 1) is no rotation.
        for (int i = 0, o = 0; i < s.size(); i++, o += AzHitboxState.FLOATS_PER_BOX) {
            s.setBox(i, POSE[o], POSE[o + 1], POSE[o + 2], POSE[o + 3], POSE[o + 4], POSE[o + 5], POSE[o + 6], POSE[o + 7], POSE[o + 8], POSE[o + 9]);
        }
        // The commit comes after the loop, so every box is written before the state is committed.
        s.commit(entity, entity.field_70170_p.func_82737_E(), 0);
        return s;
    }

    /** A player at (0, y, z), looking along +Z. */
    static <P extends EntityPlayer> P at(P player, double y, double z) {
        player.func_70107_b(0, y, z);
        return player;
    }

    static EntityPlayerMP player(World world, double z) {
        return at(new EntityPlayerMP(world), 0, z);
    }

    @Override
    public AzHitboxSet getHitboxSet() {
        return this.set;
    }

    @Override
    public void onHitboxDamaged(AzHitboxHit hit, DamageSource source, float amount) {
        this.damaged.add(hit.name() + amount);
    }

    @Override
    public EnumActionResult onHitboxInteract(AzHitboxHit hit, EntityPlayer player, EnumHand hand) {
        return this.result;
    }

    @Override
    public boolean isHitboxEnabled(AzHitbox hitbox) {
        return !this.disabled.contains(hitbox.name());
    }
}
