// Stand-in for the host platform's JSON library: parsing and writing, handed on to Jackson.
package com.ibm.json.java;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses JSON text into nested {@link JSONObject}/{@link JSONArray}, with integers as {@code Long}
 * and decimals as {@code Double}, and writes them back as JSON text.
 */
public class JSON {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final JsonFactory FACTORY = MAPPER.getFactory();

    /** Parses a JSON object or array. */
    public static JSONArtifact parse(String text) throws IOException {
        return artifact(read(text));
    }

    /** Parses a JSON object or array; the encoding is detected from the bytes. */
    public static JSONArtifact parse(InputStream in) throws IOException {
        return artifact(read(in));
    }

    private static JSONArtifact artifact(Object value) throws IOException {
        if (value instanceof JSONArtifact) {
            return (JSONArtifact) value;
        }
        throw new IOException("JSON text is not an object or array");
    }

    static Object read(String text) throws IOException {
        return read(FACTORY.createParser(text));
    }

    static Object read(InputStream in) throws IOException {
        return read(FACTORY.createParser(in));
    }

    /** Reads one whole JSON document; empty input and trailing text are errors. */
    private static Object read(JsonParser parser) throws IOException {
        try (JsonParser p = parser) {
            if (p.nextToken() == null) {
                throw new IOException("No JSON text");
            }
            Object value = value(p);
            if (p.nextToken() != null) {
                throw new IOException("Unexpected text after JSON value at " + p.currentLocation());
            }
            return value;
        }
    }

    @SuppressWarnings("unchecked")
    private static Object value(JsonParser p) throws IOException {
        switch (p.currentToken()) {
        case START_OBJECT:
            JSONObject object = new JSONObject();
            while (p.nextToken() == JsonToken.FIELD_NAME) {
                String name = p.currentName();
                p.nextToken();
                object.put(name, value(p));
            }
            return object;
        case START_ARRAY:
            JSONArray array = new JSONArray();
            while (p.nextToken() != JsonToken.END_ARRAY) {
                array.add(value(p));
            }
            return array;
        case VALUE_STRING:
            return p.getText();
        case VALUE_NUMBER_INT:
            return p.getNumberType() == JsonParser.NumberType.BIG_INTEGER ? (Object) p.getDoubleValue() : (Object) p.getLongValue();
        case VALUE_NUMBER_FLOAT:
            return p.getDoubleValue();
        case VALUE_TRUE:
            return Boolean.TRUE;
        case VALUE_FALSE:
            return Boolean.FALSE;
        case VALUE_NULL:
            return null;
        default:
            throw new IOException("Unexpected JSON token " + p.currentToken() + " at " + p.currentLocation());
        }
    }

    /** Writes a map or list as JSON text, indented when {@code pretty}. */
    static String write(Object value, boolean pretty) throws IOException {
        return pretty ? MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(value) : MAPPER.writeValueAsString(value);
    }

    /** Compact JSON text for {@code toString()}. */
    static String toText(Object value) {
        try {
            return write(value, false);
        } catch (IOException e) {
            throw new IllegalStateException("Value cannot be written as JSON", e);
        }
    }
}
