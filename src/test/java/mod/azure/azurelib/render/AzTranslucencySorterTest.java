/*
 * Checks that AzTranslucencySorter, placed in front of an AzBufferSource, holds back translucent
 * quads and replays them back to front. Each test resets the GL matrices with gl(), calls begin,
 * draws tagged quads through getBuffer, then calls end and the source's endBatch to flush. drawn()
 * reads what reached the Tessellator, one id and eye-space z per quad, and empties it for the next
 * check.
 */
package mod.azure.azurelib.render;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.FloatBuffer;

import mod.azure.azurelib.render.vertex.AzBufferSource;
import mod.azure.azurelib.render.vertex.RenderType;
import mod.azure.azurelib.render.vertex.VertexConsumer;

import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

class AzTranslucencySorterTest {
	private static final Tessellator TESSELLATOR = Tessellator.func_178181_a();
	private static final RenderType GLASS = RenderType.entityTranslucent(new ResourceLocation("test:glass.png"));
	private static final RenderType SMOKE = RenderType.entityTranslucent(new ResourceLocation("test:smoke.png"));
	/**
	 * SKIN is a cutout type, which DEFAULT_FILTER lets through to the delegate instead of holding
	 * it.
	 */
	private static final RenderType SKIN = RenderType.entityCutout(new ResourceLocation("test:skin.png"));

	private final AzBufferSource source = new AzBufferSource(new TextureManager());
	private final AzTranslucencySorter sorter = new AzTranslucencySorter();

	/** A unit quad from (x, 0, z), tagged with red = id. */
	private static void quad(VertexConsumer consumer, int id, float x, float z) {
		// Bit 0 of i picks x or x + 1 and bit 1 picks y 0 or 1, so the corners run (x, 0), (x + 1,
		// 0), (x, 1), (x + 1, 1), all at depth z.
		for (int i = 0; i < 4; i++) {
			consumer.vertex(x + (i & 1), i >> 1, z).color(id, 0, 0, 128).uv(i & 1, i >> 1).overlayCoords(0, 10).uv2(240, 240).normal(0, 0, 1).endVertex();
		}
	}

	/** "id@eyeZ " per quad, in the order the quads reached the Tessellator. */
	private static String drawn() {
		StringBuilder out = new StringBuilder();
		for (Tessellator.Draw draw : TESSELLATOR.draws) {
			for (int i = 0; i < draw.vertices.size(); i += 4) {
				BufferBuilder.Vertex v = draw.vertices.get(i);
				// Only each quad's first vertex is read; bits 16 to 23 of its color hold the red
				// value, which carries the id.
				out.append(v.color >>> 16 & 0xFF).append('@').append(v.z).append(' ');
			}
		}
		TESSELLATOR.draws.clear();
		return out.toString();
	}

	/** Identity modelview; identity (orthographic) or perspective projection. */
	private static void gl(boolean perspective) {
		TESSELLATOR.draws.clear();
		GlStateManager.func_179128_n(GL11.GL_PROJECTION);
		GlStateManager.func_179096_D();
		if (perspective) {
			FloatBuffer m = BufferUtils.createFloatBuffer(16);
			m.put(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, -1, 0, 0, 0, 0}).flip();
			GlStateManager.func_179110_a(m);
		}
		GlStateManager.func_179128_n(GL11.GL_MODELVIEW);
		GlStateManager.func_179096_D();
	}

	@Test
	void translucentQuadsComeOutBackToFrontThenTheUnsortedRegion() {
		gl(false);
		// Scaling z by -1 puts a quad drawn at z 2 at eye z -2, so quads 1 to 4 sit at -2, -1, -4,
		// -3 and sort to 3, 4, 1, 2 across both render types.
		GlStateManager.func_179152_a(1, 1, -1);
		this.sorter.begin(this.source, AzTranslucencySorter.DEFAULT_FILTER);
		quad(this.sorter.getBuffer(SMOKE), 1, 0, 2);
		quad(this.sorter.getBuffer(GLASS), 2, 0, 1);
		quad(this.sorter.getBuffer(SMOKE), 3, 0, 4);
		quad(this.sorter.getBuffer(GLASS), 4, 0, 3);
		// Quads between pushUnsorted and popUnsorted come out after the sorted ones in capture
		// order, so 5 at -9 precedes 6 at -0.5.
		this.sorter.pushUnsorted();
		quad(this.sorter.getBuffer(GLASS), 5, 0, 9);
		quad(this.sorter.getBuffer(SMOKE), 6, 0, 0.5F);
		this.sorter.popUnsorted();
		this.sorter.end();
		this.source.endBatch();
		assertTrue(TESSELLATOR.draws.stream().allMatch(d -> d.blend && d.mode == GL11.GL_QUADS));
		assertEquals("3@-4.0 4@-3.0 1@-2.0 2@-1.0 5@-9.0 6@-0.5 ", drawn());
		// Blending is on for every draw and off again once the batch is flushed.
		assertFalse(GlStateManager.blend);
	}

	@Test
	void branchesAndErrors() {
		gl(true);
		this.sorter.begin(this.source, AzTranslucencySorter.DEFAULT_FILTER);
		assertThrows(IllegalStateException.class, () -> this.sorter.begin(this.source, AzTranslucencySorter.DEFAULT_FILTER));

		// A rejected type goes straight to the delegate; endBatch reaches through the sorter and leaves the capture.
		quad(this.sorter.getBuffer(SKIN), 7, 0, 0);
		// Perspective: farthest from the eye first, equal distances in capture order.
		quad(this.sorter.getBuffer(GLASS), 1, 0, -1);
		quad(this.sorter.getBuffer(GLASS), 2, 2, -1);
		quad(this.sorter.getBuffer(GLASS), 3, -3, -1);
		quad(this.sorter.getBuffer(GLASS), 4, 0, -2);
		quad(this.sorter.getBuffer(GLASS), 5, 0, -3);
		// Only the cutout quad is flushed here; the glass quads stay captured until end.
		AzTranslucencySorter.endBatch(this.sorter);
		assertEquals("7@0.0 ", drawn());
		this.sorter.end();
		this.source.endBatch();
		// The squared distances from the eye to the centers of quads 5, 2, 3, 4 and 1 are 9.5,
		// 7.5, 7.5, 4.5 and 1.5, which matches this order, with the 2 and 3 tie kept in capture
		// order.
		assertEquals("5@-3.0 2@-1.0 3@-1.0 4@-2.0 1@-1.0 ", drawn());

		// Abort drops the capture; end when not capturing draws nothing.
		this.sorter.begin(this.source, AzTranslucencySorter.DEFAULT_FILTER);
		quad(this.sorter.getBuffer(GLASS), 1, 0, -1);
		this.sorter.abort();
		this.sorter.end();
		this.source.endBatch();
		assertEquals("", drawn());
	}
}
