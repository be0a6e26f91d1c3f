/*
 * An Entity built from duckling extractor JSON that keeps the raw value object instead of a
 * string. For time entities it also pulls out start and end times, or a single start time plus its
 * grain. toJSON adds the grain back under additional_info so the JSON round-trips.
 */
package com.ibm.smarts.conversation.nlu.schema.entity;

import com.ibm.json.java.JSONObject;

public class DucklingEntity extends Entity {
    private String startTime;
    private String endTime;
    private String grain;

    public DucklingEntity(JSONObject entity) {
        super(entity);
    }

    @Override
    protected void readValue(JSONObject json) {
        this.text = (String) json.get("text");
        this.value = json.get("value");

        if(isTime()) {
            Object value = getValue();
            // An object value with "from"/"to" yields a range, so isTimeRange is true. A string
            // value is a single instant, and its grain comes from additional_info.
            if(value instanceof JSONObject){
                this.startTime = (String) ((JSONObject) value).get("from");
                this.endTime = (String) ((JSONObject) value).get("to");
            }
            else if(value instanceof String){
                this.startTime = (String) value;
                JSONObject additionalInfo = (JSONObject) json.get("additional_info");
                if(additionalInfo != null) {
                    this.grain = (String) additionalInfo.get("grain");
                }
            }
        }
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        // Only grain is added here, because start and end times live inside value, which
        // super.toJSON already writes.
        if(grain != null) {
            JSONObject additionalInfo = new JSONObject();
            additionalInfo.put("grain", grain);
            json.put("additional_info", additionalInfo);
        }
        return json;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getGrain() {
        return grain;
    }

    public boolean isTimeRange() {
        return startTime != null && endTime != null;
    }
}
