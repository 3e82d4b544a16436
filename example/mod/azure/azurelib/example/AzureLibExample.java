package mod.azure.azurelib.example;

import java.util.UUID;

import mod.azure.azurelib.AzureLib;
import mod.azure.azurelib.animation.AzAnimator;
import mod.azure.azurelib.animation.pose.AzPoseModifiers;
import mod.azure.azurelib.hitbox.AzHitboxDamageTracker;
import mod.azure.azurelib.hitbox.AzHitboxHit;
import mod.azure.azurelib.hitbox.AzHitboxHolder;
import mod.azure.azurelib.hitbox.AzHitboxSet;
import mod.azure.azurelib.hitbox.AzHitboxes;
import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.model.AzCube;
import mod.azure.azurelib.render.entity.AzEntityRenderer;
import mod.azure.azurelib.socket.AzAttachment;
import mod.azure.azurelib.socket.AzAttachmentLayer;
import mod.azure.azurelib.socket.AzBoneSocket;
import mod.azure.azurelib.socket.AzBoneSockets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.block.model.ItemCameraTransforms.TransformType;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.Loader;

/**
 * Does the game's part, on the stand-ins of stubs/: loads AzureLib as Forge does, spawns one mob of its own,
 * renders one client frame of it, and has a server player claim and strike its head box.
 */
public final class AzureLibExample {
	static final ItemStack SWORD = new ItemStack(new Item(), 1);
	static final AzBoneSocket HELD = AzBoneSocket.bone("held", "hand").build();

	/** The example's mob: a head box that takes double damage, and a body box. */
	static final class ExampleMob extends EntityLivingBase implements AzHitboxHolder {
		static final AzHitboxSet HITBOXES = AzHitboxSet.builder().add("head", h -> h.damageMultiplier(2)).add("body").build();
		float damaged;

		ExampleMob(World world) {
			super(world);
			world.func_72838_d(this);
			func_70107_b(0, 64, 0);
			this.field_70173_aa = 10;
		}

		@Override
		public AzHitboxSet getHitboxSet() {
			return HITBOXES;
		}

		@Override
		public void onHitboxDamaged(AzHitboxHit hit, DamageSource source, float amount) {
			this.damaged = amount;
		}
	}

	/** A body, a head on it and a hand at its side; the hand, which the socket follows, tracks its matrices. */
	static AzBakedModel model() {
		AzBone body = new AzBone(null, "body", 0, 0, 0, 0, 0, 0);
		body.getCubes().add(new AzCube(-4, 0, -2, 8, 12, 4, 16, 16, 64, 64));
		AzBone head = new AzBone(body, "head", 0, 12, 0, 0, 0, 0);
		head.getCubes().add(new AzCube(-4, 12, -4, 8, 8, 8, 0, 0, 64, 64));
		AzBone hand = new AzBone(body, "hand", -6, 10, 0, 0, 0, 0);
		hand.getCubes().add(new AzCube(-7, 4, -1, 2, 6, 2, 40, 16, 64, 64));
		hand.setTrackingMatrices(true);
		return new AzBakedModel(body);
	}

	public static void main(String[] args) throws ReflectiveOperationException {
		Loader.load(AzureLib.class);
		World client = new World(true), server = new World(false);
		ExampleMob onServer = new ExampleMob(server), onClient = new ExampleMob(client);
		// The client's copy carries the server's entity id, as the game's spawn packet gives it.
		onClient.func_145769_d(onServer.func_145782_y());
		EntityPlayerMP player = new EntityPlayerMP(server);
		player.func_70107_b(0, 64, -2);
		AzureLib.NETWORK.serverConnection = new NetHandlerPlayServer(player);

		// The client: the renderer makes the mob's animator (with its sway) on the first frame, and captures and
		// reports the mob's hitboxes where it drew the head and body.
		AzEntityRenderer<ExampleMob> renderer = new AzEntityRenderer<ExampleMob>(null, model(), new ResourceLocation("example:textures/mob.png")) {
			@Override
			protected AzAnimator<UUID, ExampleMob> createAnimator(ExampleMob entity) {
				AzAnimator<UUID, ExampleMob> animator = super.createAnimator(entity);
				animator.poseModifiers().add("sway", AzPoseModifiers.sway("head", 0, 0.3F, 0, 40, 0));
				return animator;
			}
		}.addLayer(new AzAttachmentLayer<UUID, ExampleMob>().attach(HELD, AzAttachment.item(mob -> SWORD, TransformType.THIRD_PERSON_RIGHT_HAND)));
		renderer.func_76986_a(onClient, 0, 0, 3, 0, 0);
		int vertices = 0;
		for (Tessellator.Draw draw : Tessellator.func_178181_a().draws) {
			vertices += draw.vertices.size();
		}
		BufferBuilder.Vertex first = Tessellator.func_178181_a().draws.get(0).vertices.get(0);
		System.out.printf("vertices drawn: %d (first at %.3f, %.3f, %.3f from the camera)%n", vertices, first.x, first.y, first.z);
		System.out.println("attachment socket 'held' at " + AzBoneSockets.position(onClient, HELD, 0) + ", items drawn there: "
				+ Minecraft.func_71410_x().func_175599_af().drawn.size());

		// The server: the player aims at the head box the client reported, claims the box it hit, and strikes for 4.
		Vec3d eye = player.func_174824_e(1);
		AzHitboxHit hit = AzHitboxes.raycast(onServer, eye, AzHitboxes.getWorldBox(onServer, "head").center()).get();
		AzHitboxDamageTracker.claimMelee(player, onServer, hit.index());
		onServer.func_70097_a(DamageSource.func_76365_a(player), 4);
		System.out.printf("struck '%s' for 4: damage taken %.1f, health %.1f of 20%n", hit.name(), onServer.damaged, onServer.func_110143_aJ());
	}
}
