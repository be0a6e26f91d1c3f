/*
 * Holds one decision-tree node read by Jackson from the tree structure JSON. "splitField" becomes
 * id and "splitCondition" becomes condition, and child nodes are read recursively. The label
 * fields are accepted but not stored.
 */
package com.ibm.smarts.content.recommender.internal.context.drivers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Node {
    public final String id;
    public final int count;
    public final double value;
    public final double stdDev;
    public final int depth;
    public final SplitCondition condition;
    public final List<Node> children;

    /**
     * Lets code build nodes directly, taking stdDev as an Integer; it converts it to a Double and
     * delegates to the Jackson constructor, which discards the three label arguments.
     */
    public Node(String id, Integer depth, Integer count, Double value, Integer stdDev,
                SplitCondition condition, String label, String shortLabel, String shortSplitLabel,
                List<Node> children) {
        this(id, depth, count, value, stdDev == null ? null : stdDev.doubleValue(), condition, label,
                shortLabel, shortSplitLabel, children);
    }

    /**
     * Jackson uses this constructor; boxed arguments are unboxed into the primitive fields.
     */
    private @JsonCreator
    Node(@JsonProperty("splitField") String id, @JsonProperty("depth") Integer depth,
         @JsonProperty("count") Integer count, @JsonProperty("value") Double value,
         @JsonProperty("stdDev") Double stdDev, @JsonProperty("splitCondition") SplitCondition condition,
         @JsonProperty("label") String label, @JsonProperty("shortLabel") String shortLabel,
         @JsonProperty("shortSplitLabel") String shortSplitLabel,
         @JsonProperty("children") List<Node> children) {
        this.id = id;
        this.count = count;
        this.value = value;
        // stdDev is read from JSON as a Double, so fractional values are kept.
        this.stdDev = stdDev;
        this.depth = depth;
        this.condition = condition;
        // Children are copied into a new list; without children the node gets an immutable empty
        // list, so leaves have an empty list rather than null.
        if (children != null) {
            this.children = new ArrayList<>();
            this.children.addAll(children);
        } else
            this.children = Collections.emptyList();

    }

    @Override
    public String toString() {
        // Includes the children, so printing a node recursively prints its whole subtree.
        return "Node{" +
                "id='" + id + '\'' +
                ", count=" + count +
                ", value=" + value +
                ", stdDev=" + stdDev +
                ", depth=" + depth +
                ", condition=" + condition +
                ", children=" + children +
                '}';
    }
}
