package com.ibm.smarts.conversation.intent;

import com.ibm.smarts.conversation.schema.Messages;
import com.ibm.smarts.conversation.schema.action.Action;
import com.ibm.smarts.conversation.schema.action.ShowTextAction;
import com.ibm.smarts.conversation.skill.intent.IntentHandler;

/**
 * Intent Handler for Unknown intents
 */
public class UnknownIntentHandler extends IntentHandler {

	/**
	 * Returns a text action with the "don't understand" message
	 */
	@Override
	public Action getAction() {
		// Always returns the same message, whatever the sentence was.
		return new ShowTextAction(Messages.getString("Conversation.DontUnderstand"));
	}
	
}
