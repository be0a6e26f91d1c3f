/*
 * Wraps the optional grain from an additional_info JSON object. A null object leaves grain null,
 * so isYearGrain is false.
 */
package com.ibm.smarts.conversation.nlu.schema.entity;

import com.ibm.json.java.JSONObject;

public class EntityAdditionalInfo {
    private String grain;
    
    public EntityAdditionalInfo(JSONObject json) {
        if (json != null) {
            this.grain = (String) json.get("grain");
        }
    }
    
    public String getGrain() {
        return this.grain;
    }
    
    public boolean isYearGrain() {
        return "year".equals(grain);
    }
}
