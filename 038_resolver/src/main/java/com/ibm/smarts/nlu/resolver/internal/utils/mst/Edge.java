/*
 * A directed, weighted edge between two integer vertex indices that carries arbitrary data; the
 * spanning-tree graph stores these in per-source adjacency lists, and only the weight can change
 * after construction.
 */
package com.ibm.smarts.nlu.resolver.internal.utils.mst;

import java.util.Objects;

public class Edge<E> {
    private final int source;
    private final int destination;
    private final E data;
    /**
     * This is the only mutable field, and it is part of hashCode, so changing it on an edge held
     * in a hash-based collection changes the edge's hash.
     */
    private double weight;

    public Edge(int source, int destination, E data, double weight) {
        this.source = source;
        this.destination = destination;
        this.data = data;
        this.weight = weight;
    }

    public E getData() {
        return data;
    }

    public int getSource() {
        return source;
    }

    public int getDestination() {
        return destination;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    /**
     * Equal only when source, destination, weight and data all match, so an edge and its reverse
     * are unequal unless source equals destination.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Edge)) return false;
        Edge<?> edge = (Edge<?>) o;
        return getSource() == edge.getSource() &&
                getDestination() == edge.getDestination() &&
                Double.compare(edge.getWeight(), getWeight()) == 0 &&
                Objects.equals(getData(), edge.getData());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getSource(), getDestination(), getData(), getWeight());
    }

    @Override
    public String toString() {
        return "Edge{" +
                "source=" + source +
                ", destination=" + destination +
                ", data=" + data +
                ", weight=" + weight +
                '}';
    }
}
