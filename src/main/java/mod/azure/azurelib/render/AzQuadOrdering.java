package mod.azure.azurelib.render;

/**
 * Orders quad indices by a per-quad key.
 */
public final class AzQuadOrdering {
	private AzQuadOrdering() {}

	/**
	 * Stable merge sort of {@code order[0..count)} by {@code keys[order[i]]}, largest first; equal keys keep their
	 * order. {@code scratch} holds at least {@code count} ints.
	 */
	public static void sortDescendingStable(int[] order, float[] keys, int count, int[] scratch) {
		int[] src = order;
		int[] dst = scratch;
		for (int width = 1; width < count; width <<= 1) {
			for (int lo = 0; lo < count; lo += width << 1) {
				int mid = Math.min(lo + width, count);
				int hi = Math.min(mid + width, count);
				int i = lo, j = mid, k = lo;
				while (i < mid && j < hi) {
					dst[k++] = keys[src[j]] > keys[src[i]] ? src[j++] : src[i++];
				}
				System.arraycopy(src, i, dst, k, mid - i);
				System.arraycopy(src, j, dst, k + mid - i, hi - j);
			}
			int[] swap = src;
			src = dst;
			dst = swap;
		}
		if (src != order) {
			System.arraycopy(src, 0, order, 0, count);
		}
	}
}
