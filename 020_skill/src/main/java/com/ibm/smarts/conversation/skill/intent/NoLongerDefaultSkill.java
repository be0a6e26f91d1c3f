/*
 * Undoes the default-skill lock. init unlocks the client context before the base init, and
 * getAction always returns a fixed thank-you text. Like its locking counterpart, it reports itself
 * as standalone.
 */
package com.ibm.smarts.conversation.skill.intent;

import com.ibm.smarts.conversation.nlu.ConversationNLUResponse;
import com.ibm.smarts.conversation.schema.ConversationRequest;
import com.ibm.smarts.conversation.schema.action.Action;
import com.ibm.smarts.conversation.schema.action.ShowTextAction;
import com.ibm.smarts.conversation.schema.provider.IConversationProvider;

public class NoLongerDefaultSkill extends IntentHandler {

	private static final String UNLOCK_RESPONSE_TEXT="Thank you for using this extension.  It is no longer the default.";

	@Override
	public Action getAction() {
		return new ShowTextAction(UNLOCK_RESPONSE_TEXT);
	}
	
	@Override
	public void init(ConversationNLUResponse parseResponse,ConversationRequest request,IConversationProvider provider)
	{
		// unlockSkill takes no skill id, so the parsed skill id plays no part in the unlock.
		request.getClientContext().unlockSkill();
		super.init(parseResponse, request,provider);
	}
	@Override
	public boolean isStandalone()
	{
		return true;
	}
}
