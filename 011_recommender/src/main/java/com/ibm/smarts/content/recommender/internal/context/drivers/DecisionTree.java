/*
 * Turns a JSON document holding a "results" array into decision trees, one for each result that
 * has a "details" object. For each tree, Jackson builds the root Node from details.structure, then
 * fromJSON attaches the Target from fields.target and the Driver entries from fields.inputs
 * through the setters. Drivers are kept in a map keyed by their id, so getDriver can look them up
 * by the ids that tree nodes carry.
 */
package com.ibm.smarts.content.recommender.internal.context.drivers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DecisionTree {
    private Target target;
    private Map<String, Driver> driversMap = new HashMap<>();
    public final Node node;

    /**
     * Jackson supplies only the root node here; target and drivers are filled in afterwards by
     * fromJSON through the setters.
     */
    public @JsonCreator DecisionTree(@JsonProperty Node node) {
        this.node = node;
    }

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public Driver getDriver(String id) {
        return driversMap.get(id);
    }

    public List<Driver> getDrivers() {
        // Builds a new list on each call; its order follows the hash map's iteration, not the
        // order passed to setDrivers.
        return driversMap.entrySet().stream().map(Map.Entry::getValue).collect(Collectors.toList());
    }

    public void setDrivers(List<Driver> drivers) {
        // Adds to the existing map without clearing it, so repeated calls accumulate drivers; a
        // driver whose id is already present replaces the earlier one.
        drivers.forEach(d -> {
            Driver driver = driversMap.put(d.id, d);
        });
    }

    public Node getNode() {
        return node;
    }


    /**
     * Results without "details" are skipped, so three results where one lacks details give two
     * trees; an IOException from parsing or mapping yields an empty list.
     */
    public static List<DecisionTree> fromJSON(String json) {
        try {
            List<DecisionTree> trees = new ArrayList<>();
            ObjectMapper objectMapper = new ObjectMapper();

            JsonNode obj = objectMapper.readTree(json);

            ArrayNode results = (ArrayNode) obj.get("results");
            for (JsonNode result: results) {
                JsonNode details = result.get("details");
                if (details != null) {
                    JsonNode structure = details.get("structure");

                    JsonNode fields = result.get("fields");
                    JsonNode target = fields.get("target");
                    Target treeTarget = objectMapper.treeToValue(target, Target.class);

                    ArrayNode inputs = (ArrayNode) fields.get("inputs");
                    Driver[] drivers = objectMapper.treeToValue(inputs, Driver[].class);

                    DecisionTree tree = objectMapper.treeToValue(structure, DecisionTree.class);
                    tree.setTarget(treeTarget);
                    tree.setDrivers(Arrays.asList(drivers));
                    trees.add(tree);
                }
            }
            return trees;

        } catch (IOException e) {
            return Collections.emptyList();
        }
    }

}
