package com.ibm.smarts.ontology.util;

/**
 * Mutable pair. Either member may be null.
 */
public class Pair<F, S> {
    private F first; // first member of pair
    private S second; // second member of pair

    /**
     * create an empty pair
     */
    public Pair() {
        // Nothing to do
    }

    /**
     * create a pair and initialize it
     */
    public Pair(F firstElement, S secondElement) {
        this.first = firstElement;
        this.second = secondElement;
    }

    /**
     * sets the first member of the pair
     * 
     * @param firstElement
     *            the new first member of the pair
     */
    public void setFirst(F firstElement) {
        this.first = firstElement;
    }

    /**
     * returns the first element of the pair
     * 
     * @return the first element
     */
    public F getFirst() {
        return this.first;
    }

    /**
     * Set the second element of the pair
     * 
     * @param secondElement
     */
    public void setSecond(S secondElement) {
        this.second = secondElement;
    }

    /**
     * returns the second element of the pair
     * 
     * @return the second element
     */
    public S getSecond() {
        return this.second;
    }

    /**
     * A null member contributes 0 to the sum. Because the sum is symmetric, (a, b) and (b, a) hash
     * the same. Mutating a pair while it is a key in a hashed collection breaks lookups.
     */
    @Override
    public int hashCode() {
        if (this.first == null && this.second == null) {
            return 0;
        }
        int code = 0;
        if (this.first != null) {
            code = this.first.hashCode();
        }

        if (this.second != null) {
            code += this.second.hashCode();
        }

        return code;
    }

    @Override
    public boolean equals(Object obj) {
        // Accepts any Pair regardless of its type parameters, comparing the members with their own
        // equals.
        if (!(obj instanceof Pair)) {
            return false;
        }

        Pair otherPair = (Pair) obj;

        if (this.first == null) {
            if (otherPair.first != null) {
                return false;
            }
        } else if (!this.first.equals(otherPair.first)) {
            return false;
        }

        if (this.second == null) {
            if (otherPair.second != null) {
                return false;
            }
        } else if (!this.second.equals(otherPair.second)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('(').append(this.first).append(", ").append(this.second).append(')');
        return sb.toString();
    }
}
