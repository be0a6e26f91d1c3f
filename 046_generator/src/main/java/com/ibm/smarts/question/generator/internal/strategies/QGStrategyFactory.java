/*
 * Static factory methods that each build a new causal, templated or semantic strategy from the
 * given QuestionContext. Each method returns the concrete class rather than the QGStrategy
 * interface.
 */
package com.ibm.smarts.question.generator.internal.strategies;

import com.ibm.smarts.question.generator.api.QuestionContext;

public class QGStrategyFactory {

  public static CausalQuestionStrategy createCausalQStrategy(QuestionContext questionContext) {
    return new CausalQuestionStrategy(questionContext);
  }

  public static TemplatedQuestionStrategy createTemplatedQStrategy(QuestionContext questionContext) {
    return new TemplatedQuestionStrategy(questionContext);
  }

  public static SemanticQuestionStrategy createSemanticQStrategy(QuestionContext questionContext) {
    return new SemanticQuestionStrategy(questionContext);
  }
}
