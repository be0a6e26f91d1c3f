package com.ibm.smarts.nlu.resolver.internal.utils.mst;

/**
 * Thrown when an edge names a vertex outside the graph.
 */
public class GraphInvalidEdgeException extends GraphException {

    private static final long serialVersionUID = 1L;

    public GraphInvalidEdgeException(Edge<?> edge) {
        // The message holds the edge's string form, as its toString gives it.
        super("Invalid edge: " + edge);
    }
}
