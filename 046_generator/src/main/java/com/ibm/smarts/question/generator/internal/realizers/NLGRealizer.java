/*
 * Implements QuestionRealizer; realize ignores its IQR argument and returns null.
 */
package com.ibm.smarts.question.generator.internal.realizers;

import com.ibm.smarts.model.qg.IQR;

import java.util.List;

public class NLGRealizer implements QuestionRealizer {

  @Override
  public List<String> realize(IQR iqr) {
    return null;
  }

}
