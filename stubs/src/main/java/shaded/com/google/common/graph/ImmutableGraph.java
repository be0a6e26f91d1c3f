// Stand-in for a relocated ("shaded") copy of Guava's graph package: a thin hand-on to Guava's own
// com.google.common.graph.ImmutableGraph.
package shaded.com.google.common.graph;

import java.util.Set;

/** A graph that cannot change; see Guava's {@code com.google.common.graph.ImmutableGraph}. */
public final class ImmutableGraph<N> {

    private final com.google.common.graph.ImmutableGraph<N> graph;

    private ImmutableGraph(com.google.common.graph.ImmutableGraph<N> graph) {
        this.graph = graph;
    }

    public static <N> ImmutableGraph<N> copyOf(MutableGraph<N> graph) {
        return new ImmutableGraph<>(com.google.common.graph.ImmutableGraph.copyOf(graph.guavaGraph()));
    }

    public Set<N> nodes() {
        return graph.nodes();
    }

    public Set<N> adjacentNodes(N node) {
        return graph.adjacentNodes(node);
    }
}
