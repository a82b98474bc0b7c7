package app.util.order;

import java.util.Comparator;

import com.google.common.base.Preconditions;

/**
 * Comparator which uses the reverse of the natural  ordering of {@link Comparable}s.
 */
final class ReverseOrder implements Comparator {
    /** Instance of this {@code Comparator}. */
    public static final ReverseOrder INSTANCE = new ReverseOrder();

    /**
     * Constructs a new {@code ReverseOrder} instance.
     */
    private ReverseOrder() {
    }

    /**
     * Compares two non-null objects by the reverse of their natural ordering.
     *
     * @param a the first object to compare
     * @param b the second object to compare
     * @return negative integer, zero, or positive integer as the first argument is greater than,
     *     equal to, or less than the second.
     */
    public int compareReverseNonNull(Comparable a, Comparable b) {
        // Both arguments go through Preconditions.checkNotNull before compareTo is reached, so a null is never
        // handed to compareTo.
        Preconditions.checkNotNull(a, "a");
        Preconditions.checkNotNull(b, "b");

        // Swapping the arguments instead of negating a.compareTo(b) avoids overflow, because
        // -Integer.MIN_VALUE is still Integer.MIN_VALUE.
        return b.compareTo(a);
    }

    @Override public int compare(Object a, Object b) {
        // Raw Comparator: an argument that is not a Comparable fails here with ClassCastException.
        return compareReverseNonNull((Comparable) a, (Comparable) b);
    }

    @Override public final Comparator reversed() {
        // Paired with NaturalOrder.reversed, so the two singletons reverse into each other.
        return NaturalOrder.INSTANCE;
    }
}
