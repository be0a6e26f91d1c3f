/*
 * Turns a skill-reported error into an error action whose text is a localized template filled with
 * the intent string.
 */
package com.ibm.smarts.conversation.intent;

import com.ibm.smarts.conversation.schema.Messages;
import com.ibm.smarts.conversation.schema.action.Action;
import com.ibm.smarts.conversation.schema.action.ShowErrorAction;
import com.ibm.smarts.conversation.schema.utils.EscapeUtils;
import com.ibm.smarts.conversation.skill.intent.IntentHandler;

/**
 * Intent Handler for "user-friendly" error message coming from skills
 */
public class SkillErrorIntentHandler extends IntentHandler {

	@Override
	public Action getAction() {
		// The intent is markdown-escaped before formatting, so any markdown in it shows as literal
		// text and cannot change how the message renders.
		return new ShowErrorAction(String.format(Messages.getString("SkillErrorIntentHandler.ErrorIntentHandler"), EscapeUtils.markdown(getIntent())));
	}
}
