/*
 * QGStrategy that accepts a QuestionContext without storing it; generateScoredIQR returns an
 * immutable empty list on every call.
 */
package com.ibm.smarts.question.generator.internal.strategies;

import com.ibm.smarts.model.qg.ScoredIQR;
import com.ibm.smarts.question.generator.api.QuestionContext;

import java.util.Collections;
import java.util.List;

public class SemanticQuestionStrategy implements QGStrategy {

  public SemanticQuestionStrategy(QuestionContext questionContext) {
  }

  @Override
  public List<ScoredIQR> generateScoredIQR() {
    return Collections.emptyList();
  }

}
