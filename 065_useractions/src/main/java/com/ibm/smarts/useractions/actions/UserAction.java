/*
 * Holds one recorded user action that is read from JSON through the Jackson creator constructor
 * and written back to JSON by toString. The handler's augment method later fills the augmentations
 * field, which is the only field that can change after construction, with a JSON list of related
 * columns. Consumers then read the action's type, payload, learning directive and user id.
 */
package com.ibm.smarts.useractions.actions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Representation of the abstracted user action */
public class UserAction {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(UserAction.class);
	
	private UserActionType actionType;	      // type of action
	private JsonNode actionPayload;           // payload requiring processing according to type
	private UserLearningDirective learningDirective;
	                                          // type of learningDirective 
	private String userId;                    // identifier of user whose to be reinforcement learning is to occur
	/**
	 * Stays null until a handler calls setAugmentations. Otherwise it holds whatever the incoming
	 * JSON carried under "augmentations".
	 */
	private String augmentations = null;
	
	
	/**
	 * Jackson passes null for any property missing from the JSON, so every field may be null.
	 */
	@JsonCreator
	public UserAction(
			@JsonProperty("actionType")        UserActionType actionType, 
			@JsonProperty("actionPayload")     JsonNode actionPayload, 
			@JsonProperty("learningDirective") UserLearningDirective learningDirective, 
			@JsonProperty("userId")            String userId,
			@JsonProperty("augmentations")     String augmentations) {
		this.actionType 		= actionType;
		this.actionPayload		= actionPayload;
		this.learningDirective	= learningDirective;
		this.userId				= userId;
		this.augmentations		= augmentations;
	}

	public UserActionType getActionType() {
		return actionType;
	}

	public JsonNode getActionPayload() {
		return actionPayload;
	}

	public UserLearningDirective getLearningDirective() {
		return learningDirective;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public String getAugmentations() {
		return augmentations;
	}
	
	public void setAugmentations(String augmentations) {
		this.augmentations = augmentations;
	}
	
	/**
	 * Callers must check for null, because a JsonDeserializeException is logged and turned into a
	 * null result rather than rethrown.
	 */
	public static UserAction fromJSON(String str) {
		try {
			return CommonJAXBHelper.unmarshalFromJSON(UserAction.class, str);
		}
		catch (JsonDeserializeException e) {
			LOGGER.error("Error parsing visualization recommender request", e);
			return null;
		}    				
	}
	
	@Override
	public String toString() {
		// Serializes every getter-exposed field, augmentations included, so the output reflects
		// any augmentation done so far.
		return CommonJAXBHelper.marshalToJSON(this,false);
	}
}
