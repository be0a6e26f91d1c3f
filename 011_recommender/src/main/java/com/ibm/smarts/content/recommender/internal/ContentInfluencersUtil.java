package com.ibm.smarts.content.recommender.internal;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.FieldRecommendationRecord;
import com.ibm.smarts.schema.FieldsRecommendation;
import com.ibm.smarts.schema.InfluencerTuningParams;
import com.ibm.smarts.schema.SmartsModule;

import java.util.Collections;
import java.util.List;

public class ContentInfluencersUtil {

	/**
	 * calculates and returns related field recommendations for {@code focalField}
	 * if {@code fieldRecommender} is not null. if {@code fieldRecommender} is null
	 * or no recommendations are returned by {@code fieldRecommender}, empty list is
	 * returned
	 */
	public static List<FieldRecommendationRecord> calculateRelatedFields(InterestingFieldsRecommender fieldRecommender,
			RequestContext requestContext, SmartsModule smartsModule, String focalFieldId) {

		if (fieldRecommender != null) {
			// A null scope is passed through to recommendInfluencers as is.
			AnalysisScope relatedFieldsAnalysisScope = null;
			InfluencerTuningParams tuningParams = new InfluencerTuningParams();
			// Lifts the correlation limit and allows categorical targets so related fields are
			// found for any focal field type.
			tuningParams.setNoCorrelationLimit(true);
			tuningParams.setAllowCategoryTarget(true);
			FieldsRecommendation rec = fieldRecommender.recommendInfluencers(requestContext, smartsModule, focalFieldId,
					relatedFieldsAnalysisScope, tuningParams);
			// A null recommendation falls through to the shared empty list, which callers cannot
			// add to.
			if (rec != null)
				return rec.getRecommendedFields();
		}

		return Collections.emptyList();
	}
}
