/*
 * Labels a column as the regression target or an input feature.
 */
package com.ibm.smarts.prescriptive.recommender.ml;

public enum ColType {
	
TARGET,
FEATURE

}
