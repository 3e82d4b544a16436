package mod.azure.azurelib.render.vertex;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

/**
 * How a batch of vertices is drawn: its texture, GL primitive and blending. Buffer sources key their batches by
 * identity, so the factories hand out one instance per texture.
 */
public final class RenderType {
	private static final Map<ResourceLocation, RenderType> CUTOUT = new HashMap<>();
	private static final Map<ResourceLocation, RenderType> TRANSLUCENT = new HashMap<>();

	private final ResourceLocation texture;
	private final boolean translucent;
	private final boolean glint;
	private final int glMode;

	/**
	 * @param glint an enchantment-glint pass, which must keep its place after the geometry it shines on
	 */
	private RenderType(ResourceLocation texture, boolean translucent, boolean glint, int glMode) {
		this.texture = texture;
		this.translucent = translucent;
		this.glint = glint;
		this.glMode = glMode;
	}

	/** Opaque (alpha-tested) quads with {@code texture}. */
	public static RenderType entityCutout(ResourceLocation texture) {
		return CUTOUT.computeIfAbsent(texture, t -> new RenderType(t, false, false, GL11.GL_QUADS));
	}

	/** Alpha-blended quads with {@code texture}. */
	public static RenderType entityTranslucent(ResourceLocation texture) {
		return TRANSLUCENT.computeIfAbsent(texture, t -> new RenderType(t, true, false, GL11.GL_QUADS));
	}

	public boolean isTranslucent() {
		return this.translucent;
	}

	public boolean isGlint() {
		return this.glint;
	}

	public int glMode() {
		return this.glMode;
	}

	/** Binds the texture and, when translucent, turns on alpha blending. */
	public void setupRenderState(TextureManager textures) {
		textures.func_110577_a(this.texture);
		if (this.translucent) {
			GlStateManager.func_179147_l();
			GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
		}
	}

	/** Undoes {@link #setupRenderState}. */
	public void clearRenderState() {
		if (this.translucent) {
			GlStateManager.func_179084_k();
		}
	}
}
