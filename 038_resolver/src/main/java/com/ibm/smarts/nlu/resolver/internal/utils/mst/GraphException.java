package com.ibm.smarts.nlu.resolver.internal.utils.mst;

/**
 * Thrown when a {@link Graph} cannot take a change, such as an edge to a vertex it does not have.
 */
public class GraphException extends Exception {

    /**
     * This is checked, so every graph change that can fail must declare it.
     */
    private static final long serialVersionUID = 1L;

    public GraphException(String message) {
        super(message);
    }
}
