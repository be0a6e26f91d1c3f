package com.ibm.smarts.nlu.resolver.internal.utils.graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Simple directed graph of grouped nodes.
 *
 * @param <T>   Node data
 */
public class Graph<T> {

    /**
     * Vertex numbers are positions in this list, and adjacencyLists is indexed the same way, so
     * nodes must only be appended.
     */
    private List<Node<T>> nodes;
    private List<List<Edge>> adjacencyLists;
    private Map<T, Integer> dataToVertexMap;
    private Map<Integer, Node<T>> vertexToNodeMap;

    private Set<String> nodeGroupSet;
    private Map<String, List<Node<T>>> groupToNodeMap;

    /**
     * Caps the number of edges the depth-first search explores from each start node, bounding the
     * cost on dense graphs.
     */
    private static final int MAX_PATH_DISCOVERY = 250;

    public Graph() {
        nodes = new ArrayList<>();
        adjacencyLists = new ArrayList<>();
        dataToVertexMap = new HashMap<>();
        vertexToNodeMap = new HashMap<>();

        nodeGroupSet = new HashSet<>();
        groupToNodeMap = new HashMap<>();
    }

    /**
     * A node with data equal to an earlier node's data remaps that data to the new vertex, but
     * both nodes stay in the graph.
     */
    public void addNode(Node<T> node) {
        int vertex = nodes.size();
        dataToVertexMap.put(node.getData(), vertex);
        vertexToNodeMap.put(vertex, node);
        nodes.add(node);
        adjacencyLists.add(new ArrayList<>());


        nodeGroupSet.add(node.getGroupId());

        List<Node<T>> listOfNodes = groupToNodeMap.computeIfAbsent(node.getGroupId(), id -> new ArrayList<>());
        listOfNodes.add(node);
    }

    public void addNodes(List<Node<T>> nodes) {
        nodes.forEach(this::addNode);
    }

    /**
     * The source must already be a vertex, or the list lookup throws IndexOutOfBoundsException.
     */
    public void addEdge(Edge edge) {
        adjacencyLists.get(edge.getSource()).add(edge);
    }

    public void addEdge(int source, int destination, double sourceWeight, double destinationWeight) {
        addEdge(new Edge(source, destination, sourceWeight, destinationWeight));
    }

    /**
     * Throws NullPointerException on unboxing when the data was never added.
     */
    public int getVertex(T data) {
        return dataToVertexMap.get(data);
    }

    /**
     * Looks for a path with one edge fewer than the number of groups. A one-edge path is weighed
     * as source plus destination weight. Longer paths sum each edge's source weight, but the last
     * edge contributes its destination weight; edges 1-2 (2,3) and 2-3 (4,5) give 2+5=7. The
     * shared count budget is decremented on every edge tried, and once it is spent the search
     * stops after removing the last edge.
     */
    private void dfs(Set<String> visited, List<Edge> bestSolution, WeightRef minWeight, List<Edge> path, int source, int count) {
        if(path.size() == nodeGroupSet.size() || count <= 0) return;

        for(Edge edge: adjacencyLists.get(source)) {
            path.add(edge);

            dfs(visited, bestSolution, minWeight, path, edge.getDestination(), --count);

            // Compute the minimum weight when we get to the desired path length
            if(path.size() == nodeGroupSet.size() - 1) {

                double weight = 0;

                if(path.size() == 1) {
                    weight += path.get(0).getSourceWeight() + path.get(0).getDestinationWeight();
                } else {
                    for(int i = 0; i < path.size(); i++) {
                        if(i == path.size() - 1) {
                            weight += path.get(i).getDestinationWeight();
                        } else {
                            weight += path.get(i).getSourceWeight();
                        }
                    }
                }

                // Strictly lower wins, so among equal weights the first path found is kept.
                if(Double.compare(minWeight.weight, weight) > 0) {
                    bestSolution.clear();
                    bestSolution.addAll(path);

                    minWeight.weight = weight;
                }

            }

            path.remove(edge);

            if(count <= 0) return;
        }
    }

    static class WeightRef {
        double weight = Double.MAX_VALUE;
    }
    /**
     * Searches from every node in the first node's group and returns the vertices of the lightest
     * path, in visit order with repeats dropped. An empty graph gives an empty list.
     */
    public List<T> findBestPath() {
        List<Edge> solution = new ArrayList<>();
        List<Edge> bestSolution = new ArrayList<>();
        WeightRef minWeight = new WeightRef();

        if(adjacencyLists.isEmpty()) return Collections.emptyList();

        // we start with the first node in the graph
        final String firstGroupId = nodes.get(0).getGroupId();

        // find all nodes with the same starting group
        final List<Node<T>> startNodes = nodes.stream().filter(n -> n.getGroupId().equals(firstGroupId))
                .collect(Collectors.toList());

        for(Node<T> node: startNodes) {
            dfs(new HashSet<>(), bestSolution, minWeight, solution, getVertex(node.getData()), MAX_PATH_DISCOVERY);
        }

        return bestSolution.stream()
                .flatMap(e -> Stream.of(e.getSource(), e.getDestination()))
                .distinct()
                .map(vertex -> vertexToNodeMap.get(vertex).getData())
                .collect(Collectors.toList());
    }
}
