package mod.azure.azurelib.render.vertex;

/**
 * Overlay coordinates, packed as {@code u | v << 16}.
 */
public final class OverlayTexture {
	/** No hurt tint and no white flash: {@code (0, 10)}. */
	public static final int NO_OVERLAY = 10 << 16;

	private OverlayTexture() {}
}
