/*
 * Rebuilds an intent handler from saved JSON, as the suggestion handler does with a pending intent
 * it pops from the client context.
 */
package com.ibm.smarts.conversation.utils;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.Conversation;
import com.ibm.smarts.conversation.schema.ConversationRequest;
import com.ibm.smarts.conversation.schema.provider.IConversationProvider;
import com.ibm.smarts.conversation.skill.intent.IntentHandler;

/**
 * Utility methods for {@link IntentHandler}
 */
public class IntentUtils {
	public static IntentHandler getHandlerFromJSON(JSONObject json, ConversationRequest request, IConversationProvider provider) {
		String intent = (String) json.get("intent");
		String skillId = (String) json.get("skillId");
		// The JSON's skillId and intent pick the handler; init then loads the saved state, request
		// and provider into it.
		IntentHandler intentHandler = Conversation.createIntentHandler(skillId, intent);
		intentHandler.init(json, request, provider);
		return intentHandler;
	}
}
