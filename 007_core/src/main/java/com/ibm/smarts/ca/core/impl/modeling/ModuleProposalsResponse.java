/*
 * Pairs a modeling status with a list of proposed modules and converts the pair to and from JSON
 * using Jackson tree nodes. Each Module is converted through its own toJSON and fromJSON. toJson
 * writes the keys "status" and "moduleProposals", and fromJson reads the same two keys, so one can
 * read what the other writes. In fromJson a missing status gives null, a missing proposal array
 * gives an empty list, and a module that fails to parse is logged and left out.
 */
package com.ibm.smarts.ca.core.impl.modeling;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.ObjectFactory;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.core.util.JsonParserHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModuleProposalsResponse {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModuleProposalsResponse.class);
    /**
     * Public final fields with no getters; they are set once in the constructor.
     */
    public final SmartsModelingStatus status;
    public final List<Module> moduleProposals;

    public ModuleProposalsResponse(
            SmartsModelingStatus status, 
            List<Module> moduleProposals) {
        this.status = status;
        this.moduleProposals = moduleProposals;
    }

    public String toJson() {
        JsonNodeFactory factory = JsonNodeFactory.instance;
        ObjectNode result = factory.objectNode();

        result.set("status", JsonParserHelper.toJsonNode(status));

        ArrayNode proposals = factory.arrayNode();
        // The array is attached before it is filled; set stores the node itself, so the proposals
        // added afterwards appear in the result.
        result.set("moduleProposals", proposals);
        moduleProposals.forEach(p -> {
            // The Module's JSONObject is turned into text and parsed again into a Jackson node so
            // that it can join the Jackson tree.
            JsonNode moduleNode = JsonParserHelper.parseJson(p.toJSON().toString());
            proposals.add(moduleNode);
        });
        return result.toString();
    }

    public static ModuleProposalsResponse fromJson(String json) {
        JsonNode responseNode = JsonParserHelper.parseJson(json);
        SmartsModelingStatus status = null;
        // get returns null when the key is absent, which leaves status null.
        JsonNode statusNode = responseNode.get("status");
        if (statusNode != null) {
            status = JsonParserHelper.parseJson(statusNode, SmartsModelingStatus.class);
        }
        
        List<Module> proposals = new ArrayList<>();
        // The value must be a JSON array; a missing key gives null and skips the loop, but an
        // array is still required for the cast.
        ArrayNode proposalNodes = (ArrayNode) responseNode.get("moduleProposals");
        if (proposalNodes != null) {
            proposalNodes.forEach(proposalNode -> {
                try {
                    // Each proposal is turned back into text and parsed as a JSONObject, because
                    // Module.fromJSON takes that type.
                    JSONObject jsonObject = JSONObject.parse(proposalNode.toString());
                    Module module = Module.fromJSON(jsonObject, new ObjectFactory());
                    proposals.add(module);
                } catch (IOException e) {
                    // A failing proposal is logged and skipped, so three proposals with one bad
                    // entry give a list of two modules.
                    LOGGER.error("failed to parse proposed module", e);
                }
            });
        }
        return new ModuleProposalsResponse(status, proposals);
    }
}
