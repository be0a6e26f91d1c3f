package com.ibm.smarts.qa.api;

import com.ibm.smarts.core.util.RequestContext;

import java.util.List;

/**
 * Question Analyzer interface
 *
 */
public interface QuestionAnalyzer {

    /**
     * Question Analysis to return a list of interpretations
     * @param context  request context
     * @param question  text
     * @return list of interpretations
     */
    public List<Interpretation> analyze(RequestContext context, String question) ;
    
}
