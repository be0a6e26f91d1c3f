/*
 * Fetches key-driver decision trees for the primary topic from the datasets client. It stores the
 * tree whose target matches that topic on the context, where ContentResolutionFromDecisionTree
 * later reads it. accept sends the module id, topic id, source type and the influencer records
 * already on the context, and buildKeyDriversSpec turns those records into the request spec. The
 * class also has helpers that build a related-fields request and convert its response into
 * FieldRecommendationRecord influencers.
 */
package com.ibm.smarts.content.recommender.internal.pipeline.content;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.core.impl.SmartsCaClientManager;
import com.ibm.smarts.ca.core.impl.frf.CaFRFClient;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.api.TopicScope;
import com.ibm.smarts.content.recommender.internal.SmartsStatus;
import com.ibm.smarts.content.recommender.internal.context.ContentsContext;
import com.ibm.smarts.content.recommender.internal.context.drivers.DecisionTree;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions;
import com.ibm.smarts.schema.FieldRecommendationRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.ws.rs.WebApplicationException;

public class DecisionTreeRetrieval implements IContentStep {

    /**
     * Serializes the request to a string, since relatedFields takes JSON text. The target field
     * goes in as targetFieldIDForExpression, beside the module id and the marshalled empty module.
     */
    private String createFRFRequest(String moduleId, String targetFieldId) {
        JSONObject request = new JSONObject();

        request.put("moduleId", moduleId);
        request.put("shapedModule", Boolean.FALSE);

        request.put("targetFieldIDForExpression", targetFieldId);

        // we currently don't use a temporary module
        Module module = new Module(); // empty module to pass for {@code tempModule} field in the request 
        String dummy = CommonJAXBHelper.marshalToJSON(module);
        request.put("tempModule", dummy); // dummy string for the empty module

        // tuning params
        JSONObject tuningParams = new JSONObject();
        tuningParams.put("allowCategoryTarget", true);
        tuningParams.put("noCorrelationLimit", true);

        request.put("tuningParams", tuningParams);

        return request.toString(); // return a JSON string for the full FRF request
    }

    /**
     * Returns an empty list when the response lacks predictStatus or when its state is anything
     * but SUCCESS, compared ignoring case. Otherwise it copies fieldID, fieldIDForExpression and
     * tableID from each entry of results.recommendedFields.fields, in array order. A missing
     * results or recommendedFields object, or an empty fields array, also gives an empty list.
     */
    private List<FieldRecommendationRecord> getInfleuncers(String moduleId, String targetFieldId, SmartsCaClientManager clientManager) {
        CaFRFClient frfClient = clientManager.getFRFClient();
        String frfRequest = this.createFRFRequest(moduleId, targetFieldId); // returns full FRF JSON request

        JSONObject response = frfClient.relatedFields(frfRequest); // request related field recommendations

        JSONObject predictStatus = (JSONObject) response.get("predictStatus"); // result data structure 's top level

        if (predictStatus == null) {
            return Collections.emptyList();
        }

        // check the value of predictStatus.state attribute is SUCCESS
        if (!((String) predictStatus.get("state")).equalsIgnoreCase("SUCCESS")) {
            return Collections.emptyList();
        }

        // extract attributes from "fields" array (JSONArray)         
        List<FieldRecommendationRecord> influencers = new ArrayList<>();
        JSONObject results = (JSONObject) response.get("results");
        if (null != results) {
            JSONObject recommendedFields = (JSONObject) results.get("recommendedFields");
            if (null != recommendedFields) {
                JSONArray fields = (JSONArray) recommendedFields.get("fields"); // extract info on related fields (influencer variables)

                if (fields == null || fields.isEmpty()) {
                    return influencers;
                }

                int len = fields.size();

                // convert predictor/influencer variables into FieldRecommendationRecords
                for (int i = 0; i < len; i++) {
                    JSONObject field = (JSONObject) fields.get(i);

                    FieldRecommendationRecord record = new FieldRecommendationRecord();
                    record.setFieldID((String) field.get("fieldID"));
                    record.setFieldIDForExpression((String) field.get("fieldIDForExpression"));
                    record.setTableID((String) field.get("tableID"));

                    influencers.add(record);
                }

            }
        }
        return influencers; // list of predictor/influencer recommended fields linked to the target variable
    }

    /**
     * Only the fieldIDForExpression of each record goes into the spec, so fieldID and tableID do
     * not affect the key drivers request.
     */
    private JSONArray buildInputsArray(List<FieldRecommendationRecord> inputs) {
        JSONArray inputsJSON = new JSONArray();
        for (FieldRecommendationRecord frr : inputs) {
            inputsJSON.add(frr.getFieldIDForExpression());
        }
        return inputsJSON;
    }

    /**
     * For target t and inputs with expression ids a and b this yields {version: 1.1, targetId: t,
     * inputs: [a, b], filters: [], methods: [drivers]}.
     */
    private JSONObject buildKeyDriversSpec(String targetFieldId, List<FieldRecommendationRecord> inputs) {
        JSONObject spec = new JSONObject();
        spec.put("version", "1.1");
        spec.put("targetId", targetFieldId);

        JSONArray inputsArray = this.buildInputsArray(inputs);
        spec.put("inputs", inputsArray);

        JSONArray filtersJSON = new JSONArray(); // empty for now

        spec.put("filters", filtersJSON);

        JSONArray methodsJSON = new JSONArray();
        methodsJSON.add("drivers");

        spec.put("methods", methodsJSON);

        return spec;
    }

    /**
     * Returns the raw response text from the client. The three listed client failures are rethrown
     * as ContentException with ERROR_FINDING_KEY_DRIVERS without the original cause, and other
     * runtime exceptions pass through unchanged.
     */
    private String getKeyDrivers(String moduleId, String targetFieldId, String sourceType, SmartsCaClientManager clientManager, List<FieldRecommendationRecord> inputs) {
        try {
            JSONObject keydriversSpec = this.buildKeyDriversSpec(targetFieldId, inputs); // build the key drivers request spec

            String keyDrivers = clientManager.getDatasetsClient().getKeyDrivers(moduleId, sourceType, keydriversSpec.toString());
            return keyDrivers;
        } catch (JaxRs20Exceptions.ResponseProcessingException | WebApplicationException | InternalException e) {
            throw new ContentException(SmartsStatus.ERROR_FINDING_KEY_DRIVERS);
        }
    }

    @Override
    public void accept(ContentsContext context) {
        Optional<TopicScope> topic = context.getScope().getPrimaryTopic();

        // A primary topic is required because its id becomes the key-driver target.
        if (!topic.isPresent()) {
            throw new ContentException(SmartsStatus.PRIMARY_TOPIC_MISSING);
        }

        String decisionTree = this.getKeyDrivers(context.getScope().getSmartsModule().getId(), topic.get().getId(), context.getScope().getSourceType(),
                context.getClientManager(), context.getInfluencers()); // returns JSON string with the decision tree

        // A null response is handled the same way as a missing matching tree.
        if (null == decisionTree) {
            throw new ContentException(SmartsStatus.MISSING_DECISION_TREE);
        }

        List<DecisionTree> trees = DecisionTree.fromJSON(decisionTree);

        // we're only interested in a specific tree: the one with the target topic for the analysis
        Optional<DecisionTree> tree = trees.stream().filter(t -> t.getTarget().id.equalsIgnoreCase(topic.get().getId())).findFirst();

        // The target id match ignores case and takes the first tree in parsed order; no match ends
        // the step with MISSING_DECISION_TREE.
        if (!tree.isPresent()) {
            throw new ContentException(SmartsStatus.MISSING_DECISION_TREE);
        }

        // Only the selected tree is kept; the other parsed trees are discarded.
        context.setDecisionTree(tree.get());
    }

}
