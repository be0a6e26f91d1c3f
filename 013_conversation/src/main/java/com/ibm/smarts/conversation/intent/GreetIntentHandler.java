/*
 * Replies to a greeting with a fixed localized offer of help; the request, its context and the
 * provider play no part.
 */
package com.ibm.smarts.conversation.intent;

import com.ibm.smarts.conversation.schema.Messages;
import com.ibm.smarts.conversation.schema.action.Action;
import com.ibm.smarts.conversation.schema.action.ShowTextAction;
import com.ibm.smarts.conversation.skill.intent.IntentHandler;

public class GreetIntentHandler extends IntentHandler {
	
	@Override
	public Action getAction() {
		return new ShowTextAction(Messages.getString("Conversation.HowCanIHelp")); //$NON-NLS-1$
	}
	
}
