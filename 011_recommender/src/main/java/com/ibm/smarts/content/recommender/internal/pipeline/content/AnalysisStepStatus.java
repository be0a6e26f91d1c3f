/*
 * Enumerates the two outcomes a step status can take: OK or FAILED.
 */
package com.ibm.smarts.content.recommender.internal.pipeline.content;

public enum AnalysisStepStatus {

    OK, FAILED
}
