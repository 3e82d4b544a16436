package mod.azure.azurelib.render.vertex;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;

/**
 * Batches vertices per {@link RenderType} and draws them through the game's {@link Tessellator} on
 * {@link #endBatch()}, each batch under its type's GL state, in the order the types were first asked for.
 * <p>
 * Overlay and lightmap coordinates are not drawn: on 1.12.2 they are GL state set around the draw.
 */
public final class AzBufferSource implements MultiBufferSource {
	private final TextureManager textures;
	private final Map<RenderType, Batch> batches = new LinkedHashMap<>();

	public AzBufferSource(TextureManager textures) {
		this.textures = textures;
	}

	@Override
	public VertexConsumer getBuffer(RenderType renderType) {
		return this.batches.computeIfAbsent(renderType, Batch::new);
	}

	/** Draws and empties every batch. Consumers handed out stay valid. */
	public void endBatch() {
		for (Batch batch : this.batches.values()) {
			batch.draw(this.textures);
		}
	}

	/** One RenderType's vertices: position, uv and normal as 8 floats, and a colour, per vertex. */
	private static final class Batch implements VertexConsumer {
		private static final int FLOATS = 8;

		private final RenderType renderType;
		private float[] data = new float[FLOATS * 64];
		private int[] colors = new int[64];
		private int count;
		private float x, y, z, u, v, nx, ny, nz;
		private int color = 0xFFFFFFFF;

		Batch(RenderType renderType) {
			this.renderType = renderType;
		}

		@Override
		public VertexConsumer vertex(double posX, double posY, double posZ) {
			this.x = (float) posX;
			this.y = (float) posY;
			this.z = (float) posZ;
			return this;
		}

		@Override
		public VertexConsumer color(int red, int green, int blue, int alpha) {
			this.color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
			return this;
		}

		@Override
		public VertexConsumer uv(float posU, float posV) {
			this.u = posU;
			this.v = posV;
			return this;
		}

		@Override
		public VertexConsumer overlayCoords(int overlayU, int overlayV) {
			return this;
		}

		@Override
		public VertexConsumer uv2(int lightU, int lightV) {
			return this;
		}

		@Override
		public VertexConsumer normal(float normalX, float normalY, float normalZ) {
			this.nx = normalX;
			this.ny = normalY;
			this.nz = normalZ;
			return this;
		}

		@Override
		public void endVertex() {
			if (this.count == this.colors.length) {
				this.colors = Arrays.copyOf(this.colors, this.count * 2);
				this.data = Arrays.copyOf(this.data, this.count * 2 * FLOATS);
			}
			int o = this.count * FLOATS;
			this.data[o] = this.x;
			this.data[o + 1] = this.y;
			this.data[o + 2] = this.z;
			this.data[o + 3] = this.u;
			this.data[o + 4] = this.v;
			this.data[o + 5] = this.nx;
			this.data[o + 6] = this.ny;
			this.data[o + 7] = this.nz;
			this.colors[this.count++] = this.color;
		}

		void draw(TextureManager textures) {
			if (this.count == 0) {
				return;
			}
			Tessellator tessellator = Tessellator.func_178181_a();
			BufferBuilder buffer = tessellator.func_178180_c();
			this.renderType.setupRenderState(textures);
			buffer.func_181668_a(this.renderType.glMode(), DefaultVertexFormats.field_181712_l);
			for (int i = 0; i < this.count; i++) {
				int o = i * FLOATS;
				int c = this.colors[i];
				buffer.func_181662_b(this.data[o], this.data[o + 1], this.data[o + 2])
						.func_187315_a(this.data[o + 3], this.data[o + 4])
						.func_181669_b(c >>> 16 & 0xFF, c >>> 8 & 0xFF, c & 0xFF, c >>> 24)
						.func_181663_c(this.data[o + 5], this.data[o + 6], this.data[o + 7])
						.func_181675_d();
			}
			this.count = 0;
			tessellator.func_78381_a();
			this.renderType.clearRenderState();
		}
	}
}
