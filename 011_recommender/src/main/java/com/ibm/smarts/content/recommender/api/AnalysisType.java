package com.ibm.smarts.content.recommender.api;

/**
 * Analysis types
 */
public enum AnalysisType {

  /**
   * Normal Analysis
   */
  SIMPLE,

  /**
   * Detailed analysis.
   */
  DETAILED,

  /**
   * Guided analysis.
   */
  GUIDED;
}
