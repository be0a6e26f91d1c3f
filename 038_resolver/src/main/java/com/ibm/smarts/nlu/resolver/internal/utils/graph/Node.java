package com.ibm.smarts.nlu.resolver.internal.utils.graph;

/**
 * Node of a {@link Graph}. Nodes sharing a group id stand for alternatives of one position; a
 * best path visits one node per group.
 *
 * @param <T>   Node data
 */
public class Node<T> {
    private final String groupId;
    private final String id;
    private final T data;
    private final double cost;

    /**
     * Nodes compete by groupId. data is carried as is, so a caller can read it back from the
     * chosen path.
     */
    public Node(String groupId, String id, T data, double cost) {
        this.groupId = groupId;
        this.id = id;
        this.data = data;
        this.cost = cost;
    }

    public String getGroupId() {
        return groupId;
    }

    public T getData() {
        return data;
    }
}
