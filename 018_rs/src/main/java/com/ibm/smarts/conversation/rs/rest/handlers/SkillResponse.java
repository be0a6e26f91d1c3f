/*
 * Holds a skill id and training status and renders them as JSON under the keys skillId and status,
 * with the status written by its enum name. toString returns that JSON text, which the skill
 * handlers send as the response body.
 */
package com.ibm.smarts.conversation.rs.rest.handlers;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.schema.training.TrainingStatus;

/**
 * A helper class representing responses from the skill based api calls
 */
public class SkillResponse
{
    private String skillId;
    private TrainingStatus status;

    public SkillResponse(String skillId, TrainingStatus status)
    {
        this.skillId = skillId;
        this.status = status;
    }

    public JSONObject toJSON()
    {
        JSONObject json = new JSONObject();
        json.put("skillId", skillId);
        // status must be non-null, since name() is called on it.
        json.put("status", status.name());
        return json;
    }

    @Override
    public String toString()
    {
        return this.toJSON().toString();
    }
}
