package com.ibm.smarts.content.recommender.internal.pipeline.explain;

/**
 * Indicates the type of explanation.
 */
public enum ExplanationType {
    /**
     * Only comparison explanations are produced by the explain steps.
     */
    COMPARISON
}
