// Stand-in for a relocated ("shaded") copy of Guava's graph package: a thin hand-on to Guava's own
// com.google.common.graph.GraphBuilder.
package shaded.com.google.common.graph;

/** Builds a {@link MutableGraph}; see Guava's {@code com.google.common.graph.GraphBuilder}. */
public final class GraphBuilder<N> {

    private final com.google.common.graph.GraphBuilder<N> builder;

    private GraphBuilder(com.google.common.graph.GraphBuilder<N> builder) {
        this.builder = builder;
    }

    public static GraphBuilder<Object> undirected() {
        return new GraphBuilder<>(com.google.common.graph.GraphBuilder.undirected());
    }

    public GraphBuilder<N> allowsSelfLoops(boolean allowsSelfLoops) {
        builder.allowsSelfLoops(allowsSelfLoops);
        return this;
    }

    public <N1 extends N> MutableGraph<N1> build() {
        return new MutableGraph<>(builder.<N1>build());
    }
}
