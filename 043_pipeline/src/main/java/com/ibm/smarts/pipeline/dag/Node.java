/*
 * A graph vertex holding one value, a list of outgoing edges and an atomic count of incoming ones.
 * Every constructor or add that links a successor increments that successor's in-degree, which
 * Flow reads to find roots. Appending directly to getSuccessors() bypasses that count.
 */
package com.ibm.smarts.pipeline.dag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Node<T> {
    private T data;
    private AtomicInteger inDegree = new AtomicInteger(0);
    private List<Node<T>> successors;

    public Node() {
    }

    public Node(T data) {
        this.data = data;
        // Here the successor list starts empty; the no-argument constructor leaves it null.
        successors = new ArrayList<>();
    }

    /**
     * The successors are copied into a growable list, so add works on such a node.
     */
    public Node(T data, Node... successors) {
        this.data = data;
        this.successors = Arrays.asList(successors);
        this.successors = new ArrayList<>(this.successors);
        this.updateSuccessorInDegrees();
    }

    private void updateSuccessorInDegrees() {
        for (Node<T> successor : successors) {
            successor.inDegree.incrementAndGet();
        }
    }

    public Node(T data, List<Node<T>> successors) {
        this.data = data;
        // The given list is kept as is, so its mutability decides whether add works on this node
        // later.
        this.successors = successors;
        for (Node<T> successor : successors) {
            successor.inDegree.incrementAndGet();
        }
    }

    public Node<T> getSuccessor(T data) {
        for (Node<T> successor : successors) {
            if (successor.getData().equals(data)) {
                return successor;
            }
        }
        return null;
    }

    public T getData() {
        return data;
    }

    public List<Node<T>> getSuccessors() {
        return successors;
    }

    public AtomicInteger getInDegree() {
        return inDegree;
    }

    /**
     * True when this node is node itself or can be reached from it along successors; the recursion
     * follows every path below node.
     */
    public boolean isDescendentOf(Node<T> node) {
        if (node == this) {
            return true;
        }

        for (Node<T> successor : node.successors) {
            if (this.isDescendentOf(successor)) {
                return true;
            }
        }

        return false;
    }

    public void reset() {
        // Only this counter is cleared; the successor list and the in-degrees it raised on other
        // nodes stay.
        inDegree.set(0);
    }

    public boolean add(Node<T>... nodes) {
        boolean retVal = true;
        for (int i = 0; i < nodes.length && retVal; i++) {
            // In-degree is raised before the append; ArrayList.add returns true, so with an
            // ArrayList the loop visits every argument.
            nodes[i].inDegree.incrementAndGet();
            retVal = (this.successors.add(nodes[i]));
        }
        return retVal;
    }

    @Override
    public String toString() {
        // Null data marks the virtual root made by Flow; other nodes print as data plus in-degree,
        // such as B(2).
        if (this.data == null)
            return "Virtual root " + 0;
        else
            return data.toString() + "(" + inDegree + ")";
    }
}
