package com.ibm.smarts.content.recommender.internal.pipeline.explain;

/**
 * Qualifier types for explain scope.
 */
public enum QualifierType {  
    /**
     * Only HIGH and LOW are accepted by the key differences step.
     */
    HIGH, LOW, GOOD, BAD, DECREASING, INCREASING, FLAT;
}
