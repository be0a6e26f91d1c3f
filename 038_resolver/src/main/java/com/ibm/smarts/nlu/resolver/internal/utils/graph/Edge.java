package com.ibm.smarts.nlu.resolver.internal.utils.graph;

/**
 * Directed edge between two vertices of a {@link Graph}, weighted separately at each end. Equality
 * is identity, so a path can remove exactly the edge it added.
 */
public class Edge {
    private final int source;
    private final int destination;
    private final double sourceWeight;
    private final double destinationWeight;

    /**
     * Vertices are plain int indices, and nothing here checks that they lie in a graph. Each
     * weight belongs to its own end, so the two may differ.
     */
    public Edge(int source, int destination, double sourceWeight, double destinationWeight) {
        this.source = source;
        this.destination = destination;
        this.sourceWeight = sourceWeight;
        this.destinationWeight = destinationWeight;
    }

    public int getSource() {
        return source;
    }

    public int getDestination() {
        return destination;
    }

    public double getSourceWeight() {
        return sourceWeight;
    }

    public double getDestinationWeight() {
        return destinationWeight;
    }
}
