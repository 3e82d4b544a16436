/*
 * Checks that GeckoLibArmorCompat and GeckoLibArmorBridge return an item's GeoArmorRenderer as its
 * armor model and draw one armor part through it. The compat answers only once the GeckoLib mod is
 * loaded: before that it returns null and draws nothing. The test then loads a class carrying
 * GeckoLib's mod id and clears the compat's cached isLoaded field so the check runs again. Only
 * the bone matching the slot and part is drawn, shifted by the part's move from its rest point
 * plus the pose's translation. Drawn translations are read in px from the model-view matrices
 * recorded in GeoArmorRenderer.drawn.
 */
package mod.azure.azurelib.compat.geckolib;

import static net.minecraft.inventory.EntityEquipmentSlot.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.function.Function;
import java.util.stream.Collectors;

import mod.azure.azurelib.render.vertex.PoseStack;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.Mod;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;
import software.bernie.geckolib3.renderers.geo.GeoArmorRenderer;

class GeckoLibArmorCompatTest {
	/**
	 * One wearer for every test; getArmorModel takes an entity.
	 */
	private static final EntityLivingBase WEARER = new EntityLivingBase(new World(true));

	/**
	 * Loading this class through Loader makes a mod with GeckoLibArmorCompat.MOD_ID present.
	 */
	@Mod(modid = GeckoLibArmorCompat.MOD_ID)
	public static class GeckoLib {
	}

	/**
	 * Runs before each test, so rendering starts from the same GlStateManager model-view state.
	 */
	@BeforeEach
	void identityModelView() {
		GlStateManager.func_179128_n(GL11.GL_MODELVIEW);
		GlStateManager.func_179096_D();
	}

	/** "bone x y z" per bone drawn, with the drawn translation in px. */
	private static String drawn(GeoArmorRenderer geo) {
		// Elements 12 to 14 of the column-major 4 × 4 matrix are its translation, scaled by 16
		// from blocks to px.
		return geo.drawn.stream().map(d -> d.bone + " " + d.modelView[12] * 16 + " " + d.modelView[13] * 16 + " " + d.modelView[14] * 16)
				.collect(Collectors.joining(", "));
	}

	@Test
	void absentDrawsNothingPresentDrawsOnlyTheMatchingBoneShifted() throws ReflectiveOperationException {
		// A renderer with the body bone and both arm bones, as for a chest piece.
		GeoArmorRenderer geo = new GeoArmorRenderer("armorBody", "armorRightArm", "armorLeftArm");
		ItemStack chest = new ItemStack(new Item() {
			@Override
			public ModelBiped getArmorModel(EntityLivingBase entity, ItemStack stack, EntityEquipmentSlot slot, ModelBiped defaultModel) {
				return geo;
			}
		}, 1);
		// The right arm part, moved to (-4, 4, 3).
		ModelRenderer arm = geo.field_178723_h;
		arm.func_78793_a(-4, 4, 3);
		PoseStack pose = new PoseStack();
		// The pose is lifted 1 block, which is 16 px.
		pose.translate(0, 1, 0);

		// The mod is not loaded yet, so there is no model and nothing is drawn.
		assertNull(GeckoLibArmorCompat.getArmorModel(WEARER, chest, CHEST, new ModelBiped(1)));
		GeckoLibArmorCompat.renderArmorPiece(geo, CHEST, arm, pose, 0, 0);
		assertTrue(geo.drawn.isEmpty());

		// Load the mod class, then reset the cached isLoaded to null by reflection, since the
		// earlier calls left an answer there.
		Loader.load(GeckoLib.class);
		Field cache = GeckoLibArmorCompat.class.getDeclaredField("isLoaded");
		cache.setAccessible(true);
		cache.set(null, null);
		assertSame(geo, GeckoLibArmorCompat.getArmorModel(WEARER, chest, CHEST, new ModelBiped(1)));
		GeckoLibArmorCompat.renderArmorPiece(geo, CHEST, arm, pose, 0, 0);
		// Only the right arm's bone is drawn. x 1 and z 3 come from the part's shift, and y 18 is
		// the pose's 16 px plus the part's own shift.
		assertEquals("armorRightArm 1.0 18.0 3.0", drawn(geo));
		// The next part of the same piece draws its own bone, though the last part hid it.
		geo.drawn.clear();
		// The body part, still at its rest point, draws armorBody with only the pose's 16 px.
		GeckoLibArmorCompat.renderArmorPiece(geo, CHEST, geo.field_78115_e, pose, 0, 0);
		assertEquals("armorBody 0.0 16.0 0.0", drawn(geo));
		// The pose's translation is not left on the GlStateManager matrix.
		assertEquals(0, GlStateManager.matrix(0)[13]);
	}

	/**
	 * Draws one part through the bridge with a fresh pose and returns the drawn() text.
	 */
	private static String draw(EntityEquipmentSlot slot, Function<GeoArmorRenderer, ModelRenderer> part, String... bones) {
		GeoArmorRenderer geo = new GeoArmorRenderer(bones);
		GeckoLibArmorBridge.renderArmorPiece(geo, slot, part.apply(geo), new PoseStack(), 0, 0);
		return drawn(geo);
	}

	@Test
	void slotsPartsAndShifts() {
		// A plain item gives no model.
		assertNull(GeckoLibArmorBridge.getArmorModel(WEARER, new ItemStack(new Item(), 1), HEAD, new ModelBiped(1)));
		// A part at rest draws its bone with no shift.
		assertEquals("armorBody 0.0 0.0 0.0", draw(CHEST, g -> g.field_78115_e, "armorBody", "armorRightArm", "armorLeftArm"));
		assertEquals("armorLeftLeg 0.0 0.0 0.0", draw(LEGS, g -> g.field_178722_k, "armorRightLeg", "armorLeftLeg"));
		assertEquals("armorRightBoot 0.0 2.0 0.0", draw(FEET, g -> {
			// Moving the boot part's y to 14 shifts the drawn bone by 2 px.
			g.field_178721_j.field_78797_d = 14;
			return g.field_178721_j;
		}, "armorRightBoot", "armorLeftBoot"));
		// a part the slot has no bone for hides nothing; a part of no rest pose is not shifted
		assertEquals("armorRightLeg 0.0 0.0 0.0, armorLeftLeg 0.0 0.0 0.0", draw(LEGS, g -> g.field_78116_c, "armorRightLeg", "armorLeftLeg"));
		// A part that does not belong to the renderer, moved to (3, 3, 3), is drawn without a
		// shift.
		ModelRenderer other = new ModelRenderer();
		other.func_78793_a(3, 3, 3);
		assertEquals("armorHead 0.0 0.0 0.0", draw(HEAD, g -> other, "armorHead"));
	}
}
