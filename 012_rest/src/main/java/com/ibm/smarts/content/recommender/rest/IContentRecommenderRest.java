/*
 * Declares the recommender's service entry points. Each takes the request context and a raw
 * request string and returns a string result, and lifecycle operations come from the extended
 * interface.
 */
package com.ibm.smarts.content.recommender.rest;

import com.ibm.smarts.core.lifecycle.IComponentLifecycleOperations;
import com.ibm.smarts.core.util.RequestContext;

/**
 * This class is the wrapper for ContentRecommender
 */
public interface IContentRecommenderRest extends IComponentLifecycleOperations {
	String recommendComparisons(RequestContext requestContext, String recommendRequest);
	String recommendPrescriptions(RequestContext requestContext, String prescriptionRequest);
	String recommendExplanations(RequestContext requestContext, String explanationRequest);
}
