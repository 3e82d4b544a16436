package mod.azure.azurelib.compat.geckolib;

import javax.annotation.Nullable;

import mod.azure.azurelib.render.vertex.PoseStack;
import mod.azure.azurelib.util.client.RenderUtils;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;

import software.bernie.geckolib3.renderers.geo.GeoArmorRenderer;

/**
 * GeckoLib-specific bridge code for rendering {@link GeoArmorRenderer} armor pieces. This class references GeckoLib
 * types directly and must **only** be loaded after GeckoLib has been confirmed to be present via
 * {@link GeckoLibArmorCompat#isLoaded()}.
 */
final class GeckoLibArmorBridge {

    /**
     * A single shared rest-pose ModelBiped used only to read the base rotation points of its parts for the
     * translation delta calculation.
     */
    private static final ModelBiped REST_POSE = new ModelBiped(1f);

    private GeckoLibArmorBridge() {
    }

    /**
     * Resolves the GeoArmorRenderer for the given item/slot combination. Returns {@code null} if the active model
     * provider did not produce a GeoArmorRenderer instance.
     */
    @Nullable
    static ModelBiped getArmorModel(EntityLivingBase entity, ItemStack stack, EntityEquipmentSlot slot,
            ModelBiped defaultModel) {
        ModelBiped model = ForgeHooksClient.getArmorModel(entity, stack, slot, defaultModel);
        // Any model that is not a GeoArmorRenderer, including defaultModel, comes back as null, so
        // callers can tell that no GeckoLib model applies.
        return model instanceof GeoArmorRenderer ? model : null;
    }

    /**
     * Renders a single GeckoLib armor piece corresponding to the given vanilla body part.
     */
    static void renderArmorPiece(ModelBiped geoArmorModel, EntityEquipmentSlot slot, ModelRenderer modelPart,
            PoseStack poseStack, int packedLight, float ageInTicks) {
        // This also covers a null model from getArmorModel, since instanceof is false for null; in
        // that case nothing is drawn.
        if (!(geoArmorModel instanceof GeoArmorRenderer)) return;
        GeoArmorRenderer renderer = (GeoArmorRenderer) geoArmorModel;
        // Null when modelPart is not one of this model's six body parts; the offset step below is
        // then skipped.
        ModelRenderer restPart = getRestPart(geoArmorModel, modelPart);

        // Runs before drawing so that only the bone matching modelPart is visible in this pass.
        hideOtherBones(renderer, slot, modelPart);

        // Splits packedLight as the caller documents it: the low 16 bits are block light and the
        // high bits are sky light. For 0x00F000F0 both values are 240.
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, packedLight & 0xFFFF, packedLight >> 16);

        GlStateManager.func_179094_E();
        RenderUtils.applyPoseToGl(poseStack.last());

        if (restPart != null) {
            // Moves the piece by how far this part sits from the same part of REST_POSE, times
            // 0.0625 (1/16). A difference of 4 gives 0.25.
            GlStateManager.func_179109_b((modelPart.field_78800_c - restPart.field_78800_c) * 0.0625f,
                    (modelPart.field_78797_d - restPart.field_78797_d) * 0.0625f,
                    (modelPart.field_78798_e - restPart.field_78798_e) * 0.0625f);
        }

        renderer.render(ageInTicks);

        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        GlStateManager.func_179121_F();
    }

    /**
     * Hides all armor bones other than the one corresponding to the vanilla part that is currently being rendered,
     * and shows that one.
     */
    private static void hideOtherBones(GeoArmorRenderer renderer, EntityEquipmentSlot slot,
            ModelRenderer modelPart) {
        String keep = getBoneForPart(renderer, slot, modelPart);
        // A part with no bone in this slot leaves every bone's hidden flag as the last call set
        // it.
        if (keep == null) return;

        for (String bone : getBonesForSlot(renderer, slot)) {
            // Bone names can be null, and those are skipped.
            if (bone != null) {
                renderer.getGeoModelProvider().getBone(bone).setHidden(!bone.equals(keep));
            }
        }
    }

    /**
     * Maps the current vanilla body part instance to the corresponding GeckoLib bone name.
     */
    @Nullable
    private static String getBoneForPart(GeoArmorRenderer renderer, EntityEquipmentSlot slot,
            ModelRenderer part) {
        // Parts are matched by identity, so the part must be the renderer's own field instance,
        // not a copy or another model's part.
        switch (slot) {
            case HEAD:
                return part == renderer.field_78116_c ? renderer.headBone : null;
            case CHEST: {
                if (part == renderer.field_78115_e) return renderer.bodyBone;
                if (part == renderer.field_178723_h) return renderer.rightArmBone;
                if (part == renderer.field_178724_i) return renderer.leftArmBone;
                return null;
            }
            case LEGS: {
                if (part == renderer.field_178721_j) return renderer.rightLegBone;
                if (part == renderer.field_178722_k) return renderer.leftLegBone;
                return null;
            }
            // FEET checks the same two parts as LEGS but returns the boot bones, so the slot
            // decides which bone shows.
            case FEET: {
                if (part == renderer.field_178721_j) return renderer.rightBootBone;
                if (part == renderer.field_178722_k) return renderer.leftBootBone;
                return null;
            }
            default:
                return null;
        }
    }

    /**
     * Returns every armor bone name that belongs to the given slot. Used to hide the unselected bones before rendering
     * the current piece so that the model correctly isolates the visible armor element.
     */
    private static String[] getBonesForSlot(GeoArmorRenderer renderer, EntityEquipmentSlot slot) {
        switch (slot) {
            case HEAD:
                return new String[] { renderer.headBone };
            case CHEST:
                return new String[] { renderer.bodyBone, renderer.rightArmBone, renderer.leftArmBone };
            case LEGS:
                return new String[] { renderer.rightLegBone, renderer.leftLegBone };
            case FEET:
                return new String[] { renderer.rightBootBone, renderer.leftBootBone };
            default:
                return new String[0];
        }
    }

    /**
     * Finds the ModelBiped's part corresponding to the supplied part in the rest pose. Returns {@code null} when the
     * part is not one of the model's head, body, arm or leg parts.
     */
    @Nullable
    private static ModelRenderer getRestPart(ModelBiped model, ModelRenderer part) {
        // Matched by identity against the given model's parts. REST_POSE is shared and is only
        // read here.
        if (part == model.field_78116_c) return REST_POSE.field_78116_c;
        if (part == model.field_78115_e) return REST_POSE.field_78115_e;
        if (part == model.field_178723_h) return REST_POSE.field_178723_h;
        if (part == model.field_178724_i) return REST_POSE.field_178724_i;
        if (part == model.field_178721_j) return REST_POSE.field_178721_j;
        if (part == model.field_178722_k) return REST_POSE.field_178722_k;
        return null;
    }
}
