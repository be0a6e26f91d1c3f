package com.ibm.smarts.dds.core.numerics.util;

import java.util.Objects;

/**
 * An ordered pair of two items of the same type, usable as a map key.
 * (a, b) and (b, a) are different pairs.
 *
 * @param <T> the type of both items
 */
public class Pair<T> {
    private final T first;
    private final T second;

    /**
     * Constructor
     *
     * @param first  the first item
     * @param second the second item
     */
    public Pair(T first, T second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof, so an instance of a subclass never equals a plain Pair
        // and equals stays symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Pair<?> other = (Pair<?>) o;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        // Order-sensitive and null-tolerant: (a, b) and (b, a) generally hash differently, and
        // null items are allowed.
        return Objects.hash(first, second);
    }
}
