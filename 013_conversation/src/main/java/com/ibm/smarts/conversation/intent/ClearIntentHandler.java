/*
 * Intent handler that answers every request with a new ClearAction, without reading the request,
 * its context or the provider.
 */
package com.ibm.smarts.conversation.intent;

import com.ibm.smarts.conversation.schema.action.Action;
import com.ibm.smarts.conversation.schema.action.ClearAction;
import com.ibm.smarts.conversation.skill.intent.IntentHandler;

public class ClearIntentHandler extends IntentHandler {
	
	@Override
	public Action getAction() {
		return new ClearAction();
	}
	
}
