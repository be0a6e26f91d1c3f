/*
 * Handles a request to make a skill the default. During init it locks the client context to the
 * parsed skill id, and it then always replies with a fixed confirmation text. It reports itself as
 * standalone.
 */
package com.ibm.smarts.conversation.skill.intent;

import com.ibm.smarts.conversation.nlu.ConversationNLUResponse;
import com.ibm.smarts.conversation.schema.ConversationRequest;
import com.ibm.smarts.conversation.schema.action.Action;
import com.ibm.smarts.conversation.schema.action.ShowTextAction;
import com.ibm.smarts.conversation.schema.provider.IConversationProvider;

public class BecomeDefaultSkill extends IntentHandler {

	private static final String LOCK_RESPONSE_TEXT="This extension is now the default.  It will have priority.";

	@Override
	public Action getAction() {
		return new ShowTextAction(LOCK_RESPONSE_TEXT);
	}
	
	@Override
	public void init(ConversationNLUResponse parseResponse,ConversationRequest request,IConversationProvider provider)
	{
		// The lock is applied to the request's client context before the base init sets this
		// handler's fields.
		request.getClientContext().lockSkill(parseResponse.getSkillId());
		super.init(parseResponse, request,provider);
	}
	@Override
	public boolean isStandalone()
	{
		return true;
	}
}
