package app.util.order;

import java.util.Comparator;

import com.google.common.base.Preconditions;

/**
 * Comparator which uses the natural ordering of {@link Comparable}s.
 */
final class NaturalOrder implements Comparator {
    /** Instance of this {@code Comparator}. */
    public static final NaturalOrder INSTANCE = new NaturalOrder();

    /**
     * Constructs a new {@code NaturalOrder} instance.
     */
    private NaturalOrder() {
    }

    /**
     * Compares two non-null objects by their natural ordering.
     *
     * @param a the first object to compare
     * @param b the second object to compare
     * @return negative integer, zero, or positive integer as the first argument is less than, equal
     *     to, or greater than the second.
     */
    public int compareNonNull(Comparable a, Comparable b) {
        // Both arguments go through Preconditions.checkNotNull before compareTo is reached, so a null is never
        // handed to compareTo.
        Preconditions.checkNotNull(a, "a");
        Preconditions.checkNotNull(b, "b");

        // The sign and magnitude come straight from compareTo, so callers must test only the sign.
        return a.compareTo(b);
    }

    @Override public int compare(Object a, Object b) {
        // Raw Comparator: an argument that is not a Comparable fails here with ClassCastException
        // before any null check runs.
        return compareNonNull((Comparable) a, (Comparable) b);
    }

    @Override public final Comparator reversed() {
        // Shared singleton; ReverseOrder.reversed returns NaturalOrder.INSTANCE, so reversing
        // twice gives back this same instance.
        return ReverseOrder.INSTANCE;
    }
}
