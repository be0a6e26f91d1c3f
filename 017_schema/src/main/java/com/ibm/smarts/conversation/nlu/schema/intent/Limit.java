/*
 * A row limit given as a number string plus a flag for whether it is a percentage. It round-trips
 * through JSON under "number" and "isPercent" and compares by value.
 */
package com.ibm.smarts.conversation.nlu.schema.intent;

import com.ibm.json.java.JSONObject;

import java.util.Objects;

public class Limit {
    private String number;
    public static final String DEFAULT_LIMIT = "10";
    private boolean isPercent;

    public Limit(String number, boolean isPercent) {
        this.number = number;
        this.isPercent = isPercent;
    }

    /**
     * isPercent is unboxed from Boolean, so JSON without that key throws NullPointerException.
     * number may be null.
     */
    public Limit(JSONObject json) {
        this.number = (String) json.get("number");
        this.isPercent = (Boolean) json.get("isPercent");
    }

    public String getNumber() {
        return number;
    }

    public boolean isPercent() {
        return isPercent;
    }

    @Override
    public String toString() {
        return "Limit [number=" + number + ", isPercent=" + isPercent + "]";
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put("number", this.number);
        json.put("isPercent", this.isPercent);
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Limit)) return false;
        Limit limit = (Limit) o;
        return isPercent() == limit.isPercent() &&
                Objects.equals(getNumber(), limit.getNumber());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getNumber(), isPercent());
    }
}
