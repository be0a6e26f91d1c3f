/*
 * Picks an IRelatedContentAdvisor implementation: with a content recommender present it builds
 * RelatedVisualizationContentRecommender, otherwise RelatedVisualizationAdvisor with a null middle
 * argument.
 */
package com.ibm.smarts.relatedvisualizations.util;

import com.ibm.smarts.content.recommender.api.IContentRecommender;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;
import com.ibm.smarts.visualization.recommender.api.VisRecommenderSupport;

public class IRelatedContentAdvisorFactory
{
	/**
	 * Private so the class is used only through its static method.
	 */
	private IRelatedContentAdvisorFactory()
	{}
	
	public static IRelatedContentAdvisor getRelatedContentAdvisor ( 
			InterestingFieldsRecommender interestingFieldsRecommender,
			VisRecommenderSupport visRecommender,
			IContentRecommender contentRecommender )
	{
		// Only the presence of contentRecommender picks the branch; it is not passed on, since
		// RelatedVisualizationContentRecommender gets its own from ContentRecommenderFactory.
		if(contentRecommender != null)
		{
			return new RelatedVisualizationContentRecommender( interestingFieldsRecommender, visRecommender.getVisRecommender() );
		}
		return new RelatedVisualizationAdvisor ( visRecommender, null, interestingFieldsRecommender );
	}
}
