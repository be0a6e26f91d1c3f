/*
 * Builds the task dependency graph from pairwise ordering tests and keeps it in static fields for
 * later lookups. build links each task with every earlier task, mirroring each edge in a graph of
 * ITask nodes and a graph of id strings. Only the id graph becomes the validated master Flow.
 * isDescendent walks that graph through nodeMap, and getMasterDagCopy returns a separate copy of
 * it, so both need build to have run first.
 */
package com.ibm.smarts.pipeline.dag;

import com.ibm.smarts.pipeline.apis.ITask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TaskDependencyGraphBuilder {
    private static Flow<String> masterDag;
    /**
     * Maps each id to its node from the last build; it has no entry for a virtual root, and a
     * repeated id keeps its last node.
     */
    private static Map<String, Node<String>> nodeMap;

    public static Flow<String> build(List<ITask> tasks) {

        nodeMap = new HashMap<>(tasks.size());

        List<Node<ITask>> nodes = new ArrayList<>(tasks.size());
        List<Node<String>> lightNodes = new ArrayList<>(tasks.size());

        //For each task, link it to the earlier tasks it precedes or follows
        for (ITask task : tasks) {
            Node<ITask> currentNode = new Node<>(task);
            Node<String> currentLightNode = new Node<>(task.getID());
            //Update node map
            nodeMap.put(task.getID(), currentLightNode);
            // Index i matches in both lists, so each edge goes to the ITask node and to its id
            // twin. Example: B after A with B.isSuccessorOf(A) gives edge A→B and B in-degree 1;
            // when neither test holds, no edge is added.
            for (int i = 0; i < nodes.size(); i++) {
                Node<ITask> taskNode = nodes.get(i);
                Node<String> lightTaskNode = lightNodes.get(i);
                if (task.isPredecessorOf(taskNode.getData())) {
                    currentNode.add(taskNode);
                    currentLightNode.add(lightTaskNode);
                } else if (task.isSuccessorOf(taskNode.getData())) {
                    taskNode.add(currentNode);
                    lightTaskNode.add(currentLightNode);
                }
            }
            //Add the newly created task to list of task nodes
            nodes.add(currentNode);
            lightNodes.add(currentLightNode);
        }

        // Validation throws on a cycle, or when every task has a predecessor.
        masterDag = new Flow<>(true, lightNodes);
        return masterDag;
    }

    public static Node<String> findNodeById(List<Node<String>> nodes, String id) {
        for (Node<String> node : nodes) {
            // Objects.equals lets a null id match null data; the first match wins, and null means
            // no match.
            if (Objects.equals(id, node.getData())) {
                return node;
            }
        }
        return null;
    }

    public static boolean isDescendent(String descendentId, String ancestorId) {
        // ancestorId must be an id from the last build, otherwise this lookup yields null.
        Node<String> node = nodeMap.get(ancestorId);

        if (node.getData().equals(descendentId)) {
            return true;
        }

        for (Node<String> successor : node.getSuccessors()) {
            if (isDescendent(descendentId, successor.getData())) {
                return true;
            }
        }

        return false;
    }

    public static Flow<String> getMasterDagCopy() {
        List<Node<String>> nodes = new ArrayList<>();
        for (Node<String> node : masterDag.getNodes()) {
            Node<String> currentNode = new Node<>(node.getData());
            // In-degree is copied explicitly because the second pass appends to successor lists
            // directly, which does not count.
            currentNode.getInDegree().set(node.getInDegree().get());
            nodes.add(currentNode);
        }

        for (Node<String> node : masterDag.getNodes()) {
            // Lookup by data id; a virtual root has null data, so it matches the copy with null
            // data.
            Node<String> nodeCopy = TaskDependencyGraphBuilder.findNodeById(nodes, node.getData());
            for (Node<String> successor : node.getSuccessors()) {
                nodeCopy.getSuccessors().add(TaskDependencyGraphBuilder.findNodeById(nodes, successor.getData()));
            }
        }

        // The copied in-degrees give the virtual root copy 0 and the former roots 1, so
        // createVirtualRoot picks that copy as root and adds no new one.
        return new Flow<String>(nodes);
    }
}
