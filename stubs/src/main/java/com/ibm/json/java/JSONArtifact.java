// Stand-in for the host platform's JSON library: the common type of a parsed JSON object or array.
package com.ibm.json.java;

/**
 * A parsed JSON value that is an object ({@link JSONObject}) or an array ({@link JSONArray}).
 */
public interface JSONArtifact {
}
