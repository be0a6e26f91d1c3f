package com.ibm.smarts.ca.core.impl.store.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.util.Ensure;
import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.IRecordResult;
import com.ibm.smarts.store.core.query.RecordResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A common helper for CA parsing
 * @param <T> Record type
 */
public class SmartsCaParserHelper<T> {

    /**
     * ID of a record
     */
    public static final String ID_FIELD_IN_INDEX = "id";

    private static final String RESULTS_FIELD = "results";

    private static final String SCORE_FIELD = "score";

    private SmartsCaParserHelper() { }

    /**
     * Serializes the given list of {@link IRecord}s into a String array of raw JSON docs
     * @param clueRecords Records to serialize
     * @return A String array of raw JSON docs
     */
    public static <T> String[] serialize(List<IRecord<T>> clueRecords) {
        return clueRecords.stream().map(c -> serialize(c)).toArray(String[]::new);
    }

    /**
     * Serializes the given {@link IRecord} into a raw JSON doc
     * @param record Record to serialize
     * @return A string representing the serialized record
     */
    public static <T> String serialize(IRecord<T> record) {
        final String recordId = record.getId();
        // A blank id is rejected before serialization because the id is written into the document
        // as its index key.
        Ensure.nonBlank(recordId);
        final T typedRecord = record.getRecord();

        // The cast below assumes the record serializes to a JSON object; a record that maps to an
        // array or scalar fails with ClassCastException.
        final JsonNode recordJson = CommonJAXBHelper.toJsonNode(typedRecord);
        ((ObjectNode)recordJson).put(ID_FIELD_IN_INDEX, recordId);

        return recordJson.toString();
    }

    /**
     * Serializes a list of raw JSON records into the JSON body expected by CA
     * @param documents List of docs to serialize
     * @return The serialized String result
     */
    public static String serializeToJsonBody(List<String> documents) {
        final ArrayNode documentsNode = JsonNodeFactory.instance.arrayNode();

        // Each document is parsed back into a node so the body embeds real JSON objects rather
        // than escaped strings; a blank or unparsable entry stops the whole body.
        documents.stream().forEach(d -> {
            Ensure.nonBlank(d);
            final JsonNode documentNode = JsonParserHelper.parseJson(d);
            documentsNode.add(documentNode);
        });

        final ObjectNode bodyNode = JsonNodeFactory.instance.objectNode();
        // The request body has the shape {"documents": [ ...docs... ]}, with the input order kept.
        bodyNode.set("documents", documentsNode);

        return bodyNode.toString();
    }

    /**
     * Deserializes a String representing a CA GET result into a list of {@link IRecordResult}s
     * @param recordJsonStr The raw JSON contents
     * @param klass Class to deserialize the record into
     * @return A list of strongly typed records
     */
    public static <T> List<IRecordResult<T>> deserialize(String recordJsonStr, Class<T> klass) {
        // A null or empty response means no results, not an error.
        if (recordJsonStr == null || recordJsonStr.isEmpty()) {
            return Collections.emptyList();
        }

        final List<IRecordResult<T>> records = new ArrayList<>();

        // findValue searches the whole tree for the first "results" field, not only the top level;
        // a response without one yields null and the loop throws.
        for (final JsonNode recordJson: CommonJAXBHelper.toJsonNode(recordJsonStr).findValue(RESULTS_FIELD)) {
            final T recordTyped = deserialize(recordJson, klass);
            // Every result must carry "id" and "score" fields; a missing one gives a
            // NullPointerException.
            final String recordId = recordJson.get(ID_FIELD_IN_INDEX).asText();
            final IRecord<T> record = IRecord.create(recordTyped, recordId);
            // A score such as 0.75 in the JSON becomes 0.75f; a non-numeric score node yields 0.0.
            final float score = recordJson.get(SCORE_FIELD).floatValue();
            records.add(new RecordResult<>(record, score));
        }

        return records;
    }

    /**
     * Deserializes the given {@link JsonNode} into the given class
     * @param record The JSON contents
     * @param klass Class to deserialize the record into
     * @return Strongly typed record
     */
    public static <T> T deserialize(JsonNode record, Class<T> klass) {
        return CommonJAXBHelper.parseJson(klass, record);
    }

}
