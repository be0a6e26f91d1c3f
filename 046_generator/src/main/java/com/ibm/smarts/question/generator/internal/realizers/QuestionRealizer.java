package com.ibm.smarts.question.generator.internal.realizers;

import com.ibm.smarts.model.qg.IQR;

import java.util.List;

/**
 * Turns an IQR into natural-language question strings; one IQR may yield several candidate
 * phrasings, or none.
 */
public interface QuestionRealizer {

  /**
   * Realize an IQR into a list of NL questions.
   * 
   * @param iqr an <code>IQR</code> to realize.
   * @return list of candidate NL questions.
   */
  public List<String> realize(IQR iqr);

}
