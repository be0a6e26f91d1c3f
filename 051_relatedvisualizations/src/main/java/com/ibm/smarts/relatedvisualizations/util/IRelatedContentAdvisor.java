/*
 * Defines what a related-content advisor offers: suggestRelated returns chart recommendations for
 * a displayed visualization, module and parameters, or throws RelatedVisualizationException; the
 * others report module readiness and a continuation token.
 */
package com.ibm.smarts.relatedvisualizations.util;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.relatedvisualizations.exception.RelatedVisualizationException;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.useractions.actions.VisualizationPayload;
import com.ibm.smarts.visualization.recommender.schema.VisRecommendation;

import java.util.List;

public interface IRelatedContentAdvisor
{
	public List<VisRecommendation> suggestRelated ( RequestContext rc, VisualizationPayload displayedVisualization, SmartsModule module, RelatedVisualizationParameters inputParameters ) throws RelatedVisualizationException;

	public boolean isSmartsModuleReady ();
	
	/**
	 * The content-recommender implementation in this document returns null here.
	 */
	public String getContinuationToken();
}
