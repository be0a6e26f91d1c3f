/*
 * A classified intent name with its confidence score, readable from and writable to JSON under
 * "name" and "confidence". Its natural order puts higher confidence first.
 */
package com.ibm.smarts.conversation.nlu.schema.intent;

import com.ibm.json.java.JSONObject;

public class Intent implements Comparable<Intent> {

    private String id;
    private double confidence;

    public Intent(String id, double confidence) {
        this.id = id;
        this.confidence = confidence;
    }

    public Intent(JSONObject json) {
        this.id = (String) json.get("name");
        // Without the key, confidence stays 0.0. With it, the value must be a Double, or the cast
        // throws ClassCastException.
        if(json.containsKey("confidence")) {
            this.confidence = (Double) json.get("confidence");
        }
    }

    public String getId() {
        return id;
    }

    public double getConfidence() {
        return confidence;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put("name", this.id);
        json.put("confidence", this.confidence);
        return json;
    }

    @Override
    public int compareTo(Intent o) {
        if (this.getConfidence() < o.getConfidence()) {
            return 1;
        } else if (this.getConfidence() == o.getConfidence()) {
            return 0;
        } else {
            return -1;
        }
    }
}
