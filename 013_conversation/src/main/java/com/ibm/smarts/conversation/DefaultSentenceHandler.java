/*
 * Handles a sentence for a skill that has no sentence handler of its own. It tags the sentence
 * with the NLU engine, then passes the result to the handler registered for the selected intent.
 * Conversation.processSentence calls init before getAction, which sets the request and provider
 * used here.
 */
package com.ibm.smarts.conversation;

import com.ibm.smarts.conversation.nlu.ConversationNLUResponse;
import com.ibm.smarts.conversation.nlu.NLUTagger;
import com.ibm.smarts.conversation.schema.action.Action;
import com.ibm.smarts.conversation.schema.action.GeneralErrorAction;
import com.ibm.smarts.conversation.skill.handler.SentenceHandler;
import com.ibm.smarts.conversation.skill.intent.IntentHandler;

public class DefaultSentenceHandler extends SentenceHandler {

	@Override
	public Action getAction() {

		// Click parameters go to the tagger with the sentence, so a click on a visualization can
		// steer which intent is tagged.
		ConversationNLUResponse nluResponse = NLUTagger.tagSentence(request.getSentence(), request.getChatContext().getClickParams(), provider, getSkillId());
		if (nluResponse != null && nluResponse.getSelectedIntent() != null) {
			// This is never null: an unregistered intent yields UnknownIntentHandler, and a failed
			// instantiation yields SkillErrorIntentHandler.
			IntentHandler intentHandler = Conversation.createIntentHandler(getSkillId(), nluResponse.getSelectedIntent().getId());
			intentHandler.init(nluResponse, request, provider);

			// A standalone intent starts afresh, so earlier stacked intents are dropped before it
			// acts.
			if (intentHandler.isStandalone()) {
				getClientContext().clearIntentStack();
			}

			return intentHandler.getAction();
		}

		// Reached when tagging produced nothing or selected no intent.
		return new GeneralErrorAction();
	}
}
