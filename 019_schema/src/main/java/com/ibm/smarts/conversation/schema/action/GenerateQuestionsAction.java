/*
 * Lists generated questions as a header text followed by the text sections the utility builds from
 * the questions and this action's module click parameters.
 */
package com.ibm.smarts.conversation.schema.action;

import com.ibm.smarts.conversation.schema.Messages;
import com.ibm.smarts.conversation.schema.utils.QuestionGeneratorUtility;
import com.ibm.smarts.model.qg.Question;

import java.util.ArrayList;
import java.util.List;

public class GenerateQuestionsAction extends Action {

	private List<Question> questions;
	
	public GenerateQuestionsAction(String moduleId, String moduleName,
		String moduleType, List<Question> questions) {
		super("show_questions");
		this.questions = questions;
		// The module is recorded before any getSections call, so the click parameters passed to
		// the utility already hold it.
		addModuleInfo(moduleId, moduleName, moduleType);
	}
	
	@Override
	public List<Section> getSections() {
		List<Section> sections = new ArrayList<Section>();
		sections.add(new TextSection(Messages.getString("GenerateQuestionsAction.Header")));
		sections.addAll(QuestionGeneratorUtility.convertQuestionsToTextSections(questions, getModuleClickParams()));		
		return sections;
	}
}
