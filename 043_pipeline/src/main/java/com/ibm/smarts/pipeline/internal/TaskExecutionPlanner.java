package com.ibm.smarts.pipeline.internal;

import com.ibm.smarts.pipeline.apis.FlowExecutor;
import com.ibm.smarts.pipeline.apis.IContext;
import com.ibm.smarts.pipeline.dag.Flow;
import com.ibm.smarts.pipeline.dag.Node;
import com.ibm.smarts.pipeline.dag.TaskDependencyGraphBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class TaskExecutionPlanner {

    public ExecutionPlan plan(final String planId, final FlowExecutor flowExecutor, final Task... tasks) {
        return plan(planId, flowExecutor, Arrays.asList(tasks));
    }

    public ExecutionPlan plan(final String planId, final FlowExecutor flowExecutor, final List<Task> tasks) {
        // Works on a copy, because walk decrements the in-degree of the master nodes it visits.
        Flow<String> masterDagCopy = TaskDependencyGraphBuilder.getMasterDagCopy();
        // Passing a null parent means top-level matched tasks get no parent link here; the Flow
        // constructor decides the root from the node list.
        Flow<Task> subFlow = new Flow(walk(masterDagCopy.getRoot(), tasks, new ArrayList<>(), null));
        return new ExecutionPlan(planId, flowExecutor, subFlow);
    }

    /**
     * Plan execution and include a dummy first task that can be used to perform warm-up work for example.
     * Also include a dummy final task that runs once all other tasks have finished.
     *
     * @param planId
     * @param flowExecutor
     * @param tasks
     * @param initialTask  the dummy task that runs before anything else
     * @param finalTask    the dummy task that runs after everything else
     * @return
     */
    public <T extends IContext> ExecutionPlan plan(final String planId, final FlowExecutor<T> flowExecutor, final List<Task> tasks,
                                                   final Task initialTask, final Task finalTask) {
        Flow<String> masterDagCopy = TaskDependencyGraphBuilder.getMasterDagCopy();
        Flow<Task> subFlow = new Flow(walk(masterDagCopy.getRoot(), tasks, new ArrayList<>(), null));
        return new ExecutionPlan(planId, flowExecutor, subFlow, initialTask, finalTask);
    }

    /**
     * Master DAG contains graph of all possible type of tasks.
     * Walks the master DAG from the given node and builds the sub DAG of the given tasks:
     * a master node with a matching task is reused from the sub nodes or added to them, and linked
     * as successor of the nearest matching ancestor. For a master node without a matching task,
     * the in-degree of each of its successors is decremented and the walk continues with the same parent.
     *
     * @param node
     * @param tasks
     * @param subNodes
     * @param parentNode
     */
    public List<Node<Task>> walk(final Node<String> node, final List<Task> tasks, final List<Node<Task>> subNodes, final Node<Task> parentNode) {
        // Matches master node IDs to task IDs; a task whose ID is not in the master DAG is never
        // added to the plan.
        Task matchingTask = findTaskById(tasks, node.getData());
        if (matchingTask == null) {
            if (node.getSuccessors() != null) {
                for (final Node successor : node.getSuccessors()) {
                    // Each skipped edge lowers the successor's count of pending predecessors, so
                    // only edges from kept tasks stay counted.
                    successor.getInDegree().decrementAndGet();
                    walk(successor, tasks, subNodes, parentNode);
                }
            }
        } else {
            Node<Task> currentNode = null;

            // Look for current node in the subnodes
            final Optional<Node<Task>> subNode = subNodes.stream().filter(n -> n.getData().id.equals(node.getData())).findFirst();
            // Reusing an existing node keeps a task reachable by several paths as one node with
            // several parents.
            if (subNode.isPresent()) {
                currentNode = subNode.get();
            } else {
                currentNode = new Node<Task>(matchingTask);
                subNodes.add(currentNode);
            }

            // Checking for an existing successor link stops a second path between the same two
            // tasks from adding a duplicate edge.
            if (parentNode != null && parentNode.getSuccessor(currentNode.getData()) == null) {
                parentNode.add(currentNode);
            }

            if (node.getSuccessors() != null) {
                for (final Node successor : node.getSuccessors()) {
                    walk(successor, tasks, subNodes, currentNode);
                }
            }
        }
        return subNodes;
    }

    private Task findTaskById(final List<Task> tasks, final String id) {

        for (Task task : tasks) {
            if (id != null && id.equals(task.id)) {
                return task;
            }
        }

        return null;
    }
}
