/*
 * Turns a question string into an initial Interpretation using the analyzer context, and names
 * itself for reporting.
 */
package com.ibm.smarts.questionanalyzer.core.tokenizer;

import com.ibm.smarts.questionanalyzer.core.interpretation.Interpretation;
import com.ibm.smarts.questionanalyzer.core.workflow.AnalyzerContext;

public interface ITokenizer {
	
	String getIdentifier();
	
    Interpretation tokenize(AnalyzerContext ctx, String question);
}
