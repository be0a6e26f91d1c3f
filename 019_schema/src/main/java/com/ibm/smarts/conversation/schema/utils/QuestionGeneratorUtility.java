/*
 * Turns generated questions into clickable text sections, each pairing escaped question text in
 * double braces with a click-parameter array. That array holds "pre.system", then the question
 * intent if present, then the caller's module parameters, then one serialized column per question
 * column with its order and limit.
 */
package com.ibm.smarts.conversation.schema.utils;

import com.ibm.json.java.JSONArray;
import com.ibm.smarts.conversation.nlu.schema.intent.Limit;
import com.ibm.smarts.conversation.nlu.schema.intent.Order;
import com.ibm.smarts.conversation.schema.action.TextSection;
import com.ibm.smarts.model.qg.Column;
import com.ibm.smarts.model.qg.Modifier;
import com.ibm.smarts.model.qg.Question;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class QuestionGeneratorUtility {
	/**
	 * Private constructor, since only the static methods are used.
	 */
	private QuestionGeneratorUtility(){}
	
	public static List<TextSection> convertQuestionsToTextSections(List<Question> questions, JSONArray moduleClickParams) {		
		List<TextSection> sections = new ArrayList<>();
		for (Question question: questions) {
			// Example: text "a_b (x)" becomes "{{a\_b \(x\)}}", because markdown()
			// backslash-escapes Markdown characters.
			String questionText = "{{" + EscapeUtils.markdown(question.getText()) + "}}";
			sections.add(new TextSection(questionText, getClickParamsForQG(question, moduleClickParams)));
		}
		return sections;
	}
	
	private static JSONArray getClickParamsForQG(Question question, JSONArray moduleClickParams) {
    	JSONArray clickParams = new JSONArray();
    	clickParams.add("pre.system");
        if (question.getIQR().getQuestionIntent() != null) {
            clickParams.add(question.getIQR().getQuestionIntent().value());
    	}
        clickParams.addAll(moduleClickParams);
    	for (Column qgColumn: question.getIQR().getColumns()) {
    		com.ibm.smarts.conversation.schema.intent.Column column = 
    				new com.ibm.smarts.conversation.schema.intent.Column(qgColumn.getColumnIdForExpression(), qgColumn.getDatasetId(), qgColumn.getSmartsModuleId());
    		column.setName(qgColumn.getPrettyName());
    		Modifier modifier = qgColumn.getModifier();
    		if (modifier != null) {
    			if(modifier.getOrder()!= null) {	
    				column.setOrder(Order.fromValue(modifier.getOrder().value()));
    			}
    			
    		    String limit = modifier.getLimit(); 
	    		// A blank limit such as "  " sets no limit; otherwise the limit string and the
	    		// percent flag form the Limit.
	    		if (limit != null && !StringUtils.isBlank(limit)) {
		    		column.setLimit(new Limit(limit, modifier.isPercent()));
		    	}
		    }
    		column.setExplicit(column.isExplicit());
    		// Each column goes in as its JSON text, not as a nested object.
    		clickParams.add(column.toJSON().toString());
    	}
    	return clickParams;
    }
}
