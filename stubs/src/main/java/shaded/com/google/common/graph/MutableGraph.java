// Stand-in for a relocated ("shaded") copy of Guava's graph package: a thin hand-on to Guava's own
// com.google.common.graph.MutableGraph.
package shaded.com.google.common.graph;

/** A graph that edges can be added to; see Guava's {@code com.google.common.graph.MutableGraph}. */
public final class MutableGraph<N> {

    private final com.google.common.graph.MutableGraph<N> graph;

    MutableGraph(com.google.common.graph.MutableGraph<N> graph) {
        this.graph = graph;
    }

    /** Adds the edge (and its nodes); false when it was there already. */
    public boolean putEdge(N nodeU, N nodeV) {
        return graph.putEdge(nodeU, nodeV);
    }

    com.google.common.graph.MutableGraph<N> guavaGraph() {
        return graph;
    }
}
