package mod.azure.azurelib.core.molang;

import java.util.Arrays;
import java.util.Collection;
import java.util.StringJoiner;

/**
 * Immutable heterogeneous MoLang array value.
 *
 * <p>Elements keep their dynamic value kinds. Numeric values are stored as
 * {@link Double}, null values become numeric zero, and strings stay strings
 * instead of being coerced into numbers.
 */
public final class MolangArray {

    /**
     * Shared empty array.
     */
    public static final MolangArray EMPTY = new MolangArray(new Object[0]);

    /**
     * Backing storage. Never mutate this array.
     */
    private final Object[] elements;

    private MolangArray(Object[] elements) {
        this.elements = elements;
    }

    /**
     * Constructs a MoLang array from a defensive copy of the supplied elements.
     * Numeric values are normalized to {@link Double} and null values become
     * numeric zero.
     */
    public static MolangArray of(Object... elements) {
        if (elements.length == 0) return EMPTY;

        // Copying into an Object[] keeps the backing array able to hold the Doubles that normalize
        // returns. A caller's String[] passed as varargs would otherwise throw ArrayStoreException
        // on the first null or number.
        Object[] copy = Arrays.copyOf(elements, elements.length, Object[].class);
        for (int i = 0; i < copy.length; i++) {
            copy[i] = normalize(copy[i]);
        }
        return new MolangArray(copy);
    }

    /**
     * Constructs from a collection using its current encounter order.
     */
    public static MolangArray of(Collection<?> elements) {
        // Empty collections share EMPTY. Otherwise the array from toArray is copied and normalized
        // again by of(Object...).
        return elements.isEmpty() ? EMPTY : of(elements.toArray());
    }

    /**
     * Constructs a numeric array, boxing each value as a {@link Double}.
     */
    public static MolangArray ofNumbers(double... values) {
        if (values.length == 0) return EMPTY;

        Object[] boxed = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            boxed[i] = values[i];
        }
        return new MolangArray(boxed);
    }

    /**
     * Constructs from a caller-owned backing array without copying it. The elements
     * are normalized in place, and the supplied array must not be modified after
     * ownership is transferred.
     */
    public static MolangArray wrap(Object[] elements) {
        if (elements.length == 0) return EMPTY;
        // Normalizing writes back into the caller's array. Its runtime component type must accept
        // Double whenever it holds nulls or non-Double numbers.
        for (int i = 0; i < elements.length; i++) {
            elements[i] = normalize(elements[i]);
        }
        return new MolangArray(elements);
    }

    /**
     * Wraps a Molang index into the range of an array of the given size.
     * {@code 0.0}, negative, and NaN indices return {@code 0}.
     */
    public static int wrapIndex(double index, int size) {
        // NaN fails every comparison, so this single test sends NaN, zero and negatives to 0.
        if (!(index > 0.0)) return 0;
        double floored = Math.floor(index);
        // Casting values at or past Integer.MAX_VALUE would clamp them, so the remainder is taken
        // in double first. For example, 1e10 with size 3 gives 1. Infinity gives NaN, which casts
        // to 0. Size must be positive on the int path, or the remainder throws.
        return floored >= Integer.MAX_VALUE
            ? (int)(floored % size)
            : (int) floored % size;
    }

    /**
     * Returns the number of elements.
     */
    public int size() {
        return elements.length;
    }
    /**
     * Returns whether the array has no elements.
     */
    public boolean isEmpty() {
        return elements.length == 0;
    }

    /**
     * Returns the stored element without further Molang coercion.
     * Index bounds are the caller's responsibility.
     */
    public Object get(int index) {
        return elements[index];
    }

    /**
     * Reads a wrapped index: {@code []} returns {@code 0.0}; {@code -1} and {@code 3}
     * on a size-three array read index {@code 0}.
     */
    public Object getWrapped(double index) {
        // The empty check keeps wrapIndex from dividing by a size of zero.
        return elements.length == 0 ? 0.0 : elements[wrapIndex(index, elements.length)];
    }

    private static Object normalize(Object element) {
        if (element == null)
            return 0.0;
        // Integers, longs and floats become Double, so all numeric elements compare and print
        // alike. Longs beyond 2^53 lose precision.
        if (element instanceof Number && !(element instanceof Double))
            return ((Number) element).doubleValue();
        return element;
    }

    /**
     * Formats as {@code [0.0, 4.5, 'abc']}. Strings are quoted so string values
     * remain distinguishable from numeric values.
     */
    @Override
    public String toString() {
        StringJoiner j = new StringJoiner(", ", "[", "]");
        for (Object e : elements) {
            j.add(e instanceof String ? "'" + e + "'" : String.valueOf(e));
        }
        return j.toString();
    }
}
