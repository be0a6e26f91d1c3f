/*
 * Runs as a content step that asks the field recommender for fields related to the scope's primary
 * topic, passing it the request context and the scope's module, and replaces the context's
 * influencers with the result. It needs a primary topic already set on the scope; otherwise the
 * influencers become an empty list.
 */
package com.ibm.smarts.content.recommender.internal.pipeline.content;

import com.ibm.smarts.content.recommender.api.AnalysisScope;
import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.api.TopicScope;
import com.ibm.smarts.content.recommender.internal.ContentInfluencersUtil;
import com.ibm.smarts.content.recommender.internal.SmartsStatus;
import com.ibm.smarts.content.recommender.internal.context.ContentsContext;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;
import com.ibm.smarts.schema.FieldRecommendationRecord;

import java.util.Collections;
import java.util.List;

/**
 * Calculates the fields related to the primary topic and stores them as influencers in the context
 */
public class RelatedFieldsStep implements IContentStep {

	/**
	 * May be null, in which case every call yields no related fields.
	 */
	private final InterestingFieldsRecommender fieldRecommender;

	public RelatedFieldsStep(InterestingFieldsRecommender fieldRec) {
		fieldRecommender = fieldRec;
	}

	@Override
	public void accept(ContentsContext context) {
		
		if (context == null)  {
			throw new ContentException(SmartsStatus.MISSING_CONTEXT);
		} else if (context.getScope() == null) {
			throw new ContentException(SmartsStatus.MISSING_CONTEXT_SCOPE);
		}
		
		context.setInfluencers(calculateRelatedFields(context.getScope(), context.getRequestContext()));
	}

	/**
	 * Returns the recommender's records for the primary topic id, or an empty list when either the
	 * recommender or the primary topic is absent.
	 */
	private List<FieldRecommendationRecord> calculateRelatedFields(AnalysisScope scope, RequestContext rc) {
		if (fieldRecommender != null && scope.getPrimaryTopic().isPresent()) {
			return ContentInfluencersUtil.calculateRelatedFields(
				fieldRecommender, 
				rc, 
				scope.getSmartsModule(),
				scope.getPrimaryTopic().get().getId());
		}

		//no recommender or no primary topic
		return Collections.emptyList();
	}
}
