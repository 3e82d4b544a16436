/*
 * Draws the local player's chestplate sleeve over a first-person arm bone. renderArmArmor reads
 * the chest slot and picks one of two paths. If an AzArmorRenderer is registered for the item, the
 * player model's arm part is moved to the bone pivot, drawn through that renderer's pipeline, and
 * then put back. Otherwise a vanilla ItemArmor chest piece is drawn directly with GL: buffered
 * geometry is flushed, the pose is applied, textures are bound, the part is drawn and glint passes
 * may follow. A lazily built armor model and a texture cache are static, so every call shares
 * them.
 */
package mod.azure.azurelib.render.item;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.render.armor.AzArmorRenderer;
import mod.azure.azurelib.render.armor.AzArmorRendererRegistry;
import mod.azure.azurelib.render.vertex.AzBufferSource;
import mod.azure.azurelib.render.vertex.MultiBufferSource;
import mod.azure.azurelib.render.vertex.OverlayTexture;
import mod.azure.azurelib.render.vertex.PoseStack;
import mod.azure.azurelib.util.client.RenderUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelPlayer;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHandSide;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.ForgeHooksClient;

import org.lwjgl.opengl.GL11;

public final class AzItemArmArmorRenderUtil {
    private static final ResourceLocation ENCHANTED_ITEM_GLINT = new ResourceLocation("textures/misc/enchanted_item_glint.png");

    /**
     * Keyed by the final texture path after the Forge hook, so each distinct path builds one
     * ResourceLocation; entries are never removed.
     */
    private static final Map<String, ResourceLocation> ARMOR_TEXTURE_CACHE = new HashMap<>();
    
    @Nullable
    private static ModelBiped outerArmorModel;

    private AzItemArmArmorRenderUtil() {}

    /**
     * Built on first use with a 1.0F size argument and reused afterwards. It is only the default
     * handed to the Forge armor-model hook, which may return a different model.
     */
    private static ModelBiped outerArmorModel() {
        if (outerArmorModel == null) {
            outerArmorModel = new ModelBiped(1.0F);
        }
        return outerArmorModel;
    }

    /**
     * Draws nothing when there is no local player or the chest slot is empty. A registered Az
     * renderer takes priority. The vanilla path runs only for an ItemArmor whose slot field is
     * CHEST, so any other chest item draws nothing.
     */
    public static void renderArmArmor(MultiBufferSource bufferSource, PoseStack poseStack,
                                      EnumHandSide arm, AzBone bone, ModelPlayer playerModel, int packedLight) {
        Minecraft mc = Minecraft.func_71410_x();
        EntityPlayerSP player = mc.field_71439_g;
        if (player == null) return;

        ItemStack chest = player.func_184582_a(EntityEquipmentSlot.CHEST);
        if (chest.func_190926_b()) return;

        AzArmorRenderer azRenderer = AzArmorRendererRegistry.getOrNull(chest.func_77973_b());
        if (azRenderer != null) {
            renderAzArmorArm(poseStack, arm, bone, playerModel, chest, azRenderer, packedLight);
            return;
        }

        if (chest.func_77973_b() instanceof ItemArmor && ((ItemArmor) chest.func_77973_b()).field_77881_a == EntityEquipmentSlot.CHEST) {
            renderVanillaArmorArm(bufferSource, poseStack, arm, bone, player, (ItemArmor) chest.func_77973_b(), chest);
        }
    }

    private static ModelRenderer armPart(ModelBiped model, EnumHandSide arm) {
        // LEFT selects one arm field of the model; any other side selects the other.
        return arm == EnumHandSide.LEFT ? model.field_178724_i : model.field_178723_h;
    }

    private static void renderVanillaArmorArm(MultiBufferSource bufferSource, PoseStack poseStack,
                                              EnumHandSide arm, AzBone bone, EntityLivingBase player,
                                              ItemArmor armorItem, ItemStack chest) {
        Minecraft mc = Minecraft.func_71410_x();
        TextureManager textureManager = mc.func_110434_K();
        ModelBiped model = ForgeHooksClient.getArmorModel(player, chest, EntityEquipmentSlot.CHEST, outerArmorModel());
        ModelRenderer part = armPart(model, arm);

        // Flush pending buffered geometry before drawing directly with GL state
        if (bufferSource instanceof AzBufferSource) {
            ((AzBufferSource) bufferSource).endBatch();
        }

        // Saves the GL matrix so that the pose applied next is discarded by the matching call at
        // the end of this method.
        GlStateManager.func_179094_E();
        RenderUtils.applyPoseToGl(poseStack.last());

        // Dyed armor: tinted base layer first, then the untinted overlay layer
        if (armorItem.hasOverlay(chest)) {
            // Unpacks 0xRRGGBB into 0..1 floats; for example, 0xA06540 gives r = 160/255 ≈ 0.627,
            // g = 101/255 ≈ 0.396, b = 64/255 ≈ 0.251.
            int color = armorItem.func_82814_b(chest);
            float r = (color >> 16 & 0xFF) / 255.0F;
            float g = (color >> 8 & 0xFF) / 255.0F;
            float b = (color & 0xFF) / 255.0F;
            textureManager.func_110577_a(armorTexture(player, chest, armorItem, null));
            GlStateManager.func_179131_c(r, g, b, 1.0F);
            AzItemArmRenderUtil.renderPart(part, bone);
            textureManager.func_110577_a(armorTexture(player, chest, armorItem, "overlay"));
        } else {
            textureManager.func_110577_a(armorTexture(player, chest, armorItem, null));
        }
        // Resetting to white means the single draw below serves both branches: it draws the
        // overlay untinted for dyed armor, or the plain layer for undyed armor.
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        AzItemArmRenderUtil.renderPart(part, bone);

        // The glint is drawn over the part that was just rendered, so it must come after the base
        // draws.
        if (chest.func_77962_s()) {
            renderGlint(mc, player, part, bone);
        }

        GlStateManager.func_179121_F();
    }

    private static ResourceLocation armorTexture(EntityLivingBase entity, ItemStack stack,
                                                 ItemArmor armorItem, @Nullable String type) {
        // Splits the material texture name at its first colon into a domain and a name, defaulting
        // to the minecraft domain when there is no colon.
        String texture = armorItem.func_82812_d().func_179242_c();
        String domain = "minecraft";
        int idx = texture.indexOf(':');
        if (idx != -1) {
            domain = texture.substring(0, idx);
            texture = texture.substring(idx + 1);
        }

        // The path is always layer_1 because only the chest slot is drawn. For example,
        // "mymod:steel" with type "overlay" gives
        // "mymod:textures/models/armor/steel_layer_1_overlay.png", and "iron" with a null type
        // gives "minecraft:textures/models/armor/iron_layer_1.png". Locale.ROOT keeps the
        // formatting independent of the user's locale.
        String path = String.format(
                Locale.ROOT,
                "%s:textures/models/armor/%s_layer_1%s.png",
                domain,
                texture,
                type == null ? "" : "_" + type
        );

        // The Forge hook may replace the path, and the cache lookup uses the returned value.
        path = ForgeHooksClient.getArmorTexture(entity, stack, path, EntityEquipmentSlot.CHEST, type);
        ResourceLocation location = ARMOR_TEXTURE_CACHE.get(path);
        if (location == null) {
            location = new ResourceLocation(path);
            ARMOR_TEXTURE_CACHE.put(path, location);
        }
        return location;
    }

    private static void renderGlint(Minecraft mc, EntityLivingBase entity, ModelRenderer part, AzBone bone) {
        // Adding the partial tick to the whole-tick count makes the scroll move smoothly between
        // ticks.
        float time = entity.field_70173_aa + mc.func_184121_ak();
        mc.func_110434_K().func_110577_a(ENCHANTED_ITEM_GLINT);
        mc.field_71460_t.func_191514_d(true);

        GlStateManager.func_179147_l();
        // An EQUAL depth test with depth writes off confines the glint to pixels whose depth
        // matches the armor just drawn, and the glint leaves the depth buffer unchanged.
        GlStateManager.func_179143_c(GL11.GL_EQUAL);
        GlStateManager.func_179132_a(false);
        GlStateManager.func_179131_c(0.5F, 0.5F, 0.5F, 1.0F);

        // Two glint passes with scrolling, rotated texture matrices
        for (int i = 0; i < 2; ++i) {
            GlStateManager.func_179140_f();
            GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_COLOR, GlStateManager.DestFactor.ONE);
            GlStateManager.func_179131_c(0.38F, 0.19F, 0.608F, 1.0F);
            GlStateManager.func_179128_n(GL11.GL_TEXTURE);
            GlStateManager.func_179096_D();
            GlStateManager.func_179152_a(0.33333334F, 0.33333334F, 0.33333334F);
            GlStateManager.func_179114_b(30.0F - i * 60.0F, 0.0F, 0.0F, 1.0F);
            GlStateManager.func_179109_b(0.0F, time * (0.001F + i * 0.003F) * 20.0F, 0.0F);
            GlStateManager.func_179128_n(GL11.GL_MODELVIEW);
            AzItemArmRenderUtil.renderPart(part, bone);
            GlStateManager.func_187401_a(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE);
        }

        // Clears the texture matrix back to identity so later draws are not scrolled, then
        // restores the LEQUAL depth test, depth writes and white color.
        GlStateManager.func_179128_n(GL11.GL_TEXTURE);
        GlStateManager.func_179096_D();
        GlStateManager.func_179128_n(GL11.GL_MODELVIEW);
        GlStateManager.func_179145_e();
        GlStateManager.func_179132_a(true);
        GlStateManager.func_179143_c(GL11.GL_LEQUAL);
        GlStateManager.func_179084_k();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        mc.field_71460_t.func_191514_d(false);
    }

    private static void renderAzArmorArm(PoseStack poseStack, EnumHandSide arm, AzBone bone,
                                         ModelPlayer playerModel, ItemStack chest,
                                         AzArmorRenderer azRenderer, int packedLight) {
        EntityPlayerSP player = Minecraft.func_71410_x().field_71439_g;
        ModelRenderer basePart = armPart(playerModel, arm);

        // The arm's original position and rotation are saved so the finally block can restore them
        // even if rendering throws.
        float oldX = basePart.field_78800_c;
        float oldY = basePart.field_78797_d;
        float oldZ = basePart.field_78798_e;
        float oldRotX = basePart.field_78795_f;
        float oldRotY = basePart.field_78796_g;
        float oldRotZ = basePart.field_78808_h;

        // Temporarily move the player arm to the bone pivot; restored below
        basePart.func_78793_a(bone.getPivotX(), bone.getPivotY(), bone.getPivotZ());
        // Rotation is cleared so the arm is placed only by the bone pivot and the passed pose.
        basePart.field_78795_f = 0.0F;
        basePart.field_78796_g = 0.0F;
        basePart.field_78808_h = 0.0F;

        try {
            // prepForRender runs before the visible-part override and the render call, in that
            // order. The repositioned arm part is then handed to the pipeline context as its
            // override.
            azRenderer.prepForRender(player, chest, EntityEquipmentSlot.CHEST, playerModel);
            azRenderer.rendererPipeline().context().setVisiblePartOverride(basePart);
            // Renders with no buffer argument, no overlay and full white color, so the only
            // changing input is packedLight.
            azRenderer.rendererPipeline().armorModel().renderToBuffer(
                    poseStack,
                    null,
                    packedLight,
                    OverlayTexture.NO_OVERLAY,
                    1.0F,
                    1.0F,
                    1.0F,
                    1.0F
            );
        } finally {
            // Puts the shared player model's arm back so later renders of the player model see its
            // original transform.
            basePart.func_78793_a(oldX, oldY, oldZ);
            basePart.field_78795_f = oldRotX;
            basePart.field_78796_g = oldRotY;
            basePart.field_78808_h = oldRotZ;
        }
    }
}
