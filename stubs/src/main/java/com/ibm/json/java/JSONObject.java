// Stand-in for the host platform's JSON library: a JSON object as a raw HashMap.
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * A JSON object. The supertype stays raw because callers use it as a plain {@code Map}
 * (for example {@code put(Object, ...)} and {@code Set<Map.Entry<String,Object>>} entry sets).
 */
@SuppressWarnings({ "rawtypes", "serial" })
public class JSONObject extends HashMap implements JSONArtifact {

    public static JSONObject parse(String text) throws IOException {
        return cast(JSON.read(text));
    }

    public static JSONObject parse(InputStream in) throws IOException {
        return cast(JSON.read(in));
    }

    private static JSONObject cast(Object value) throws IOException {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new IOException("JSON text is not an object");
    }

    /** Compact JSON text. */
    public String serialize() throws IOException {
        return JSON.write(this, false);
    }

    /** JSON text, indented when {@code verbose} is true. */
    public String serialize(boolean verbose) throws IOException {
        return JSON.write(this, verbose);
    }

    @Override
    public String toString() {
        return JSON.toText(this);
    }
}
