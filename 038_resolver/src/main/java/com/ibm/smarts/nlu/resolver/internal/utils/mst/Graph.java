package com.ibm.smarts.nlu.resolver.internal.utils.mst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.stream.Collectors;

/**
 * Graph that can compute its minimum spanning tree.
 *
 */
public class Graph<T, E> {
    /**
     * Vertex i is the node at index i. Both adjacencyList and nodeToVertexMap are built from this
     * order.
     */
    private final List<T> nodes;
    private final List<List<Edge<E>>> adjacencyList;

    private final Map<T, Integer> nodeToVertexMap;

    /**
     * Node used while computing the minimum spanning tree.
     *
     * @param <U>   Data held by the node
     */
    private static class MstNode<U> implements Comparable<MstNode> {
        /**
         * The priority-queue entry for one vertex. It holds the edge that currently reaches it and
         * that edge's weight.
         */
        private final int vertex;
        private U data;
        private double weight = Double.MAX_VALUE;

        public MstNode(int vertex) {
            this.vertex = vertex;
        }

        public MstNode(int vertex, U data, double weight) {
            this(vertex);
            this.data = data;
            this.weight = weight;
        }

        public void setData(U data) {
            this.data = data;
        }

        public void setWeight(double weight) {
            this.weight = weight;
        }

        public U getData() {
            return data;
        }

        public int getVertex() {
            return vertex;
        }

        public double getWeight() {
            return weight;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof MstNode)) return false;
            MstNode<?> mstNode = (MstNode<?>) o;
            return getVertex() == mstNode.getVertex() &&
                    Double.compare(mstNode.getWeight(), getWeight()) == 0 &&
                    Objects.equals(getData(), mstNode.getData());
        }

        @Override
        public int hashCode() {
            return Objects.hash(getVertex(), getData(), getWeight());
        }

        /**
         * Ordered by weight only, so the queue polls the cheapest entry first.
         */
        @Override
        public int compareTo(MstNode o) {
            return Double.compare(weight, o.weight);
        }
    }

    /**
     * Creating a graph using the nodes of the graph. Therefore, edges are not included at this time.
     *
     * @param nodes   Nodes of the graph
     */
    public Graph(List<T> nodes) {
        this.nodes = new ArrayList<>();
        this.nodes.addAll(nodes);

        adjacencyList = new ArrayList<>(nodes.size());
        for (int i = 0; i < nodes.size(); i++) {
            adjacencyList.add(new ArrayList<>());
        }

        nodeToVertexMap = new HashMap<>();
        for (int i = 0; i < nodes.size(); i++) {
            nodeToVertexMap.put(nodes.get(i), i);
        }
    }

    /**
     * Only the upper bound is checked, so a negative index fails in the list lookup instead.
     */
    public void addEdge(Edge edge) throws GraphException {
        if (edge.getSource() >= nodes.size() || edge.getDestination() >= nodes.size()) {
            throw new GraphInvalidEdgeException(edge);
        }

        adjacencyList.get(edge.getSource()).add(edge);
    }

    /**
     * Adds edges to this graph. We add edges for both directions. It is up to the user to weigh the directions
     * accordingly.
     *
     * @param n1       The first node
     * @param n2       The second node
     * @param data     Edge data to use
     * @param weight   Weight of the edge
     * @throws GraphException if a node is not part of the graph
     */
    public void addEdge(T n1, T n2, E data, double weight) throws GraphException {
        // An unknown node maps to Integer.MAX_VALUE, which addEdge rejects with
        // GraphInvalidEdgeException.
        int v = nodeToVertexMap.getOrDefault(n1, Integer.MAX_VALUE);
        int w = nodeToVertexMap.getOrDefault(n2, Integer.MAX_VALUE);

        Edge<E> edge;
        edge = new Edge<>(v, w, data, weight);
        addEdge(edge);
        edge = new Edge<>(w, v, data, weight);
        addEdge(edge);
    }

    /**
     * An out-of-range vertex gets an empty list rather than an exception.
     */
    public List<Edge<E>> getAdjacencyList(int node) {
        if (node >= adjacencyList.size()) return Collections.emptyList();

        return adjacencyList.get(node);
    }

    /**
     * Prim's algorithm rooted at vertex 0, which gets weight 0. An empty graph throws at the root
     * lookup. Lowering a weight re-adds the entry without removing the stale one, so a vertex can
     * be polled again. The result has one edge per vertex reached through an edge; an unconnected
     * vertex still keeps MAX_VALUE and contributes no edge.
     */
    public List<Edge<E>> getMST() {
        boolean[] visited = new boolean[nodes.size()];

        List<MstNode<Edge<E>>> mstNodes = new ArrayList<>(nodes.size());
        for (int i = 0; i < nodes.size(); i++) {
            MstNode<Edge<E>> node = new MstNode<>(i);
            mstNodes.add(node);
        }
        mstNodes.get(0).setWeight(0);

        PriorityQueue<MstNode<Edge<E>>> queue = new PriorityQueue<>();
        // First we add all nodes to the queue
        for (int i = 0; i < nodes.size(); i++) {
            queue.add(mstNodes.get(i));
        }

        while (!queue.isEmpty()) {
            MstNode<Edge<E>> node = queue.poll();

            int vertex = node.getVertex();
            visited[vertex] = true;

            // Explore the adjacent nodes
            List<Edge<E>> adj = adjacencyList.get(vertex);
            for (Edge<E> edge : adj) {
                if (!visited[edge.getDestination()]) {
                    // Compare to see if our current weight is less
                    if (mstNodes.get(edge.getDestination()).getWeight() > edge.getWeight()) {
                        // this is the new weight
                        mstNodes.get(edge.getDestination()).setData(edge);
                        mstNodes.get(edge.getDestination()).setWeight(edge.getWeight());
                        queue.add(mstNodes.get(edge.getDestination()));
                    }
                }
            }
        }

        return mstNodes.stream().map(MstNode::getData).filter(Objects::nonNull).collect(Collectors.toList());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Graph)) return false;
        Graph<?, ?> graph = (Graph<?, ?>) o;
        return Objects.equals(nodes, graph.nodes) &&
                Objects.equals(adjacencyList, graph.adjacencyList) &&
                Objects.equals(nodeToVertexMap, graph.nodeToVertexMap);
    }

    @Override
    public int hashCode() {
        return Objects.hash(nodes, adjacencyList, nodeToVertexMap);
    }

    @Override
    public String toString() {
        return "Graph{" +
                "nodes=" + nodes +
                ", adjacencyList=" + adjacencyList +
                ", nodeToVertexMap=" + nodeToVertexMap +
                '}';
    }
}
