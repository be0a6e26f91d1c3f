/*
 * Contract for a lifecycle-managed recommender that also reports its configuration and its
 * supported chart types.
 */
package com.ibm.smarts.visualization.recommender.rest;

import com.ibm.smarts.core.lifecycle.IComponentLifecycleOperations;
import com.ibm.smarts.core.util.RequestContext;

import java.util.Properties;
import java.util.Set;

public interface IVisRecommender extends IComponentLifecycleOperations {

	/**
	 * The handlers pass true for chart info and false for plain recommendations.
	 */
	String recommend(RequestContext context, String recommendationInput, boolean forChartInfo);

	Properties getConfig();

	Set<String> getSupportedCharts();

}
