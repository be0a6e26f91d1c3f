/*
 * Holds three string constants, one per strategy kind; the class has no instance state.
 */
package com.ibm.smarts.model.qg;

public class StrategyType {

    public final static String TEMPLATE_QUESTION = "TemplateQuestion";
    public final static String SEMANTIC_QUESTION = "SemanticQuestion";
    public final static String CAUSAL_QUESTION = "CausalQuestion";
}
