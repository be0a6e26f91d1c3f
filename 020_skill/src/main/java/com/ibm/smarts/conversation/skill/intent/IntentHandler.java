/*
 * Extends the base handler with the intent chosen by NLU parsing and keeps the parse response
 * itself. One init takes the skill id and the selected intent id from the parse response. The
 * other restores skillId and intent from JSON but leaves nluResponse unset. toJSON writes both
 * keys, so it mirrors the JSON init. Subclasses report whether they are standalone, which is false
 * by default, and may override getResumeAction.
 */
package com.ibm.smarts.conversation.skill.intent;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.nlu.ConversationNLUResponse;
import com.ibm.smarts.conversation.schema.ConversationRequest;
import com.ibm.smarts.conversation.schema.Messages;
import com.ibm.smarts.conversation.schema.action.Action;
import com.ibm.smarts.conversation.schema.action.ShowTextAction;
import com.ibm.smarts.conversation.schema.provider.IConversationProvider;
import com.ibm.smarts.conversation.skill.handler.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class IntentHandler extends Handler {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(IntentHandler.class);
	private String intent;
	protected ConversationNLUResponse nluResponse;

	public void init(ConversationNLUResponse parseResponse,
			ConversationRequest request, IConversationProvider provider) {
		super.init(request, provider, parseResponse.getSkillId());
		this.intent = parseResponse.getSelectedIntent().getId();
		this.nluResponse = parseResponse;
	}

	@Override
	public void init(JSONObject json, ConversationRequest request,
			IConversationProvider provider) {
		super.init(json, request, provider);
		this.intent = (String) json.get("intent");
	}

	public String getIntent() {
		return intent;
	}

	public void setIntent(String intent) {
		this.intent = intent;
	}
	
	@Override
	protected JSONObject toJSON() {
		JSONObject json = super.toJSON();
		json.put("intent", intent);
		return json;
	}
	public boolean isStandalone()
	{
		return false;
	}
	/**
	 * This is the fallback when a subclass has no resume logic of its own. It logs an error,
	 * ignores redefinedEntity and asks the user to rephrase.
	 */
	public Action getResumeAction(String redefinedEntity)
	{
		LOGGER.error("You don't have a method in your intent handler to handle re-processing of the sentence with the newly defined entities. Please implement getResumeAction in your intent handler.");
		return new ShowTextAction(Messages.getString("SuggestionIntentHandler.Rephrase"));
	}
}
