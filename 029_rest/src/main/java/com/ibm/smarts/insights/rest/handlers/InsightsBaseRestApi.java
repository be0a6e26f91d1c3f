/*
 * Base class for insights REST handlers that hands each instance a shared SmartsCaSystem and
 * related-visualization recommender. The static setters store both once for the whole process.
 * setUpContext runs the parent setup and then copies them into the public instance fields, so the
 * setters must be called before handlers are built.
 */
package com.ibm.smarts.insights.rest.handlers;

import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.core.rest.server.SmartsCaCoreRestHandlers;
import com.ibm.smarts.ca.core.rest.server.handlers.SmartsCaCoreBaseRestApi;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.insights.rest.IRelatedVisRecommender;

import javax.annotation.PostConstruct;

public class InsightsBaseRestApi extends SmartsCaCoreBaseRestApi implements SmartsCaCoreRestHandlers {

	public SmartsCaSystem system;
	public IRelatedVisRecommender relatedVisRecommender;

	/**
	 * Shared across all handler instances and set only through the static setters.
	 */
	private static SmartsCaSystem __static_system;
	private static IRelatedVisRecommender __static_relatedVisRecommender;

	public static void setStaticCaSystem(SmartsCaSystem system) {
		__static_system = system;
	}
	public static void setStaticRelatedVisRecommender(IRelatedVisRecommender relatedVisRecommender) {
		__static_relatedVisRecommender = relatedVisRecommender;
	}

	@Override
	@PostConstruct
	public void setUpContext(){

		super.setUpContext();
		// Copied at setup time, so a later setter call does not change handlers that already
		// exist.
		this.system = __static_system;
		this.relatedVisRecommender = __static_relatedVisRecommender;

	}

	@Override
	protected RequestContext extractRequestContext() {

		RequestContext ctx = super.extractRequestContext();
		return ctx;
	}

}
