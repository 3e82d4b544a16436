package net.minecraft.client.model;

/**
 * Stand-in for Minecraft 1.12.2's ModelBiped (not the game): the head, body, arm and leg parts at the game's rest
 * rotation points. Its parts have no boxes, so the model size changes nothing here.
 */
public class ModelBiped {
    /** bipedHead, bipedBody */
    public ModelRenderer field_78116_c = part(0.0F, 0.0F);
    public ModelRenderer field_78115_e = part(0.0F, 0.0F);
    /** bipedRightArm, bipedLeftArm */
    public ModelRenderer field_178723_h = part(-5.0F, 2.0F);
    public ModelRenderer field_178724_i = part(5.0F, 2.0F);
    /** bipedRightLeg, bipedLeftLeg */
    public ModelRenderer field_178721_j = part(-1.9F, 12.0F);
    public ModelRenderer field_178722_k = part(1.9F, 12.0F);

    public ModelBiped(float modelSize) {
    }

    private static ModelRenderer part(float x, float y) {
        ModelRenderer part = new ModelRenderer();
        part.func_78793_a(x, y, 0.0F);
        return part;
    }
}
