package mod.azure.azurelib.socket;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.UUID;

import mod.azure.azurelib.hitbox.AzHitbox;
import mod.azure.azurelib.hitbox.AzHitboxHolder;
import mod.azure.azurelib.hitbox.AzHitboxSet;
import mod.azure.azurelib.hitbox.AzHitboxSync;
import mod.azure.azurelib.render.entity.AzEntityRenderer;
import mod.azure.azurelib.render.entity.RenderRig;
import mod.azure.azurelib.util.math.Vec3;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockRendererDispatcher;
import net.minecraft.client.renderer.RenderItem;
import net.minecraft.client.renderer.block.model.ItemCameraTransforms.TransformType;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

import org.junit.jupiter.api.Test;

class AzBoneSocketsTest {
	final AzEntityRenderer<EntityLivingBase> renderer = RenderRig.renderer();
	final EntityLivingBase mob = RenderRig.mob();
	final AzBoneSocket hand = AzBoneSocket.bone("hand", "arm").build(), tip = AzBoneSocket.locator("tip").build();

	static void assertAt(double x, double y, double z, Vec3 p) {
		assertArrayEquals(new double[] {x, y, z}, new double[] {p.x, p.y, p.z}, 1e-5);
	}

	/** Two frames, the arm turned a quarter about +Z in the second. */
	void twoFrames() {
		RenderRig.frame(this.renderer, this.mob);
		RenderRig.turnArm(this.mob);
		RenderRig.frame(this.renderer, this.mob);
	}

	@Test
	void clientSocketsResolveWhereTheBonesWereDrawn() {
		// Nothing resolves before any frame has been drawn.
		assertNull(AzBoneSockets.position(this.mob, this.hand, 0));
		twoFrames();
		// The first call switches tracking on; missing bones and locators never resolve.
		assertNull(AzBoneSockets.position(this.mob, this.hand, 0));
		assertNull(AzBoneSockets.position(this.mob, AzBoneSocket.bone("x", "leg").build(), 0));
		assertNull(AzBoneSockets.position(this.mob, AzBoneSocket.locator("eye").build(), 0));
		// Tracking is on now, so this frame records the bones.
		RenderRig.frame(this.renderer, this.mob);

		AzSocketTransform t = new AzSocketTransform();
		assertTrue(AzBoneSockets.resolve(this.mob, this.hand, 0, t));
		// Pivot (4, 8, 0) px, turned by yaw 90 to (0, .5, -.25) blocks, from (10, 64, -5).
		Vec3 p = t.position();
		assertAt(10, 64.5, -5.25, p);
		// The camera is at (9, 62, -8): the arm cube's corner at the pivot was drawn there.
		assertTrue(RenderRig.DRAWN.stream().anyMatch(v -> Math.abs(v.x + 9 - p.x) + Math.abs(v.y + 62 - p.y) + Math.abs(v.z - 8 - p.z) < 1e-5));
		// The arm's axes: Rz(90) x -> y, y -> -x, then yaw 90 (x, y, z) -> (z, y, -x).
		assertArrayEquals(new float[] {0, 1, 0, 0, 0, 1, 1, 0, 0}, t.basis(), 1e-6f);
		// The locator 4 px along the arm's y, which points along -x in the model: back to x 0.
		assertAt(10, 64.5, -5, AzBoneSockets.position(this.mob, this.tip, 0));
	}

	@Test
	void attachmentsDrawUnderTheBoneMatrix() {
		ItemStack sword = new ItemStack(new Item(), 1);
		// A block state is known only by identity, so any instance serves.
		IBlockState stone = new IBlockState() {};
		// There are four attachments: the sword at the hand, the block at the tip, and two on body
		// bones that give nothing to draw.
		this.renderer.addLayer(new AzAttachmentLayer<UUID, EntityLivingBase>()
				.attach(this.hand, AzAttachment.item(e -> sword, TransformType.THIRD_PERSON_RIGHT_HAND))
				.attach(this.tip, AzAttachment.block(e -> stone))
				.attach(AzBoneSocket.bone("belt", "body").build(), AzAttachment.item(e -> ItemStack.field_190927_a, TransformType.NONE))
				.attach(AzBoneSocket.bone("back", "body").build(), AzAttachment.block(e -> null)));
		RenderItem items = Minecraft.func_71410_x().func_175599_af();
		BlockRendererDispatcher blocks = Minecraft.func_71410_x().func_175602_ab();
		// These lists keep draws from earlier tests, so they are cleared and the counts start at
		// zero.
		items.drawn.clear();
		blocks.drawn.clear();
		blocks.modelViews.clear();
		twoFrames();

		// One of each a frame: the empty stack and the missing block are skipped.
		assertEquals(48, RenderRig.DRAWN.size());
		assertEquals(2, items.drawn.size());
		assertEquals(Arrays.asList(stone, stone), blocks.drawn);
		// Index 1 is the second frame, after the arm turned.
		RenderItem.Drawn item = items.drawn.get(1);
		assertSame(sword, item.stack);
		assertSame(this.mob, item.entity);
		assertEquals(TransformType.THIRD_PERSON_RIGHT_HAND, item.transform);
		// Columns: the arm's axes (see above), then the drawn pivot.
		assertArrayEquals(new float[] {0, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 1, 2.5f, 2.75f, 1}, item.modelView, 1e-5f);
		// Half size, at the locator (1, 2.5, 3) less a quarter along each axis.
		assertArrayEquals(new float[] {0, .5f, 0, 0, 0, 0, .5f, 0, .5f, 0, 0, 0, .75f, 2.25f, 2.75f, 1}, blocks.modelViews.get(1), 1e-5f);

		// Held by an entity that is not living: drawn without one.
		AzEntityRenderer<Entity> cart = RenderRig.renderer();
		cart.addLayer(new AzAttachmentLayer<UUID, Entity>().attach(this.hand, AzAttachment.item(e -> sword, TransformType.GROUND)));
		RenderRig.frame(cart, new Entity(new World(true)));
		// Index 2 is the only item draw of this third frame.
		assertNull(items.drawn.get(2).entity);
		assertEquals(TransformType.GROUND, items.drawn.get(2).transform);
	}

	@Test
	void serverSocketsFallBackToTheirHitbox() {
		// In a server world no frames are drawn, so only the hitbox can answer.
		World server = new World(false);
		// The socket is offset 4 px up, turned 90 degrees about Z, and on the server resolves
		// through the hitbox named grip.
		AzBoneSocket socket = AzBoneSocket.bone("hand", "arm").offset(0, 4, 0).rotation(0, 0, 90).serverHitbox("grip").build();
		AzHitbox anchor = socket.toAnchorHitbox();
		// The anchor is the only box in the holder's set.
		AzHitboxSet set = AzHitboxSet.builder().add(anchor).build();
		class Holder extends EntityLivingBase implements AzHitboxHolder {
			Holder() {
				super(server);
			}

			@Override
			public AzHitboxSet getHitboxSet() {
				return set;
			}
		}
		Holder holder = new Holder();
		holder.func_70107_b(10, 64, -5);
		// No box has been reported yet, so nothing resolves.
		assertNull(AzBoneSockets.position(holder, socket, 0));
		EntityPlayerMP player = new EntityPlayerMP(server);
		player.func_70107_b(10, 64, -3);
		// One box, present, at (.5, 1, 0) from the holder: added to (10, 64, -5) that gives the
		// (10.5, 65, -5) checked below.
		AzHitboxSync.acceptReport(player, holder, 0, new boolean[] {true}, new float[] {.5f, 1, 0, .1f, .1f, .1f, 0, 0, 0, 1});

		AzSocketTransform t = new AzSocketTransform();
		assertTrue(AzBoneSockets.resolve(holder, socket, 0, t));
		assertAt(10.5, 65, -5, t.position());
		// The box's axes, turned 90 degrees about Z by the socket.
		assertArrayEquals(new float[] {0, 1, 0, -1, 0, 0, 0, 0, 1}, t.basis(), 1e-6f);
		// A hitbox name that is not in the set gives no position.
		assertNull(AzBoneSockets.position(holder, AzBoneSocket.bone("x", "arm").serverHitbox("none").build(), 0));
		// Without a server hitbox, a socket resolves nothing on the server.
		assertNull(AzBoneSockets.position(holder, this.hand, 0));
		// A locator cannot become an anchor hitbox, even when it is given a hitbox name.
		assertThrows(IllegalStateException.class, () -> AzBoneSocket.locator("tip").serverHitbox("grip").build().toAnchorHitbox());
	}
}
