package mod.azure.azurelib.render;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.function.Predicate;

import mod.azure.azurelib.render.vertex.AzBufferSource;
import mod.azure.azurelib.render.vertex.MultiBufferSource;
import mod.azure.azurelib.render.vertex.OverlayTexture;
import mod.azure.azurelib.render.vertex.RenderType;
import mod.azure.azurelib.render.vertex.VertexConsumer;

import net.minecraft.client.renderer.GlStateManager;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * Captures translucent quads and re-emits them to the delegate buffer source sorted back-to-front by the eye-space
 * position of each quad's centroid. Quads are sorted across all captured RenderTypes; the delegate buffer is switched
 * whenever the RenderType of the next quad changes.
 * <p>
 * RenderTypes rejected by the filter bypass the capture entirely and reach the delegate immediately. Quads captured
 * inside an {@link #pushUnsorted()}/{@link #popUnsorted()} region are not sorted; they are emitted after the sorted
 * quads in their original order. With an orthographic projection the sort key is the eye-space depth, otherwise the
 * squared distance to the eye.
 */
public final class AzTranslucencySorter implements MultiBufferSource {

	/** Translucent RenderTypes that draw plain textured quads and are safe to reorder. */
	public static final Predicate<RenderType> DEFAULT_FILTER = renderType -> renderType.isTranslucent() && !renderType.isGlint() && renderType.glMode() == GL11.GL_QUADS;

	/**
	 * Vertex layout: position x,y,z as float bits, packed ARGB colour, u,v as float bits, packed
	 * overlay, packed light, then normal x,y,z as float bits.
	 */
	private static final int INTS_PER_VERTEX = 11;
	private static final int INTS_PER_QUAD = INTS_PER_VERTEX * 4;
	private static final FloatBuffer MATRIX = BufferUtils.createFloatBuffer(16);

	private final float[] modelView = new float[16];

	private MultiBufferSource delegate;
	private Predicate<RenderType> filter = DEFAULT_FILTER;
	private boolean active;
	private int unsortedDepth;

	private final List<Capture> capturePool = new ArrayList<>();
	private int captureCount;

	/** Translucent captures, re-emitted sorted back-to-front. */
	private final IdentityHashMap<RenderType, Capture> sortedCaptures = new IdentityHashMap<>();
	/** Translucent captures inside an {@link #pushUnsorted()} region, re-emitted in their original order. */
	private final IdentityHashMap<RenderType, Capture> unsortedCaptures = new IdentityHashMap<>();

	private int[] vertices = new int[INTS_PER_QUAD * 64];
	private int[] quadCapture = new int[64];
	private boolean[] quadSorted = new boolean[64];
	private float[] quadKeys = new float[64];
	private float[] quadCentroids = new float[3 * 64];
	private int quadCount;
	private int[] order = new int[64];
	private int[] scratch = new int[64];

	/** Begin capturing translucent quads, forwarding everything else to {@code delegate}. */
	public void begin(MultiBufferSource delegate, Predicate<RenderType> filter) {
		// Captures cannot nest within one instance; a second begin() before end() or abort()
		// throws.
		if (this.active) {
			throw new IllegalStateException("Translucency sorter is already capturing");
		}
		this.delegate = delegate;
		this.filter = filter;
		this.active = true;
		this.unsortedDepth = 0;
	}

	/** Sort the captured quads and re-emit them to the delegate. Safe to call when not capturing. */
	public void end() {
		try {
			if (this.active) {
				this.flush();
			}
		} finally {
			// Resetting in finally clears captured state even if flushing throws, so the next
			// begin() does not fail.
			this.reset();
		}
	}

	/** Discard any captured quads without emitting them. */
	public void abort() {
		this.reset();
	}

	public boolean isActive() {
		return this.active;
	}

	/** Capture translucent quads without reordering them until {@link #popUnsorted()}; they are emitted after the sorted quads. */
	public void pushUnsorted() {
		this.unsortedDepth++;
	}

	public void popUnsorted() {
		// Unbalanced pops are ignored, so the depth never goes below zero.
		if (this.unsortedDepth > 0) {
			this.unsortedDepth--;
		}
	}

	/** The buffer source to draw intermediate (opaque) work to while {@link AzTranslucencySorter} is capturing. */
	public MultiBufferSource delegate() {
		return this.delegate;
	}

	/**
	 * Flushes the given buffer source's deferred batches. Any stack of translucency sorters wrapping the real buffer
	 * source is reached through, so the underlying batches are ended without ending the sorter's translucent capture.
	 */
	public static void endBatch(MultiBufferSource source) {
		MultiBufferSource inner = source;
		// Walks through nested sorters to the buffer source they wrap.
		while (inner instanceof AzTranslucencySorter) {
			inner = ((AzTranslucencySorter) inner).delegate;
		}
		if (inner instanceof AzBufferSource) {
			((AzBufferSource) inner).endBatch();
		}
	}

	@Override
	public VertexConsumer getBuffer(RenderType renderType) {
		if (!this.active || !this.filter.test(renderType)) {
			return this.delegate.getBuffer(renderType);
		}
		// The sorted flag is fixed when a Capture is created. A consumer fetched before
		// pushUnsorted() keeps producing sorted quads.
		boolean sorted = this.unsortedDepth == 0;
		IdentityHashMap<RenderType, Capture> captures = sorted ? this.sortedCaptures : this.unsortedCaptures;
		Capture capture = captures.get(renderType);
		if (capture == null) {
			capture = this.obtainCapture(renderType, sorted);
			captures.put(renderType, capture);
		}
		return capture;
	}

	private Capture obtainCapture(RenderType renderType, boolean sorted) {
		Capture capture;
		if (this.captureCount < this.capturePool.size()) {
			capture = this.capturePool.get(this.captureCount);
		} else {
			capture = new Capture();
			this.capturePool.add(capture);
		}
		capture.reset(renderType, sorted, this.captureCount);
		this.captureCount++;
		return capture;
	}

	private void flush() {
		// With nothing captured, the GL matrix reads are skipped.
		if (this.quadCount == 0) {
			return;
		}
		this.computeKeys();

		// Order the sorted-capture quads back-to-front (descending key) with a stable sort, then
		// append the unsorted-capture quads after them in their original order.
		this.ensureOrderCapacity(this.quadCount);
		int sortedCount = 0;
		for (int i = 0; i < this.quadCount; i++) {
			if (this.quadSorted[i]) {
				this.order[sortedCount++] = i;
			}
		}
		// The sort is stable, so quads with equal keys keep their submission order.
		AzQuadOrdering.sortDescendingStable(this.order, this.quadKeys, sortedCount, this.scratch);
		int total = sortedCount;
		for (int i = 0; i < this.quadCount; i++) {
			if (!this.quadSorted[i]) {
				this.order[total++] = i;
			}
		}

		this.emit(total);
	}

	private void computeKeys() {
		MATRIX.clear();
		GlStateManager.func_179111_a(GL11.GL_PROJECTION_MATRIX, MATRIX);
		// A perspective projection has 0 in element 15 and an orthographic one has 1, which picks
		// the sort key below.
		boolean orthographic = MATRIX.get(15) == 1.0F;

		MATRIX.clear();
		// Keys use the model-view matrix current at end(), not at capture time, so captured
		// positions must be in the space that matrix maps to eye space.
		GlStateManager.func_179111_a(GL11.GL_MODELVIEW_MATRIX, MATRIX);
		MATRIX.get(this.modelView);
		// column-major: m[c*4 + r]
		float[] m = this.modelView;

		for (int quad = 0; quad < this.quadCount; quad++) {
			if (!this.quadSorted[quad]) {
				continue;
			}
			int c = quad * 3;
			float x = this.quadCentroids[c];
			float y = this.quadCentroids[c + 1];
			float z = this.quadCentroids[c + 2];
			float eyeX = m[0] * x + m[4] * y + m[8] * z + m[12];
			float eyeY = m[1] * x + m[5] * y + m[9] * z + m[13];
			float eyeZ = m[2] * x + m[6] * y + m[10] * z + m[14];
			// The eye looks down negative Z, so a larger -eyeZ is farther away and sorts first.
			// Squared distance keeps the same order as distance without a square root.
			this.quadKeys[quad] = orthographic ? -eyeZ : eyeX * eyeX + eyeY * eyeY + eyeZ * eyeZ;
		}
	}

	private void emit(int count) {
		RenderType current = null;
		VertexConsumer consumer = null;
		for (int i = 0; i < count; i++) {
			int quad = this.order[i];
			RenderType renderType = this.capturePool.get(this.quadCapture[quad]).renderType;
			if (renderType != current) {
				// Ending the delegate's batch before switching RenderType draws the quads already
				// sent for the previous type first, so back-to-front order holds across types.
				// Delegates that are not an AzBufferSource get no such flush.
				if (this.delegate instanceof AzBufferSource) {
					((AzBufferSource) this.delegate).endBatch();
				}
				consumer = this.delegate.getBuffer(renderType);
				current = renderType;
			}
			int base = quad * INTS_PER_QUAD;
			for (int v = 0; v < 4; v++) {
				int o = base + v * INTS_PER_VERTEX;
				int color = this.vertices[o + 3];
				int overlay = this.vertices[o + 6];
				int light = this.vertices[o + 7];
				// Colour is unpacked from ARGB, for example 0x80FF0000 gives red 255, green 0,
				// blue 0 and alpha 128. Overlay and light hold U in the low 16 bits and V in the
				// high 16 bits.
				consumer.vertex(Float.intBitsToFloat(this.vertices[o]), Float.intBitsToFloat(this.vertices[o + 1]), Float.intBitsToFloat(this.vertices[o + 2]))
						.color(color >>> 16 & 0xFF, color >>> 8 & 0xFF, color & 0xFF, color >>> 24)
						.uv(Float.intBitsToFloat(this.vertices[o + 4]), Float.intBitsToFloat(this.vertices[o + 5]))
						.overlayCoords(overlay & 0xFFFF, overlay >>> 16)
						.uv2(light & 0xFFFF, light >>> 16)
						.normal(Float.intBitsToFloat(this.vertices[o + 8]), Float.intBitsToFloat(this.vertices[o + 9]), Float.intBitsToFloat(this.vertices[o + 10]));
				consumer.endVertex();
			}
		}
	}

	private void addQuad(Capture capture) {
		// All per-quad arrays double together once full, for example 64 to 128 quads. order and
		// scratch grow separately in ensureOrderCapacity.
		if (this.quadCount == this.quadCapture.length) {
			int size = this.quadCount * 2;
			this.vertices = Arrays.copyOf(this.vertices, size * INTS_PER_QUAD);
			this.quadCapture = Arrays.copyOf(this.quadCapture, size);
			this.quadSorted = Arrays.copyOf(this.quadSorted, size);
			this.quadKeys = Arrays.copyOf(this.quadKeys, size);
			this.quadCentroids = Arrays.copyOf(this.quadCentroids, size * 3);
		}

		int[] quadData = capture.quad;
		System.arraycopy(quadData, 0, this.vertices, this.quadCount * INTS_PER_QUAD, INTS_PER_QUAD);

		float cx = 0.0F, cy = 0.0F, cz = 0.0F;
		for (int v = 0; v < 4; v++) {
			int o = v * INTS_PER_VERTEX;
			cx += Float.intBitsToFloat(quadData[o]);
			cy += Float.intBitsToFloat(quadData[o + 1]);
			cz += Float.intBitsToFloat(quadData[o + 2]);
		}
		int centroidBase = this.quadCount * 3;
		// The centroid is the mean of the four corners, for example corner x values 0, 1, 1, 0
		// give 0.5.
		this.quadCentroids[centroidBase] = cx * 0.25F;
		this.quadCentroids[centroidBase + 1] = cy * 0.25F;
		this.quadCentroids[centroidBase + 2] = cz * 0.25F;

		// The capture index is its slot in capturePool. emit() resolves it there, which stays
		// valid because the pool is only reset after emitting.
		this.quadCapture[this.quadCount] = capture.index;
		this.quadSorted[this.quadCount] = capture.sorted;
		this.quadCount++;
	}

	private void ensureOrderCapacity(int size) {
		if (this.order.length < size) {
			this.order = new int[Math.max(size, this.order.length * 2)];
			// The stable sort needs scratch space at least as long as order.
			this.scratch = new int[this.order.length];
		}
	}

	private void reset() {
		for (int i = 0; i < this.captureCount; i++) {
			this.capturePool.get(i).clear();
		}
		this.sortedCaptures.clear();
		this.unsortedCaptures.clear();
		this.captureCount = 0;
		this.quadCount = 0;
		this.unsortedDepth = 0;
		this.active = false;
	}

	/** Accumulates one RenderType's vertices and packs them into flat int quads. */
	private final class Capture implements VertexConsumer {
		private final int[] quad = new int[INTS_PER_QUAD];
		private RenderType renderType;
		private boolean sorted;
		private int index;
		private int finished;
		private float x, y, z, u, v, nx, ny, nz;
		private int color, overlay, light;

		void reset(RenderType renderType, boolean sorted, int index) {
			this.renderType = renderType;
			this.sorted = sorted;
			this.index = index;
			this.finished = 0;
			this.x = this.y = this.z = this.u = this.v = this.nx = this.ny = this.nz = 0.0F;
			// These defaults apply until a caller sets the attribute: opaque white colour, no
			// overlay and the given light value. Each attribute also carries over to later
			// vertices until it is set again.
			this.color = 0xFFFFFFFF;
			this.overlay = OverlayTexture.NO_OVERLAY;
			this.light = 0xF000F0;
		}

		void clear() {
			this.renderType = null;
			this.finished = 0;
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
			this.overlay = (overlayU & 0xFFFF) | ((overlayV & 0xFFFF) << 16);
			return this;
		}

		@Override
		public VertexConsumer uv2(int lightU, int lightV) {
			this.light = (lightU & 0xFFFF) | ((lightV & 0xFFFF) << 16);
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
			int o = this.finished * INTS_PER_VERTEX;
			this.quad[o] = Float.floatToRawIntBits(this.x);
			this.quad[o + 1] = Float.floatToRawIntBits(this.y);
			this.quad[o + 2] = Float.floatToRawIntBits(this.z);
			this.quad[o + 3] = this.color;
			this.quad[o + 4] = Float.floatToRawIntBits(this.u);
			this.quad[o + 5] = Float.floatToRawIntBits(this.v);
			this.quad[o + 6] = this.overlay;
			this.quad[o + 7] = this.light;
			this.quad[o + 8] = Float.floatToRawIntBits(this.nx);
			this.quad[o + 9] = Float.floatToRawIntBits(this.ny);
			this.quad[o + 10] = Float.floatToRawIntBits(this.nz);
			// Only every fourth vertex completes a quad. A trailing partial quad of 1 to 3
			// vertices is never emitted, because clear() drops it.
			if (++this.finished == 4) {
				AzTranslucencySorter.this.addQuad(this);
				this.finished = 0;
			}
		}
	}
}
