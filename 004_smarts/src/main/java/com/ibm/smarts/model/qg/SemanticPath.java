/*
 * Holds ordered lists of nodes and edges. The getters return the stored lists themselves, so
 * callers can add to them in place.
 */
package com.ibm.smarts.model.qg;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * represents a path of semantic nodes and edges
 *
 */
public class SemanticPath {

    private List<SemanticNode> nodes;
    private List<SemanticEdge> edges;

    /**
     * Starts with two empty ArrayLists, so neither getter returns null.
     */
    public SemanticPath() {
        this.nodes = new ArrayList<>();
        this.edges = new ArrayList<>();
    }

    /**
     * Stores the lists as given, so a list absent from the JSON stays null.
     */
    @JsonCreator
    public SemanticPath(@JsonProperty(value = "nodes") List<SemanticNode> nodes,
                        @JsonProperty(value = "edges") List<SemanticEdge> edges) {
        this.nodes = nodes;
        this.edges = edges;
    }

    public List<SemanticNode> getNodes() {
        return nodes;
    }

    public List<SemanticEdge> getEdges() {
        return edges;
    }
}
