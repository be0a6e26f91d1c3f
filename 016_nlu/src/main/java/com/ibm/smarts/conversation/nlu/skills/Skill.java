/*
 * Holds one skill: its identity, activation phrase, trained intent and entity classifiers,
 * sentence handler class, and two maps. One maps intent ids to handler classes; the other maps
 * entity labels to instance-of values.
 */
package com.ibm.smarts.conversation.nlu.skills;

import com.ibm.json.java.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Skill {
	private String id;
	private String name;
	private String description;
	private String activationPhrase;
	private IntentClassifier intentClassifier;
	private EntityClassifier entityClassifier;
	private Class<?> sentenceHandlerClass;
	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * One handler per intent id; registering the same id again replaces the earlier class.
	 */
	private Map<String, Class<?>> intentHandlerMap = new HashMap<>();
    	/**
    	 * Returned by the getter itself, not as a copy, so changes made through
    	 * setEntityInstanceOfMap show up wherever the map was handed out.
    	 */
    	private Map<String, String> entityInstanceOfMap = new HashMap<String, String>();

	public Skill(String id) {
		this.id = id;
	}
	
	public Skill(String id, String activationPhrase, IntentClassifier intentClassifier, EntityClassifier entityClassifier) {
		this.id = id;
		this.activationPhrase = activationPhrase;
		this.intentClassifier = intentClassifier;
		this.entityClassifier = entityClassifier;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setActivationPhrase(String activationPhrase) {
		this.activationPhrase = activationPhrase;
	}

    	public Map<String, String> getEntityInstanceOfMap() {
        	return entityInstanceOfMap;
    	}

    	/**
    	 * Adds the JSON entries to the existing map without clearing it, so a key that is already
    	 * present gets overwritten. Keys go through String.valueOf and values through toString.
    	 */
    	public void setEntityInstanceOfMap(JSONObject entityMapObject) {
        	for (Object e : entityMapObject.entrySet()) {
        	    Map.Entry entry = (Map.Entry) e;
        	    entityInstanceOfMap.put(String.valueOf(entry.getKey()), entry.getValue().toString());
        	}
    	}

	public String getActivationPhrase() {
		return activationPhrase;
	}

	public void setIntentClassifier(IntentClassifier intentClassifier) {
		this.intentClassifier = intentClassifier;
	}
	
	public IntentClassifier getIntentClassifier() {
		return intentClassifier;
	}
	public void setEntityClassifier(EntityClassifier entityClassifier) {
		this.entityClassifier = entityClassifier;
	}
	
	public EntityClassifier getEntityClassifier() {
		return entityClassifier;		
	}
	
	
	/**
	 * Behaves the same as addExistingHandler; both put into the same map.
	 */
	public void registerIntentHandler(String id, Class<?> handler) {
		intentHandlerMap.put(id,  handler);
	}
	
	public int getNumberOfRegisteredIntentHandlers() {
		return intentHandlerMap.size();
	}


	public Class<?> getIntentHandlerClass(String intent) {
		// Returns null when no handler is registered for the intent.
		return intentHandlerMap.get(intent);
	}

	public Class<?> getSentenceHandlerClass() {
		return sentenceHandlerClass;
	}
	
	public void setSentenceHandlerClass(Class<?> sentenceHandlerClass) {
		this.sentenceHandlerClass = sentenceHandlerClass;
	}
	
	public boolean hasIntentModel() {
		// Checks only the intent classifier; a skill can lack an entity classifier and still count
		// as having a model.
		return intentClassifier != null;
	}

	public void addExistingHandler(String intent, Class<?> handler) {
		intentHandlerMap.put(intent,  handler);
	}

}
