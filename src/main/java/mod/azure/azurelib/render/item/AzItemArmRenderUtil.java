package mod.azure.azurelib.render.item;

import mod.azure.azurelib.model.AzBone;

import net.minecraft.client.model.ModelRenderer;

/**
 * Draws vanilla model parts in a first-person arm.
 */
public final class AzItemArmRenderUtil {

    private AzItemArmRenderUtil() {}

    /**
     * Draws {@code part} under the current GL matrix with its rotation point at the bone's pivot and no rotation of
     * its own; the part's rotation point and angles are restored after.
     */
    public static void renderPart(ModelRenderer part, AzBone bone) {
        // The part's own pose is saved here because it is restored after the draw. Later draws of
        // the part then see their own position and angles.
        float x = part.field_78800_c, y = part.field_78797_d, z = part.field_78798_e;
        float rotX = part.field_78795_f, rotY = part.field_78796_g, rotZ = part.field_78808_h;

        part.func_78793_a(bone.getPivotX(), bone.getPivotY(), bone.getPivotZ());
        // With the angles zeroed, only the current GL matrix turns the part.
        part.field_78795_f = part.field_78796_g = part.field_78808_h = 0.0F;
        // 0.0625 is 1/16, the px-to-block scale.
        part.func_78785_a(0.0625F);

        part.func_78793_a(x, y, z);
        part.field_78795_f = rotX;
        part.field_78796_g = rotY;
        part.field_78808_h = rotZ;
    }
}
