/*
 * Stores MoLang variable values for one scope, while the slot numbers for variable names are
 * assigned once and shared by every scope. Name-based methods pass the name through variableName
 * and then call the matching slot-based method. Reads and removals only look up existing slots;
 * set and setObject allocate a slot when the name is new. Slot-based methods index the parallel
 * values and assigned arrays, plus an objects array that is created only when the first
 * non-numeric value is stored. One static current scope is swapped with setCurrent and read with
 * current.
 */
package mod.azure.azurelib.core.molang;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backing storage for MoLang variables. Variable names are mapped to process-wide slot indices.
 * Ordinary numeric values are stored in a compact double array; only explicitly supplied object
 * values use an object side table.
 */
public final class MolangScope {

    /**
     * Process-wide fallback scope, used when no other scope is set.
     */
    public static final MolangScope GLOBAL = new MolangScope();
    /**
     * SLOT_NAMES is the reverse of SLOTS, so the list index equals the slot. Both only grow, so a
     * slot is never reused, even after remove or clear.
     */
    private static final Map<String, Integer> SLOTS = new ConcurrentHashMap<>();
    private static final List<String> SLOT_NAMES = new ArrayList<>();
    /**
     * This is a single static field shared by all callers, with no per-thread copy.
     */
    private static MolangScope current = GLOBAL;
    /**
     * values and assigned always have the same length because ensureCapacity grows them together.
     * Once objects exists, it keeps that length too.
     */
    private double[] values = new double[8];
    private boolean[] assigned = new boolean[8];
    private Object[] objects;

    /**
     * Returns the active scope, defaulting to {@link #GLOBAL}.
     */
    public static MolangScope current() {
        return current;
    }

    /**
     * Sets the active scope and returns the previous scope so callers can restore it:
     * {@code MolangScope prev = MolangScope.setCurrent(scope); try { ... } finally { MolangScope.setCurrent(prev); }}.
     */
    public static MolangScope setCurrent(MolangScope scope) {
        MolangScope previous = current;
        current = scope == null ? GLOBAL : scope;
        return previous;
    }

    /**
     * The first lookup takes no lock. On a miss, the map is checked again under the SLOT_NAMES
     * lock, so two callers adding the same new name receive one slot. For example, the first name
     * gets 0 and the next new name gets 1.
     */
    static int slot(String normalizedName) {
        Integer existing = SLOTS.get(normalizedName);
        if (existing != null) return existing;
        synchronized (SLOT_NAMES) {
            existing = SLOTS.get(normalizedName);
            if (existing != null) return existing;
            int slot = SLOT_NAMES.size();
            SLOT_NAMES.add(normalizedName);
            SLOTS.put(normalizedName, slot);
            return slot;
        }
    }

    /**
     * A name that starts with "variable." after lowercasing and normalization is kept as is; any
     * other name has that prefix added in front.
     */
    static String variableName(String name) {
        String normalized = MolangParser.normalizeName(name.toLowerCase(Locale.ROOT));
        return normalized.startsWith("variable.") ? normalized : "variable." + normalized;
    }

    public double get(int slot) {
        // Slots past the arrays or never assigned read 0.0. Object-valued slots also read 0.0,
        // because setObject stores 0.0 for them.
        return slot < assigned.length && assigned[slot] ? values[slot] : 0.0;
    }

    public boolean isSet(int slot) {
        if (slot >= assigned.length || !assigned[slot]) return false;
        if (objects == null) return true;
        Object value = objects[slot];
        // A weakly held object that has been collected makes this return false, even though
        // assigned is still true.
        return !(value instanceof WeakReference<?>) || ((WeakReference<?>) value).get() != null;
    }

    public void set(int slot, double value) {
        ensureCapacity(slot);
        values[slot] = value;
        assigned[slot] = true;
        // Clearing the object entry turns the slot back into a numeric one, so getObject returns
        // null and snapshot lists it again.
        if (objects != null) objects[slot] = null;
    }

    public void setObject(int slot, Object value) {
        if (value == null || value instanceof Number) {
            set(slot, value == null ? 0.0 : ((Number) value).doubleValue());
            return;
        }
        ensureCapacity(slot);
        if (objects == null) objects = new Object[values.length];
        Object existing = objects[slot];
        // When the same object is already held weakly, the existing WeakReference is kept rather
        // than a new one being allocated.
        if (!(existing instanceof WeakReference<?>)
            || ((WeakReference<?>) existing).get() != value) {
            // Strings and arrays are held directly; other objects are held weakly so the scope does not keep them alive.
            objects[slot] = value instanceof String || value instanceof MolangArray ? value
                    : new WeakReference<>(value);
        }
        values[slot] = 0.0;
        assigned[slot] = true;
    }

    public Object getObject(int slot) {
        // Checking the slot against objects.length also bounds assigned, since both arrays grow
        // together.
        if (objects == null || slot >= objects.length || !assigned[slot]) return null;
        Object value = objects[slot];
        return value instanceof WeakReference<?> ? ((WeakReference<?>) value).get() : value;
    }

    public void remove(int slot) {
        if (slot < assigned.length) {
            assigned[slot] = false;
            values[slot] = 0.0;
            if (objects != null) objects[slot] = null;
        }
    }

    private void ensureCapacity(int slot) {
        if (slot >= values.length) {
            // Example: slot 8 with length 8 grows to max(9, 16) = 16; slot 40 grows to 41.
            int size = Math.max(slot + 1, values.length * 2);
            values = Arrays.copyOf(values, size);
            assigned = Arrays.copyOf(assigned, size);
            if (objects != null) objects = Arrays.copyOf(objects, size);
        }
    }

    public double get(String name) {
        Integer slot = SLOTS.get(variableName(name));
        return slot == null ? 0.0 : get(slot);
    }

    public void set(String name, double value) {
        set(slot(variableName(name)), value);
    }
    public void setObject(String name, Object value) {
        setObject(slot(variableName(name)), value);
    }

    public Object getObject(String name) {
        Integer slot = SLOTS.get(variableName(name));
        return slot == null ? null : getObject(slot);
    }

    public boolean isSet(String name) {
        Integer slot = SLOTS.get(variableName(name));
        return slot != null && isSet(slot);
    }

    public void remove(String name) {
        Integer slot = SLOTS.get(variableName(name));
        if (slot != null) remove(slot);
    }

    /**
     * Array sizes and the shared slot allocations are kept; only this scope's values are reset.
     */
    public void clear() {
        Arrays.fill(values, 0.0);
        Arrays.fill(assigned, false);
        if (objects != null) Arrays.fill(objects, null);
    }

    /**
     * Returns a copy of the currently assigned numeric variables.
     * Object-valued variables are available through {@link #objectSnapshot()}.
     */
    public Map<String, Double> snapshot() {
        LinkedHashMap<String, Double> snapshot = new LinkedHashMap<>();
        // The lock stops slot() from adding to SLOT_NAMES during iteration. Entries come out in
        // slot order. A slot whose weak object was collected has a non-null entry, so it appears
        // in neither snapshot.
        synchronized (SLOT_NAMES) {
            for (int i = 0; i < assigned.length && i < SLOT_NAMES.size(); i++) {
                if (assigned[i] && (objects == null || objects[i] == null))
                    snapshot.put(SLOT_NAMES.get(i), values[i]);
            }
        }
        return snapshot;
    }

    public Map<String, Object> objectSnapshot() {
        LinkedHashMap<String, Object> snapshot = new LinkedHashMap<>();
        if (objects == null) return snapshot;
        synchronized (SLOT_NAMES) {
            for (int i = 0; i < objects.length && i < SLOT_NAMES.size(); i++) {
                Object value = getObject(i);
                if (value != null) snapshot.put(SLOT_NAMES.get(i), value);
            }
        }
        return snapshot;
    }

    @Override
    public String toString() {
        Map<String, Object> objectValues = objectSnapshot();
        // Numeric entries come first, then object entries only when there are any.
        return "MolangScope" + snapshot() + (objectValues.isEmpty() ? "" : objectValues);
    }
}
