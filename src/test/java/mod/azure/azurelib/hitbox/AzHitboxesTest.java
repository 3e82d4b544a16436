/*
 * Runs the hitbox system as Forge would: AzureLib is loaded once through Loader, and this class's
 * static handler goes on the event bus. A client AzHitboxState is filled by a render or by
 * TestMob.pose, and AzHitboxSync builds a report from it. AzureLib.NETWORK delivers the report to
 * the server, where acceptReport makes it the live pose until poseTimeoutTicks pass. AzHitboxes
 * queries read that pose turned by the body yaw, and AzHitboxDamageTracker claims tie a following
 * hit to one box. The static cancelled field is shared with the handler.
 */
package mod.azure.azurelib.hitbox;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mod.azure.azurelib.AzureLib;
import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.render.entity.AzEntityRenderer;
import mod.azure.azurelib.render.entity.RenderRig;
import mod.azure.azurelib.socket.AzBoneSocket;
import mod.azure.azurelib.socket.AzBoneSockets;
import mod.azure.azurelib.util.math.Vec3;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/** Hitboxes through AzureLib's start, as Forge loads it. */
public class AzHitboxesTest {

    /** A ray from above, down through the head and then the body. */
    static final Vec3d FROM = new Vec3d(0, 2.5, -1), TO = new Vec3d(0, 0.5, 1);

    /**
     * The entity whose hurt events the handler cancels, set by the melee test.
     */
    static Entity cancelled;

    final World server = new World(false);

    /**
     * The attacker and report sender; its -2 counts in the reach and distance rules of
     * acceptReportDropRules.
     */
    final EntityPlayerMP player = TestMob.player(this.server, -2);

    @BeforeAll
    static void start() throws ReflectiveOperationException {
        // Loads AzureLib once, before any test of the class.
        Loader.load(AzureLib.class);
        MinecraftForge.EVENT_BUS.register(AzHitboxesTest.class);
    }

    @SubscribeEvent
    public static void cancel(LivingHurtEvent event) {
        if (event.getEntityLiving() == cancelled) event.setCanceled(true);
    }

    @Test
    void definitions() {
        AzHitboxSet.Builder full = AzHitboxSet.builder();
        // The builder is filled to MAX_HITBOXES, so one more is refused with an
        // IllegalStateException.
        for (int i = 0; i < AzHitboxSet.MAX_HITBOXES; i++) full.add("b" + i);
        assertThrows(IllegalStateException.class, () -> full.add("x"));
        // A repeated name is refused.
        assertThrows(IllegalArgumentException.class, () -> AzHitboxSet.builder().add("a").add("a", "b", h -> h).build());
        // A report interval of 0 reports on ticks 5 and 6 alike.
        AzHitboxState every = new AzHitboxState(AzHitboxSet.builder().add("a").reportInterval(0).build());
        assertTrue(AzHitboxSync.shouldReport(every, 5) && AzHitboxSync.shouldReport(every, 6));
        // A client-only set does not report, even at tick 0.
        assertFalse(AzHitboxSync.shouldReport(new AzHitboxState(AzHitboxSet.builder().add("a").clientOnly().build()), 0));
        // Without maxReach, TestMob.SET resolves 5.4 for this player; an explicit maxReach(2) is
        // used as given.
        assertEquals(5.4, TestMob.SET.resolveMaxReach(this.player), 1e-6);
        assertEquals(2, AzHitboxSet.builder().maxReach(2).build().resolveMaxReach(this.player));
    }

    @Test
    void reportOverTheChannelGoesLiveAndAnswersQueries() {
        TestMob mob = new TestMob(this.server);
        // A client state posed from TestMob's data; it reports at tick 0 but not at tick 1.
        AzHitboxState client = TestMob.pose(new AzHitboxState(TestMob.SET), mob);
        assertTrue(AzHitboxSync.shouldReport(client, 0));
        assertFalse(AzHitboxSync.shouldReport(client, 1));
        assertFalse(AzHitboxes.hasLivePose(mob));
        // With a server connection set, the report reaches the server handler before sendToServer
        // returns, so the pose is already live.
        AzureLib.NETWORK.serverConnection = new NetHandlerPlayServer(this.player);
        AzureLib.NETWORK.sendToServer(AzHitboxSync.buildReport(mob, client));
        assertTrue(AzHitboxes.hasLivePose(mob));

        // The ray drops 2 blocks over 2 in z, so y 1.75 is at z -0.25, where it meets the head.
        AzHitboxHit hit = AzHitboxes.raycast(mob, FROM, TO).get();
        assertEquals("head", hit.name());
        assertEquals(1.75, hit.location().field_72448_b, 1e-6);
        // The filter skips head, so the ray goes on to body.
        assertEquals("body", AzHitboxes.raycast(mob, FROM, TO, h -> !h.name().equals("head")).get().name());
        // All four boxes of the set are active.
        assertEquals(4, AzHitboxes.getActiveHitboxes(mob).size());
        // Only body and handle reach into this box.
        assertEquals(Arrays.asList("body", "handle"), names(AzHitboxes.getIntersecting(mob, new AxisAlignedBB(-1, 0, -1, 1, 1.2, 1))));
        AxisAlignedBB own = mob.func_174813_aQ();
        // The culling box reaches 3.03 and covers the anchor tip, while the interaction box stops
        // at 1.85.
        assertEquals(3.03, AzHitboxes.getCullingBox(mob, own).field_72337_e, 1e-6);
        // The anchor tip is not pickable.
        assertEquals(1.85, AzHitboxes.getInteractionBox(mob, own).field_72337_e, 1e-6);

        // Turned by the body yaw: the handle swings to +X; the body's corner leaves the spot its bounds cover.
        mob.field_70761_aq = 90;
        // At yaw 90 the handle's centre moves to x 0.35.
        assertEquals(0.35, AzHitboxes.getWorldBox(mob, "handle").centerX(), 1e-6);
        mob.field_70761_aq = 45;
        // At yaw 45 the turned body box misses a point at 0.33 inside its axis-aligned bounds but
        // holds one at 0.18, so intersection uses the turned box.
        assertEquals(Collections.emptyList(), names(AzHitboxes.getIntersecting(mob, new AxisAlignedBB(.32, 1, .32, .34, 1.1, .34))));
        assertEquals(Collections.singletonList("body"), names(AzHitboxes.getIntersecting(mob, new AxisAlignedBB(.17, 1, .17, .19, 1.1, .19))));

        // poseTimeoutTicks + 1 server ticks make the pose stale.
        for (int i = 0; i <= TestMob.SET.poseTimeoutTicks(); i++) this.server.tick();
        assertFalse(AzHitboxes.hasLivePose(mob));
    }

    @Test
    void theRendererCapturesTheBoxesAndReportsThem() {
        // RenderRig's body and arm, an anchor 4 px above the arm's pivot, and a box on a bone the model lacks.
        AzBoneSocket tip = AzBoneSocket.bone("tip", "arm").offset(0, 4, 0).serverHitbox("tip").build();
        // Box order is body 0, arm 1, tip 2, leg 3; interval 1 reports on each tick.
        AzHitboxSet set = AzHitboxSet.builder().add("body").add("arm").add(tip.toAnchorHitbox()).add("leg").reportInterval(1).build();
        World client = new World(true);
        TestMob mob = rig(new TestMob(this.server), set), drawn = rig(new TestMob(client), set);
        // drawn takes mob's func_145782_y through func_145769_d, so boxes captured while drawing
        // drawn show up on mob.
        drawn.func_145769_d(mob.func_145782_y());
        AzEntityRenderer<TestMob> renderer = RenderRig.renderer();
        AzureLib.NETWORK.serverConnection = new NetHandlerPlayServer(this.player);
        // One frame captures drawn's boxes and reports them.
        RenderRig.frame(renderer, drawn);

        // Live on the server where the cubes were drawn: x 1..1.25, y 2..2.5, z 2..3 from the camera at (9, 62, -8).
        assertBounds(AzHitboxes.getWorldBox(mob, "body").bounds(), 10, 64, -6, 10.25, 64.5, -5);
        assertBounds(AzHitboxes.getWorldBox(mob, "arm").bounds(), 10, 64.5, -5.5, 10.125, 64.625, -5.25);
        // The tip is a 0.0625-block cube centred 4 px above the arm's pivot.
        assertBounds(AzHitboxes.getWorldBox(mob, "tip").bounds(), 9.96875, 64.71875, -5.28125, 10.03125, 64.78125, -5.21875);
        Vec3 live = AzBoneSockets.position(drawn, tip, 0), served = AzBoneSockets.position(mob, tip, 0);
        // The socket position from the client's capture and from the served pose agree within
        // 1e-5.
        assertArrayEquals(new double[] {live.x, live.y, live.z}, new double[] {served.x, served.y, served.z}, 1e-5);
        // Box 3, leg, has no bone in the model and stays inactive.
        assertFalse(AzHitboxes.getState(drawn).isActive(3));
        assertNull(AzHitboxes.getWorldBox(mob, "leg"));

        // A second frame in the tick: the turned arm is neither captured nor reported.
        this.server.tick();
        // Turns drawn's arm before a second frame in the same client tick.
        RenderRig.turnArm(drawn);
        RenderRig.frame(renderer, drawn);
        // drawn keeps its first capture.
        assertBounds(AzHitboxes.getWorldBox(drawn, "arm").bounds(), 10, 64.5, -5.5, 10.125, 64.625, -5.25);
        // The server has had no new report.
        assertEquals(0, AzHitboxes.getState(mob).poseTime());
        // After a client tick, the next frame captures the turned arm and reports it.
        client.tick();
        RenderRig.frame(renderer, drawn);
        // poseTime is now 1, after the one server tick.
        assertEquals(1, AzHitboxes.getState(mob).poseTime());
        AzOrientedBox arm = AzHitboxes.getWorldBox(mob, "arm");
        assertBounds(arm.bounds(), 10, 64.5, -5.25, 10.125, 64.75, -5.125);
        // Rz(90) then the body yaw 90: the arm's x axis points up.
        assertEquals(1, arm.axisX().field_72448_b, 1e-5);

        // Client only: captured for the client's own queries, and sent nowhere (there is no connection to send on).
        AzureLib.NETWORK.serverConnection = null;
        // No connection, and a client-only set with one interact box on body.
        TestMob alone = rig(new TestMob(client), AzHitboxSet.builder().add("body", h -> h.role(AzHitboxRole.INTERACT)).clientOnly().build());
        RenderRig.frame(RenderRig.renderer(), alone);
        EntityPlayer viewer = new EntityPlayer(client);
        // The viewer stands 1.62 below 64.25, the middle of the body's 64 to 64.5, in front of it
        // at z -7.5.
        viewer.func_70107_b(10.1, 64.25 - 1.62, -7.5);
        // findLookedAt works from the client's own capture.
        assertEquals("body", AzHitboxInteractions.findLookedAt(viewer, alone).name());

        // A bone scaled to nothing on an axis has no box.
        AzBone flat = new AzBone(null, "body", 0, 0, 0, 0, 0, 0) {
            @Override
            public float getScaleX() {
                return 0;
            }
        };
        TestMob hidden = rig(new TestMob(client), alone.set);
        RenderRig.frame(new AzEntityRenderer<>(null, new AzBakedModel(flat), RenderRig.TEXTURE), hidden);
        // Box 0 stays inactive.
        assertFalse(AzHitboxes.getState(hidden).isActive(0));
    }

    /** Placed as RenderRig places its mob: at (10, 64, -5), body yaw 90. */
    private static TestMob rig(TestMob mob, AzHitboxSet set) {
        mob.set = set;
        mob.func_70107_b(10, 64, -5);
        mob.field_70761_aq = mob.field_70760_ar = 90;
        return mob;
    }

    private static void assertBounds(AxisAlignedBB b, double... expected) {
        // Six values in the order the callers list them: the minimum corner, then the maximum
        // corner.
        assertArrayEquals(expected, new double[] {b.field_72340_a, b.field_72338_b, b.field_72339_c, b.field_72336_d, b.field_72337_e, b.field_72334_f}, 1e-5);
    }

    @Test
    void meleeAndProjectileClaimsSetTheDamage() {
        TestMob mob = TestMob.live(this.server), stopped = TestMob.live(this.server), shot = TestMob.live(this.server), late = TestMob.live(this.server);
        DamageSource blow = DamageSource.func_76365_a(this.player);
        // Claims box 0, head, for the player's next hit.
        AzHitboxDamageTracker.claimMelee(this.player, mob, 0);
        mob.func_70097_a(blow, 10);
        // The head turns 10 damage into 20: func_110143_aJ reads 0 and the hit is recorded as
        // "head20.0".
        assertEquals(0, mob.func_110143_aJ());
        assertEquals(Collections.singletonList("head20.0"), mob.damaged);
        assertEquals("head", AzHitboxes.getLastHit(mob).name());
        // Consumed once.
        mob.func_70097_a(blow, 10);
        // The claim is used up, so the second blow adds no record.
        assertEquals(1, mob.damaged.size());

        cancelled = stopped;
        AzHitboxDamageTracker.claimMelee(this.player, stopped, 0);
        stopped.func_70097_a(blow, 10);
        // Nothing is taken: func_110143_aJ stays 20 and no record is kept.
        assertEquals(20, stopped.func_110143_aJ());
        assertTrue(stopped.damaged.isEmpty());

        Entity arrow = new Entity(this.server);
        // Records the arrow's raycast hit, filtered to the body box.
        AzHitboxDamageTracker.recordProjectileHit(arrow, AzHitboxes.raycast(shot, new Vec3d(0, 1, -2), new Vec3d(0, 1, 2), h -> h.name().equals("body")).get());
        shot.func_70097_a(DamageSource.func_76356_a(arrow, this.player), 10);
        // Damage from a source built with the arrow is recorded on body at 10.
        assertEquals(Collections.singletonList("body10.0"), shot.damaged);

        // This claim is left to age two server ticks.
        AzHitboxDamageTracker.claimMelee(this.player, late, 0);
        this.server.tick();
        this.server.tick();
        late.func_70097_a(blow, 10);
        // The claim has lapsed, so the blow lands as a plain 10 and is not recorded.
        assertEquals(10, late.func_110143_aJ());
        assertTrue(late.damaged.isEmpty());
        // mob's last hit has lapsed too.
        assertNull(AzHitboxes.getLastHit(mob));
    }

    @Test
    void rightClickOnAnInteractBox() {
        TestMob mob = TestMob.live(this.server);
        // Claims box 2, which has the interact role.
        AzHitboxDamageTracker.claimInteract(this.player, mob, 2);
        assertEquals(EnumActionResult.SUCCESS, click(this.player, mob));
        // The first click used up the claim.
        assertEquals(EnumActionResult.PASS, click(this.player, mob));
        // A claim on a box of another role is refused.
        AzHitboxDamageTracker.claimInteract(this.player, mob, 0);
        assertEquals(EnumActionResult.PASS, click(this.player, mob));

        // On a client: the box the player looks at, at eye height with the handle.
        World world = new World(true);
        TestMob seen = TestMob.live(world);
        EntityPlayer viewer = TestMob.at(new EntityPlayer(world), -.62, -2);
        // On the client, the click finds the looked-at box without any claim.
        assertEquals(EnumActionResult.SUCCESS, click(viewer, seen));
        // The mob's own answer becomes PASS, and the click returns it.
        seen.result = EnumActionResult.PASS;
        assertEquals(EnumActionResult.PASS, click(viewer, seen));
    }

    @Test
    void acceptReportDropRules() {
        TestMob mob = new TestMob(this.server);
        float[] data = TestMob.POSE;
        boolean[] all = {true, true, true, true};
        // Each of these reports is dropped: flags for 3 boxes instead of 4, data cut to 39 floats,
        // a sender at -129, and a NaN yaw.
        AzHitboxSync.acceptReport(this.player, mob, 0, new boolean[3], data);
        AzHitboxSync.acceptReport(this.player, mob, 0, all, Arrays.copyOf(data, 39));
        AzHitboxSync.acceptReport(TestMob.player(this.server, -129), mob, 0, all, data);
        AzHitboxSync.acceptReport(this.player, mob, Float.NaN, all, data);
        assertFalse(AzHitboxes.hasLivePose(mob));
        // A client-only set accepts no report.
        mob.set = AzHitboxSet.builder().add("head").clientOnly().build();
        AzHitboxSync.acceptReport(this.player, mob, 0, new boolean[] {true}, Arrays.copyOf(data, AzHitboxState.FLOATS_PER_BOX));
        assertFalse(AzHitboxes.hasLivePose(mob));
        mob.set = TestMob.SET;

        // The first comer reports; a sender takes over only when nearer than 0.75 of its squared distance.
        AzHitboxSync.acceptReport(this.player, mob, 0, all, data);
        AzHitboxState state = AzHitboxes.getState(mob);
        // 1.9² = 3.61 is not below 0.75 × 2² = 3, so the report is ignored.
        AzHitboxSync.acceptReport(TestMob.player(this.server, -1.9), mob, 90, all, data);
        assertEquals(0, state.referenceYaw());
        // 1² = 1 is below 3, so the sender at -1 takes over with yaw 90. this.player at -2 is then
        // refused, since 4 is not below 0.75.
        AzHitboxSync.acceptReport(TestMob.player(this.server, -1), mob, 90, all, data);
        AzHitboxSync.acceptReport(this.player, mob, 0, all, data);
        assertEquals(90, state.referenceYaw());
        // A stale reporter yields to anyone.
        for (int i = 0; i <= TestMob.SET.poseTimeoutTicks(); i++) this.server.tick();
        float[] bad = data.clone();
        bad[0] = Float.NaN;
        bad[11] = 6;
        bad[23] = -9;
        // After the timeout the next sender is accepted, though it is farther away.
        AzHitboxSync.acceptReport(this.player, mob, 0, all, bad);
        assertEquals(0, state.referenceYaw());
        // Per box: not finite or beyond reach is dropped; half-extents are clamped.
        assertNull(AzHitboxes.getWorldBox(mob, "head"));
        // body is dropped too.
        assertNull(AzHitboxes.getWorldBox(mob, "body"));
        // The handle's clamped half-extent gives a maximum x of 4.
        assertEquals(4, AzHitboxes.getWorldBox(mob, "handle").bounds().field_72336_d, 1e-6);
    }

    @Test
    void disabledBoxes() {
        TestMob mob = TestMob.live(this.server);
        DamageSource blow = DamageSource.func_76365_a(this.player);
        mob.disabled.add("head");
        // Disabling head removes its world box.
        assertNull(AzHitboxes.getWorldBox(mob, "head"));
        // The ray passes through to body.
        assertEquals("body", AzHitboxes.raycast(mob, FROM, TO).get().name());
        // Claimed while disabled: refused.
        AzHitboxDamageTracker.claimMelee(this.player, mob, 0);
        mob.disabled.clear();
        mob.func_70097_a(blow, 5);
        // The claim was refused while head was disabled, so 5 damage lands plain: 20 → 15.
        assertEquals(15, mob.func_110143_aJ());
        // Disabled between the claim and the hit: not attributed.
        AzHitboxDamageTracker.claimMelee(this.player, mob, 0);
        mob.disabled.add("head");
        mob.func_70097_a(blow, 5);
        // The hit goes unattributed: a plain 5 takes 15 → 10 and nothing is recorded.
        assertEquals(10, mob.func_110143_aJ());
        assertTrue(mob.damaged.isEmpty());
        mob.disabled.addAll(Arrays.asList("body", "handle", "tip"));
        // With every box disabled, the mob has no live pose.
        assertFalse(AzHitboxes.hasLivePose(mob));
    }

    private static EnumActionResult click(EntityPlayer player, Entity target) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, EnumHand.MAIN_HAND, target);
        // post returns true when a handler cancelled the event; the result is then the event's
        // cancellation result, otherwise PASS.
        return MinecraftForge.EVENT_BUS.post(event) ? event.getCancellationResult() : EnumActionResult.PASS;
    }

    private static List<String> names(List<AzHitboxHit> hits) {
        return hits.stream().map(AzHitboxHit::name).collect(Collectors.toList());
    }
}
