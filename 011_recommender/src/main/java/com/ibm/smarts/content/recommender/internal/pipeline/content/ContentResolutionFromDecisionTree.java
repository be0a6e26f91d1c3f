/*
 * Turns the decision tree stored on the context into candidate column combinations. accept walks
 * the tree depth first from its root, keeping paths that reach maxDriverDepth and pruning nodes
 * whose driver importance is below minConfidenceThreshold, and stores the paths on the context as
 * drivers. addScopeCandidates reads them back, prefixes each distinct id chain with the primary
 * topic and scores it. When no chain survives, it adds a single fallback that pairs the primary
 * topic with the highest-importance driver.
 */
package com.ibm.smarts.content.recommender.internal.pipeline.content;

import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.api.TopicScope;
import com.ibm.smarts.content.recommender.internal.SmartsStatus;
import com.ibm.smarts.content.recommender.internal.context.CandidateCombination;
import com.ibm.smarts.content.recommender.internal.context.ContentsContext;
import com.ibm.smarts.content.recommender.internal.context.drivers.DecisionTree;
import com.ibm.smarts.content.recommender.internal.context.drivers.Driver;
import com.ibm.smarts.content.recommender.internal.context.drivers.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class ContentResolutionFromDecisionTree implements IContentStep {

    /**
     * A node whose driver importance is strictly below this value is cut off with its whole
     * subtree; nodes with no driver entry are never pruned.
     */
    private final double minConfidenceThreshold;
    private final int maxDriverDepth;

    public ContentResolutionFromDecisionTree(double minConfidenceThreshold, int maxDriverDepth) {
        this.minConfidenceThreshold = minConfidenceThreshold;
        this.maxDriverDepth = maxDriverDepth;
    }

    /**
     * Returns every path that reaches a node with depth at or beyond maxDriverDepth, listing nodes
     * after the start node. Each call copies path, so sibling branches never share lists. A node
     * below the limit with no children yields no paths, and so does a pruned node. Example: with
     * maxDriverDepth 2, let the root have children A and C, and let A have child B at depth 2. If
     * C's driver scores under the threshold, the result is the single path [A, B].
     */
    public List<List<Node>> depthFirstTraverse(DecisionTree tree, Node node, List<Node> path) {
        List<List<Node>> result = new ArrayList<>();

        if (node.depth < this.maxDriverDepth) {
            Driver driver = tree.getDriver(node.id);
            if (null != driver && driver.importance < this.minConfidenceThreshold) {
                return Collections.emptyList();
            }

            node.children.forEach(c -> {
                List<Node> branch = new ArrayList<>();
                branch.addAll(path);
                branch.add(c);
                result.addAll(this.depthFirstTraverse(tree, c, branch));
            });
        } else {
            result.add(path);
        }
        return result;
    }

    private Optional<CandidateCombination> getTopDriverCandidate(ContentsContext context) {
        DecisionTree tree = context.getDecisionTree();
        List<Driver> drivers = tree.getDrivers();

        Optional<Driver> topDriver = drivers.stream().max(Comparator.comparingDouble(d -> d.importance));

        if (!topDriver.isPresent()) {
            return Optional.empty();
        }

        List<String> columns = new ArrayList<>();

        Optional<TopicScope> scope = context.getScope().getPrimaryTopic();

        if (!scope.isPresent()) {
            return Optional.empty();
        }

        columns.add(scope.get().getId());
        columns.add(topDriver.get().id);

        // Here the second argument is the driver id, whereas chain candidates pass the primary
        // topic id.
        return Optional
                .of(new CandidateCombination(columns, topDriver.get().id, topDriver.get().importance));
    }

    /**
     * Scores a chain by the driver importance of its last element. If that element has no driver,
     * it falls back to the highest importance of any element, then to 0.0. Example: for [topic, A,
     * B] where only A has a driver, at 0.4, the score is 0.4.
     */
    private double getChainImportance(ContentsContext context, List<String> chain) {
        DecisionTree tree = context.getDecisionTree();

        String specificDriver = chain.get(chain.size() - 1); // the last item in the chain is the specific driver id
        Driver driver = tree.getDriver(specificDriver); // its importance is what we want to use as the candidate's confidence

        if (null != driver) {
            return driver.importance;
        } else {
            Optional<Driver> maxDriver = chain.stream().map(d -> tree.getDriver(d)).filter(Objects::nonNull)
                    .max(Comparator.comparing(d -> d.importance));
            if (maxDriver.isPresent()) {
                return maxDriver.get().importance;
            } else {
                return 0.0;
            }
        }
    }

    private List<CandidateCombination> getDriverCandidates(ContentsContext context) {
        List<List<Node>> driverChains = context.getDrivers();

        // Collecting into a set drops chains with identical id sequences, so duplicate paths yield
        // one candidate, in no fixed order.
        Set<List<String>> uniqueDriverChain = driverChains.stream()
                .map(dc -> dc.stream().map(n -> n.id).collect(Collectors.toList()))
                .collect(Collectors.toSet());

        Optional<TopicScope> scope = context.getScope().getPrimaryTopic();

        if (!scope.isPresent()) {
            throw new ContentException(SmartsStatus.PRIMARY_TOPIC_MISSING);
        }

        List<CandidateCombination> candidates = uniqueDriverChain.stream().distinct().map(chain -> {
            List<String> columns = new ArrayList<>();
            columns.add(scope.get().getId());
            columns.addAll(chain);
            // getChainImportance receives the full column list, so its last element is the deepest
            // node of the chain, or the primary topic itself when the chain is empty.
            return new CandidateCombination(columns, scope.get().getId(), getChainImportance(context, columns));
        }).filter(Objects::nonNull).collect(Collectors.toList());

        return candidates;
    }

    private void addScopeCandidates(ContentsContext context) {
        List<CandidateCombination> candidates = getDriverCandidates(context); // get the candidate chains generated by a decision tree search
        context.addDecisionTreeCombinations(candidates); // store candidates in the generation context

        if (candidates.isEmpty()) { // if lacking any candidates, add
            // the primary scope topic paired with its one top scoring driver
            Optional<CandidateCombination> topDriverContent = getTopDriverCandidate(context);
            if (topDriverContent.isPresent()) {
                context.addDecisionTreeCombination(topDriverContent.get());
            }
        }

    }

    @Override
    public void accept(ContentsContext context) {
        DecisionTree tree = context.getDecisionTree(); // the decision tree is expected to be stored in the context by an earlier step

        if (tree != null) {
            Node root = tree.getNode(); // get root node of the decision tree (a graph)
            List<List<Node>> drivers = this.depthFirstTraverse(tree,
                    root, Collections.emptyList()); // traverse from root node depth first to build the drivers into candidate chains of nodes
            // Paths must be stored before addScopeCandidates runs, because getDriverCandidates
            // reads them back from the context rather than taking them as an argument.
            context.setDrivers(drivers);
            this.addScopeCandidates(context);
        } else {
            throw new ContentException(SmartsStatus.MISSING_DECISION_TREE);
        }
    }

}
