package com.ibm.smarts.model.qg;

/**
 * represents a question template
 *
 */
public class QuestionTemplate {
    /**
     * Has no accessors.
     */
    private QuestionType questionType;
}
