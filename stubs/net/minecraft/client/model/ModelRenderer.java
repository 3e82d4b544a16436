package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.util.ResourceLocation;

/**
 * Stand-in for Minecraft 1.12.2's ModelRenderer (not the game): a model part with its rotation point (px) and angles
 * (radians); it has no boxes, so drawing it keeps what was drawn, and how, in {@link #drawn}.
 */
public class ModelRenderer {
    /** Stand-in only: every part drawn, in order. */
    public static final List<Drawn> drawn = new ArrayList<>();

    /** rotationPointX, Y, Z */
    public float field_78800_c;
    public float field_78797_d;
    public float field_78798_e;
    /** rotateAngleX, Y, Z */
    public float field_78795_f;
    public float field_78796_g;
    public float field_78808_h;

    /** setRotationPoint */
    public void func_78793_a(float x, float y, float z) {
        this.field_78800_c = x;
        this.field_78797_d = y;
        this.field_78798_e = z;
    }

    /** render(scale) */
    public void func_78785_a(float scale) {
        drawn.add(new Drawn(this));
    }

    /** Stand-in only: a part as it was drawn: its pose, the GL modelview, the bound texture and the GL colour. */
    public static final class Drawn {
        public final ModelRenderer part;
        public final float[] rotationPoint;
        public final float[] modelView = GlStateManager.matrix(0);
        public final ResourceLocation texture = Minecraft.func_71410_x().func_110434_K().bound;
        public final float[] color = GlStateManager.color.clone();

        Drawn(ModelRenderer part) {
            this.part = part;
            this.rotationPoint = new float[] {part.field_78800_c, part.field_78797_d, part.field_78798_e};
        }
    }
}
