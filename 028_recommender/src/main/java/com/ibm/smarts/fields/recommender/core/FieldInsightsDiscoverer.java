package com.ibm.smarts.fields.recommender.core;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * FieldsRecommendation here is a type parameter, not the schema class of that name, so
 * implementations may return any type.
 */
@FunctionalInterface
public interface FieldInsightsDiscoverer<T extends BaseFieldsAnalysisContext, FieldsRecommendation> {
	
	/**
	 * Recommends Insight Fields Result based on user request
	 * 
	 * @param context provides the context for recommendation
	 * 
	 * @return either provide an object implementing {@link FieldsRecommendation}
	 *         or null
	 */
	@Nullable
	FieldsRecommendation recommend(@Nonnull T context);

}
