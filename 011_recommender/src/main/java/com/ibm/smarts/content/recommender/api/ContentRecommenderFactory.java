/*
 * Creates IContentRecommender instances, choosing the ContentRecommender constructor by argument:
 * one backed by a KnowledgeDiscoveryService, the other by an InterestingFieldsRecommender.
 */
package com.ibm.smarts.content.recommender.api;

import com.ibm.smarts.content.recommender.internal.ContentRecommender;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;
import com.ibm.smarts.ontology.service.KnowledgeDiscoveryService;

public class ContentRecommenderFactory {

	/**
	 * The private constructor keeps the class from being instantiated, so callers use only the
	 * static methods.
	 */
	private ContentRecommenderFactory () {
	}

	static public IContentRecommender getContentRecommender(KnowledgeDiscoveryService kds) {
		return new ContentRecommender(kds);
	}

	static public IContentRecommender getContentRecommender(InterestingFieldsRecommender intFieldsRec) {
		return new ContentRecommender(intFieldsRec);
	}
}
