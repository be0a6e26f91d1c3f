/*
 * Carries the result of one NLU pass: the sentence, its entities, ranked intents, the selected
 * intent and the skill id. It also serializes them to JSON. ConversationNLU fills it through the
 * setters. Until set, the lists are empty, skillId is "" and selectedIntent is null. toJSON writes
 * "entities", "intent_ranking", "text" and "intent", and never writes the skill id.
 */
package com.ibm.smarts.conversation.nlu;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.conversation.nlu.schema.intent.Intent;

import java.util.ArrayList;
import java.util.List;

public class ConversationNLUResponse {
	/**
	 * Non-null empty defaults, so a response built without setters still serializes [] for both
	 * lists.
	 */
	private List<Entity> entities = new ArrayList<>();
    private List<Intent> intents = new ArrayList<>();
    private String sentence;
    private Intent selectedIntent;
    private String skillId = "";

    public ConversationNLUResponse() {
    }

    /**
     * Leaves intents as the empty default and skillId as "".
     */
    public ConversationNLUResponse(List<Entity> entities, String sentence, Intent selectedIntent) {
        this.entities = entities;
        this.sentence = sentence;
        this.selectedIntent = selectedIntent;
    }

    public void setSelectedIntent(Intent intent) {
        this.selectedIntent = intent;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show in this response.
     */
    public void setIntentList(List<Intent> intentList) {
        intents = intentList;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public void setEntities(List<Entity> entities) {
        this.entities = entities;
    }

    public String getSentence() {
        return sentence;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public List<Intent> getIntents() {
        return intents;
    }

    public Intent getSelectedIntent() {
        return selectedIntent;
    }

    public String getSkillId() {
        return skillId;
    }

    public void setSkillId(String skillId) {
        this.skillId = skillId;
    }

    /**
     * A list key is written only when its list is non-null: a null list omits the key, while an
     * empty list writes []. "intent" is omitted when no intent is selected.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        JSONArray entityArray = new JSONArray();
        if (entities != null) {
            for (Entity entity : entities) {
                entityArray.add(entity.toJSON());
            }
            json.put("entities", entityArray);
        }

        JSONArray intentArray = new JSONArray();
        if (intents != null) {
            for (Intent intent : intents) {
                intentArray.add(intent.toJSON());
            }
            json.put("intent_ranking", intentArray);
        }
        json.put("text", sentence);
        if (selectedIntent != null) {
            json.put("intent", selectedIntent.toJSON());
        }
        return json;
    }
}
