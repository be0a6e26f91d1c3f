/*
 * Asks the provider for questions about the client's current module without naming any columns. It
 * returns them as a GenerateQuestionsAction, or as a text message when no module is selected or
 * nothing comes back.
 */
package com.ibm.smarts.conversation.intent;

import com.ibm.smarts.conversation.schema.ClientContext;
import com.ibm.smarts.conversation.schema.Messages;
import com.ibm.smarts.conversation.schema.action.Action;
import com.ibm.smarts.conversation.schema.action.GenerateQuestionsAction;
import com.ibm.smarts.conversation.schema.action.ShowTextAction;
import com.ibm.smarts.conversation.skill.intent.IntentHandler;
import com.ibm.smarts.model.qg.Question;

import java.util.Collections;
import java.util.List;

public class GenerateQuestionsIntentHandler extends IntentHandler {

	@Override
	public Action getAction() {
		
		ClientContext clientContext = request.getClientContext();
		String moduleId = clientContext.getModuleId();
		// A null or empty module ID stops here, before any provider call.
		if(moduleId == null || moduleId.isEmpty()) {
			return new ShowTextAction(Messages.getString("Conversation.NoSelectedSource")); //$NON-NLS-1$
		}
		
		// Both column sets are passed empty, so the request names no columns either way.
		List<Question> questions = getProvider().getQuestions(moduleId, Collections.emptySet(), Collections.emptySet());
		
		if (questions.isEmpty()) {
			return new ShowTextAction(Messages.getString("GenerateQuestionsAction.NoQuestions"));
		}
		
		// The module ID, name and type all come from the same client context checked above.
		return new GenerateQuestionsAction(clientContext.getModuleId(), clientContext.getModuleName(), 
				clientContext.getModuleType(), questions);		
	}
	
}
