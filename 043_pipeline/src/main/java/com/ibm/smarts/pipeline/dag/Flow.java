/*
 * Holds a directed graph of Node objects and chooses its entry point. Every constructor calls
 * createVirtualRoot, which uses the nodes' in-degree counters to find nodes without predecessors.
 * When there are several, it adds a data-less node above them. When validation is requested,
 * validate then requires a root and walks every path from it, throwing when a path returns to a
 * node already on it.
 */
package com.ibm.smarts.pipeline.dag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Flow<T> {
    /**
     * Stays null when no node has in-degree 0, and validate rejects that case.
     */
    private Node<T> root;
	private static final Logger LOGGER = LoggerFactory
	.getLogger(Flow.class);

    public Node<T> getRoot() {
        return root;
    }

    public void setRoot(Node<T> root) {
        this.root = root;
    }

    private List<Node<T>> nodes = new ArrayList<>();

    public Flow(Node<T>... nodes) {
        // Wrapped in a new ArrayList because Arrays.asList is fixed-size and createVirtualRoot may
        // append to the list.
        this(new ArrayList(Arrays.asList(nodes)));
    }

    public Flow(List<Node<T>> nodes) {
        // The list is kept, not copied, so a virtual root is also appended to the caller's list.
        this.nodes = nodes;
        createVirtualRoot();
    }

    public Flow(boolean validate, Node<T>... nodes) {
        this(validate, new ArrayList(Arrays.asList(nodes)));
    }

    public Flow(boolean validate, List<Node<T>> nodes) {
        this(nodes);
        if(validate)
        	validate();
    }

    void validate() {
        if (this.root == null) {
        	RuntimeException e = new RuntimeException("There are no roots and there must be one.");
        	LOGGER.error("There are no roots and there must be one." ,e);
            throw e;
        }
        walk(root, new ArrayList<>());
    }

    /**
     * Walks the graph from startNode, failing if a successor is already on the current path.
     */
    private void walk(Node<T> startNode, List<Node<T>> list) {
        // Each branch gets its own copy of the path, so nodes shared by sibling subtrees are not
        // mistaken for cycles.
        List<Node<T>> listCopy = new ArrayList<>(list);
        // list is the path from the root down to startNode's parent, and any successor already on
        // it closes a cycle. Example: for A→B→A, walk(B,[A]) finds A among B's successors and
        // throws.
        List<Node<T>> intersection = list.stream().distinct().filter(startNode.getSuccessors()::contains).collect(Collectors.toList());
        if (intersection.isEmpty()) {
            listCopy.add(startNode);
            for (Node<T> successor : startNode.getSuccessors()) {
                walk(successor, listCopy);
            }
        } else {
        	RuntimeException e = new RuntimeException("Node(s): " + Arrays.toString(intersection.toArray()) + " is/are part of a cycle");
        	LOGGER.error("Node(s): " + Arrays.toString(intersection.toArray()) + " is/are part of a cycle",e);
            throw e;
        }
    }

    /**
     * Sets the single node without predecessors as root, or adds a virtual root above several of them.
     */
    public void createVirtualRoot() {
        List<Node<T>> rootNodes = nodes.stream()
                .filter(node -> node.getInDegree().get() == 0)
                .collect(Collectors.toList());
        if (rootNodes.size() == 1) {
            this.root = rootNodes.get(0);
        } else if (rootNodes.size() > 1) {
            // Creating the virtual root raises each former root's in-degree to 1, so a later call
            // finds only the virtual root at 0 and adds no second one.
            Node<T> virtualRoot = new Node<T>(null, rootNodes);
            this.nodes.add(virtualRoot);
            this.root = virtualRoot;
        }
    }

    public List<Node<T>> getNodes() {
        return nodes;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        for (Node<T> node : nodes) {
            if (node == this.root)
                s.append("*");
            s.append(node).append("[ ");

            for (Node<T> successor : node.getSuccessors()) {
                s.append(successor + " ");
            }
            s.append("]").append("\n");
        }
        return s.toString();
    }
}
