/*
 * Rebuilds a handler from the intent popped off the client context and, for a show intent,
 * continues it through resumeJoin; in all other cases it asks the user to rephrase.
 */
package com.ibm.smarts.conversation.intent;

import com.ibm.smarts.conversation.schema.Messages;
import com.ibm.smarts.conversation.schema.action.Action;
import com.ibm.smarts.conversation.schema.action.ShowTextAction;
import com.ibm.smarts.conversation.skill.intent.IntentHandler;
import com.ibm.smarts.conversation.utils.IntentUtils;

public class JoinIntentHandler extends IntentHandler {
	
	@Override
	public Action getAction() {
		IntentHandler intentHandler = IntentUtils.getHandlerFromJSON(request.getClientContext().popIntent(), request, getProvider());
		if (intentHandler != null) {
			// Only SHOW_INTENT is resumed; a null handler or any other intent falls through to the
			// rephrase message.
			switch (intentHandler.getIntent()) {
			case Intents.SHOW_INTENT:
				return ((ShowColumnsIntentHandler) intentHandler).resumeJoin();
			}
		}
		
		return new ShowTextAction(Messages.getString("JoinIntentHandler.Rephrase"));
	}
	
}
