/*
 * Turns one column's metadata plus its dataset id into JSON for the conversation client. toJSON
 * gathers the column's label, base type and expression id together with three derived arrays:
 * concept names sorted by confidence, statistics that have both a type and a value with localized
 * labels, and a fixed list of five localized properties. Both toJSON and getProperties call
 * getConcepts, so the concept list is sorted on each call. The static getClickParams names the two
 * keys, id and datasetId, that action classes pass as click template parameters.
 */
package com.ibm.smarts.conversation.schema.action;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.schema.Messages;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.SemanticInfo;
import com.ibm.smarts.schema.Statistic;
import com.ibm.smarts.schema.UsageType;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QueryItemInfo {

    ColumnInfo columnInfo;
    String datasetId;

    public QueryItemInfo(ColumnInfo columnInfo, String datasetId) {
        this.columnInfo = columnInfo;
        this.datasetId = datasetId;
    }

    /**
     * The concepts array appears twice in the output: under concepts here and again as the value
     * of the last property entry.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        json.put("label", columnInfo.getName());
        json.put("type", columnInfo.getDataType().getBaseType().toString());
        json.put("id", columnInfo.getIdForExpression());
        json.put("datasetId", datasetId);
        json.put("concepts", getConcepts());
        json.put("statistics", getStatistics());
        json.put("properties", getProperties());

        return json;
    }

    private JSONArray getStatistics() {
        JSONArray allStats = new JSONArray();

        for (Statistic stat : columnInfo.getStatistics()) {
            // Statistics lacking either a type or a value are skipped, so the array can be shorter
            // than the column's statistic list, or empty.
            if (stat.getValue() != null && stat.getType() != null) {
                JSONObject json = new JSONObject();
                
                String type = stat.getType().value();
                json.put("type", type);
                json.put("value", stat.getValue().stringValue());
                // The label is looked up by a key built from the type value, so each statistic
                // type needs a Statistics.<type> message entry.
                json.put("label", Messages.getString("Statistics." + type));
                
                allStats.add(json);
            }
        }

        return allStats;
    }

    /**
     * Always returns five entries in this order: usage, aggregate, represents, dataType, concepts.
     * Usage, aggregate and represents omit the value key entirely when the column lacks that
     * information, but carry an empty string when the information exists and its text is empty.
     */
    public JSONArray getProperties() {
        JSONArray allProps = new JSONArray();

        JSONObject usageJson = new JSONObject();
        usageJson.put("label", Messages.getString("Properties.usage"));
        usageJson.put("type", "usage");
        UsageType colUsage = columnInfo.getUsage();
        if (colUsage != null) {
            String usageValue = colUsage.toString();        
            if (usageValue != null && !usageValue.isEmpty()) {
                usageJson.put("value", Messages.getString("Usage." + usageValue));
            }            
            else {
                usageJson.put("value", "");
            }
        }
        allProps.add(usageJson);

        JSONObject aggregateJson = new JSONObject();
        aggregateJson.put("label", Messages.getString("Properties.aggregate"));
        aggregateJson.put("type", "aggregate");
        AggregationType colAggregation = columnInfo.getDefaultAggregation();
        if (colAggregation != null) {
            String aggregateValue = columnInfo.getDefaultAggregation().toString();
            if (aggregateValue != null && !aggregateValue.isEmpty()) {
                aggregateJson.put("value", Messages.getString("Aggregate." + aggregateValue));
            }            
            else {
                aggregateJson.put("value", "");
            }
        }
        allProps.add(aggregateJson);

        JSONObject representsJson = new JSONObject();
        representsJson.put("label", Messages.getString("Properties.represents"));
        representsJson.put("type", "represents");
        if (columnInfo.getSemanticInfo() != null) {
            // If no concept is marked as represents, the empty ConceptInfo from
            // getRepresentsConcepts is passed on and its name is looked up like any other.
            ConceptInfo representsConcept = getRepresentsConcepts();
            String repValue = ConceptsUtil.getConceptName(representsConcept);
            if (repValue != null && !repValue.isEmpty()) {
                representsJson.put("value", Messages.getString("Represents." + repValue));
            }            
            else {
                representsJson.put("value", "");
            }
        }
        allProps.add(representsJson);

        JSONObject dataTypeJson = new JSONObject();
        dataTypeJson.put("label", Messages.getString("Properties.dataType"));
        dataTypeJson.put("type", "dataType");
        // The message key here uses name(), while the type field in toJSON uses toString().
        String typeValue = columnInfo.getDataType().getBaseType().name();
        if (typeValue != null && !typeValue.isEmpty()) {
            dataTypeJson.put("value", Messages.getString("Datatype." + typeValue));
        }            
        else {
            dataTypeJson.put("value", "");
        }
        allProps.add(dataTypeJson);

        JSONObject conceptsJson = new JSONObject();
        conceptsJson.put("label", Messages.getString("Properties.concepts"));
        conceptsJson.put("type", "concepts");
        conceptsJson.put("value", getConcepts());
        allProps.add(conceptsJson);

        return allProps;
    }

    /**
     * Returns the last concept that ConceptsUtil marks as represents, or a new empty ConceptInfo
     * when none matches.
     */
    private ConceptInfo getRepresentsConcepts() {
        ConceptInfo res = new ConceptInfo();
        for (ConceptInfo concept : columnInfo.getSemanticInfo().getConcepts()) {
            if (ConceptsUtil.isRepresentsConcept(concept)) {
                res = concept;
            }
        }

        return res;
    }

    /**
     * Returns an empty array when the column has no semantic info or no concept list. Otherwise it
     * sorts the returned list in place before reading the names.
     */
    private JSONArray getConcepts() {
        JSONArray jsonConcepts = new JSONArray();
        SemanticInfo si = columnInfo.getSemanticInfo();
        if (si != null) {
            List<ConceptInfo> concepts = si.getConcepts();
            if (concepts != null) {
                // Highest confidence first, ties broken by concept name
                Collections.sort(concepts, new Comparator<ConceptInfo>() {

                    @Override
                    public int compare(ConceptInfo o1, ConceptInfo o2) {
                        // Example: confidences 0.4 and 0.7 give 1, placing the 0.7 concept first;
                        // equal confidences fall back to ascending name order.
                        return o1.getConfidence() < o2.getConfidence() ? 1 : (o1.getConfidence() > o2.getConfidence() ? -1 :
                            ConceptsUtil.getConceptName(o1).compareTo(ConceptsUtil.getConceptName(o2)));
                    }

                });

                for (ConceptInfo ci : concepts) {
                    jsonConcepts.add(ConceptsUtil.getConceptName(ci));
                }
            }
        }
        return jsonConcepts;
    }

    /**
     * Builds a new array on each call, so callers may append to it.
     */
    public static JSONArray getClickParams() {
        JSONArray jsonArray = new JSONArray();
        jsonArray.add("id");
        jsonArray.add("datasetId");
        return jsonArray;
    }

}
