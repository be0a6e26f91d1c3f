// Stand-in for the host platform's JSON library: a JSON array as a raw ArrayList.
package com.ibm.json.java;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A JSON array. The supertype stays raw because callers add and read any JSON value and use it as
 * a plain {@code List}.
 */
@SuppressWarnings({ "rawtypes", "serial" })
public class JSONArray extends ArrayList implements JSONArtifact {

    public static JSONArray parse(String text) throws IOException {
        return cast(JSON.read(text));
    }

    private static JSONArray cast(Object value) throws IOException {
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new IOException("JSON text is not an array");
    }

    @Override
    public String toString() {
        return JSON.toText(this);
    }
}
