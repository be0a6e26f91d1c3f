/*
 * Two analysis depths a content recommender request can ask for.
 */
package com.ibm.smarts.ca.core.impl.contentrecommender;

public enum AnalysisType {

    SIMPLE,
    DETAILED;
}
