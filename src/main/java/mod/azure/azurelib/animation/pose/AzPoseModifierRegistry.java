package mod.azure.azurelib.animation.pose;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ordered collection of {@link AzPoseModifier} stages for one animatable type.
 * <p>
 * Modifiers run in ascending order of {@code (priority asc, order asc)}, where {@code order} is the
 * registration sequence and only disambiguates entries that share a priority.
 * <p>
 * The {@link #version()} changes whenever the sorted view is rebuilt after the set of modifiers
 * changed.
 *
 * @param <T> the animatable type
 */
public final class AzPoseModifierRegistry<T> {

	private static final Comparator<AzPoseModifierEntry<?>> RUN_ORDER = Comparator
			.<AzPoseModifierEntry<?>>comparingInt(AzPoseModifierEntry::priority)
			.thenComparingInt(AzPoseModifierEntry::order);

	/**
	 * Shared empty array. When the list is empty, toArray(NO_ENTRIES) returns this same instance;
	 * otherwise it allocates a new array of the right size.
	 */
	private static final AzPoseModifierEntry[] NO_ENTRIES = new AzPoseModifierEntry[0];

	private final Map<String, AzPoseModifierEntry<T>> entriesById = new LinkedHashMap<>();
	private AzPoseModifierEntry<T>[] sorted = NO_ENTRIES;
	private boolean dirty;
	private int version;
	private int nextOrder;

	/**
	 * Registers a modifier under {@code id}.
	 * @throws IllegalArgumentException if {@code id} is already registered
	 */
	public AzPoseModifierEntry<T> add(String id, AzPoseModifier<T> modifier) {
		if (entriesById.containsKey(id)) {
			throw new IllegalArgumentException("A pose modifier with id '" + id + "' is already registered");
		}

		// nextOrder only ever grows, so an id removed and added again runs after every
		// equal-priority entry registered before it.
		final AzPoseModifierEntry<T> entry = new AzPoseModifierEntry<>(this, id, modifier, nextOrder++);
		entriesById.put(id, entry);

		markDirty();

		return entry;
	}

	/** @return {@code true} if the modifier was registered and is now removed */
	public boolean remove(String id) {
		final boolean removed = entriesById.remove(id) != null;

		if (removed) {
			markDirty();
		}

		return removed;
	}

	/** @return the entry for {@code id}, or {@code null} if nothing is registered under it */
	public AzPoseModifierEntry<T> get(String id) {
		return entriesById.get(id);
	}

	public boolean isEmpty() {
		return entriesById.isEmpty();
	}

	/**
	 * @return a counter that changes whenever the sorted view is rebuilt after an
	 * {@link #add}/{@link #remove} or another invalidation
	 */
	public int version() {
		// Resorts first, so a caller comparing versions sees the bump from a pending add or
		// remove.
		resortIfDirty();

		return this.version;
	}

	/** Ordered view of the registered entries, in run order. */
	AzPoseModifierEntry<T>[] sorted() {
		resortIfDirty();

		return this.sorted;
	}

	/**
	 * Package-private so other code in this package can force a resort without changing the set of
	 * entries.
	 */
	void markDirty() {
		this.dirty = true;
	}

	/**
	 * Lazy rebuild: any number of adds and removes cost one sort at the next read.
	 */
	private void resortIfDirty() {
		if (!this.dirty)
			return;

		final ArrayList<AzPoseModifierEntry<T>> list = new ArrayList<>(this.entriesById.values());

		list.sort(RUN_ORDER);

		// The array is handed out directly by sorted(), so callers must not write into it.
		this.sorted = list.toArray(NO_ENTRIES);
		this.version++;
		this.dirty = false;
	}
}
