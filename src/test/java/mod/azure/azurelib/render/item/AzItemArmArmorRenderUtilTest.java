/*
 * Tests AzItemArmArmorRenderUtil.renderArmArmor, which draws the client player's chest armor on
 * one first-person arm at a hand bone. setUp installs the player on Minecraft, clears the recorded
 * fog calls and resets the modelview. render() equips the chest item, calls with a pose moved by
 * (1, 2, 3) and lists the recorded part draws. The cases cover a dyed and enchanted vanilla piece,
 * a custom model with its own texture domain, cases that draw nothing, and an item registered with
 * an AzArmorRenderer, whose cube goes to the Tessellator instead.
 */
package mod.azure.azurelib.render.item;

import static net.minecraft.inventory.EntityEquipmentSlot.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;
import java.util.stream.Collectors;

import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.model.AzCube;
import mod.azure.azurelib.render.armor.AzArmorRenderer;
import mod.azure.azurelib.render.armor.AzArmorRendererRegistry;
import mod.azure.azurelib.render.vertex.AzBufferSource;
import mod.azure.azurelib.render.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelPlayer;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemArmor.ArmorMaterial;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHandSide;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

class AzItemArmArmorRenderUtilTest {
	private static final Minecraft MC = Minecraft.func_71410_x();
	private static final String ARMOR = "minecraft:textures/models/armor/";
	private final EntityPlayerSP player = new EntityPlayerSP(new World(true));
	/**
	 * The hand bone sits at (4, 20, -1), which vanilla parts use as their rotation point while
	 * drawn.
	 */
	private final AzBone hand = new AzBone(null, "hand", 4, 20, -1, 0, 0, 0);
	private final ModelPlayer model = new ModelPlayer(0, false);

	@BeforeEach
	void setUp() {
		MC.field_71439_g = this.player;
		MC.field_71460_t.fogColorCalls.clear();
		GlStateManager.func_179128_n(GL11.GL_MODELVIEW);
		GlStateManager.func_179096_D();
	}

	/** Wears {@code chest} (if any), draws the arm under a pose moved by (1, 2, 3); "texture r g b" per part drawn. */
	private String render(EnumHandSide arm, Item chest, boolean enchanted) {
		ModelRenderer.drawn.clear();
		// A null chest leaves the slot as it was, so within one test an earlier stack stays worn.
		if (chest != null) {
			ItemStack stack = new ItemStack(chest, 1);
			stack.enchanted = enchanted;
			this.player.func_184201_a(CHEST, stack);
		}
		PoseStack pose = new PoseStack();
		pose.translate(1, 2, 3);
		AzItemArmArmorRenderUtil.renderArmArmor(new AzBufferSource(MC.func_110434_K()), pose, arm, this.hand, this.model, 0xF000F0);
		return ModelRenderer.drawn.stream().map(d -> String.format(Locale.ROOT, "%s %.2f %.2f %.2f", d.texture, d.color[0], d.color[1], d.color[2]))
				.collect(Collectors.joining(", "));
	}

	@Test
	void vanillaArmorArmDyedAndEnchanted() {
		assertEquals("", render(EnumHandSide.LEFT, null, false));
		ItemArmor leather = new ItemArmor(ArmorMaterial.LEATHER, 0, CHEST);
		// 0x33, 0x66 and 0x99 over 255 give the 0.20, 0.40, 0.60 tint of the base layer; the
		// overlay stays white and the glint is drawn twice.
		leather.color = 0x336699;
		String glint = "minecraft:textures/misc/enchanted_item_glint.png 0.38 0.19 0.61";
		assertEquals(ARMOR + "leather_layer_1.png 0.20 0.40 0.60, " + ARMOR + "leather_layer_1_overlay.png 1.00 1.00 1.00, " + glint + ", " + glint,
				render(EnumHandSide.LEFT, leather, true));
		ModelRenderer part = ModelRenderer.drawn.get(0).part;
		for (ModelRenderer.Drawn d : ModelRenderer.drawn) {
			assertSame(part, d.part);
			// Each draw is the same part, with the hand's position as its rotation point, under
			// the pose's (1, 2, 3) translation.
			assertArrayEquals(new float[] {4, 20, -1, 1, 2, 3}, new float[] {d.rotationPoint[0], d.rotationPoint[1], d.rotationPoint[2], d.modelView[12], d.modelView[13], d.modelView[14]});
		}
		// After the call these two fields hold 5 and 2, not the hand's 4 and 20 seen during the
		// draws.
		assertEquals("5.0 2.0", part.field_78800_c + " " + part.field_78797_d);
		assertEquals("[true, false]", MC.field_71460_t.fogColorCalls.toString());
		// The pose's translation is not left on the GL modelview.
		assertEquals(0, GlStateManager.matrix(0)[12]);
	}

	@Test
	void branches() {
		ModelBiped custom = new ModelBiped(1);
		ItemArmor steel = new ItemArmor(new ArmorMaterial("mymod:steel"), 0, CHEST) {
			@Override
			public ModelBiped getArmorModel(EntityLivingBase entity, ItemStack stack, EntityEquipmentSlot slot, ModelBiped defaultModel) {
				return custom;
			}
		};
		// The material name "mymod:steel" gives the texture's domain and file name; the piece is
		// not leather, so it is untinted, and not enchanted, so it has no glint.
		assertEquals("mymod:textures/models/armor/steel_layer_1.png 1.00 1.00 1.00", render(EnumHandSide.RIGHT, steel, false));
		assertSame(custom.field_178723_h, ModelRenderer.drawn.get(0).part);
		// nothing for a helmet or a plain item in the chest slot, nor without a player
		assertEquals("", render(EnumHandSide.RIGHT, new ItemArmor(ArmorMaterial.IRON, 0, HEAD), false));
		assertEquals("", render(EnumHandSide.RIGHT, new Item(), false));
		MC.field_71439_g = null;
		assertEquals("", render(EnumHandSide.RIGHT, null, false));
	}

	@Test
	void azArmorArmAtHandPivot() {
		ResourceLocation texture = new ResourceLocation("mymod:az.png");
		AzBone[] bones = {new AzBone(null, "armorBody", 0, 24, 0, 0, 0, 0), new AzBone(null, "armorRightArm", -5, 22, 0, 0, 0, 0), new AzBone(null, "armorLeftArm", 5, 22, 0, 0, 0, 0)};
		for (AzBone bone : bones) {
			bone.getCubes().add(new AzCube(-7, 20, -2, 4, 4, 4, 0, 0, 64, 64));
		}
		Item chest = new Item();
		AzArmorRendererRegistry.register(chest, new AzArmorRenderer(new AzBakedModel(bones), texture));
		ModelRenderer arm = this.model.field_178723_h;
		// Set beforehand, so the final check shows that this field is left at 3.
		arm.field_78808_h = 3;
		Tessellator.func_178181_a().draws.clear();
		// The AzArmorRenderer draws through the Tessellator, so no part draws are recorded.
		assertEquals("", render(EnumHandSide.RIGHT, chest, false));

		// Only the right arm's cube, white, at (1, 2, 3) + (hand - pivot (-5, 22, 0) + cube) / 16
		float[] b = {9, 9, 9, -9, -9, -9};
		Tessellator.func_178181_a().draws.forEach(d -> d.vertices.forEach(v -> {
			float[] p = {v.x, v.y, v.z, v.x, v.y, v.z};
			for (int i = 0; i < 6; i++) {
				b[i] = i < 3 ? Math.min(b[i], p[i]) : Math.max(b[i], p[i]);
			}
			assertEquals(-1, v.color);
		}));
		// Hand minus pivot is (9, -2, -1) px; adding the cube's (-7, 20, -2) to (-3, 24, 2) gives
		// (2, 18, -3) to (6, 22, 1), which over 16, plus (1, 2, 3), gives these bounds.
		assertArrayEquals(new float[] {1.125f, 3.125f, 2.8125f, 1.375f, 3.375f, 3.0625f}, b, 1e-6f);
		assertEquals(texture, MC.func_110434_K().bound);
		assertArrayEquals(new float[] {-5, 2, 0, 0, 0, 3}, new float[] {arm.field_78800_c, arm.field_78797_d, arm.field_78798_e, arm.field_78795_f, arm.field_78796_g, arm.field_78808_h});
	}
}
