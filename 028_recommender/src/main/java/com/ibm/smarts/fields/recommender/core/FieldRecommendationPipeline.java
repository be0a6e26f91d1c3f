/*
 * Collects analysis steps for one context type and returns them through an iterator.
 */
package com.ibm.smarts.fields.recommender.core;

import java.util.Iterator;

import javax.annotation.Nonnull;

public interface FieldRecommendationPipeline<T> {
	
	@Nonnull
	Iterator<AnalysisStep<T>> getIterator();
	
	void register(@Nonnull AnalysisStep<T> step);
}
