/*
 * Three preference grades, declared from HIGH down to LOW.
 */
package com.ibm.smarts.visualization.recommender.api;

public enum PreferenceLevel {
    HIGH,
    MEDIUM,
    LOW;
}
