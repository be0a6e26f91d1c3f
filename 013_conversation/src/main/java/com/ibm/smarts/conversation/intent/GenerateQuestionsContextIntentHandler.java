/*
 * Produces suggested questions limited to the columns the user's request resolved to. It overrides
 * the ShowColumnsIntentHandler hook that receives resolved columns and sources. The column IDs
 * become the first set passed to the provider, and the second set is empty.
 */
package com.ibm.smarts.conversation.intent;

import com.ibm.smarts.conversation.schema.ClientContext;
import com.ibm.smarts.conversation.schema.Messages;
import com.ibm.smarts.conversation.schema.action.Action;
import com.ibm.smarts.conversation.schema.action.GenerateQuestionsAction;
import com.ibm.smarts.conversation.schema.action.ShowTextAction;
import com.ibm.smarts.conversation.schema.action.Source;
import com.ibm.smarts.conversation.schema.intent.Column;
import com.ibm.smarts.model.qg.Question;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class GenerateQuestionsContextIntentHandler extends ShowColumnsIntentHandler {

	@Override
	public Action createActionFromItems(List<Column> columns, List<Source> sources) {


		ClientContext clientContext = request.getClientContext();
		String moduleId = clientContext.getModuleId();
		
		// Column IDs are gathered into a Set, so duplicate columns collapse to one ID; the sources
		// argument is not used.
		Set<String> includedColumnIds = columns.stream().map(Column::getId).collect(Collectors.toSet());
		List<Question> questions = getProvider().getQuestions(moduleId, includedColumnIds, Collections.emptySet());
		// A null result from the provider is treated the same as an empty list and gives the
		// no-questions message.
		if (questions == null || questions.isEmpty()) {
			return new ShowTextAction(Messages.getString("GenerateQuestionsAction.NoQuestions"));
		}
		
		return new GenerateQuestionsAction(clientContext.getModuleId(), clientContext.getModuleName(), 
				clientContext.getModuleType(), questions);
	}
	
}
