/*
 * Kinds of explanation; comparison is the only one defined.
 */
package com.ibm.smarts.ca.core.impl.contentrecommender;

/**
 * Explanation types.
 */
public enum  ExplanationType {

    COMPARISON;

}
