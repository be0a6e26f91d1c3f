// Stand-in for the host platform's JsonObject: a JSON object as an ordered map, on Jackson.
package com.ibm.bi.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * A JSON object. Keys keep their order; a {@code null} value is written as JSON {@code null}.
 */
@SuppressWarnings("serial")
public class JsonObject extends LinkedHashMap<String, Object> {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Parses JSON text that holds one object. The flag is taken for the callers' sake; parsing is
     * always strict.
     */
    public static JsonObject parseString(String text, boolean strict) throws IOException {
        return MAPPER.readValue(text, JsonObject.class);
    }

    @Override
    public String toString() {
        try {
            return MAPPER.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Value cannot be written as JSON", e);
        }
    }
}
