/*
 * Holds the analysis steps for target discovery in a list, so the iterator returned by getIterator
 * yields them in the order register was called.
 */
package com.ibm.smarts.fields.recommender.core.targets;

import com.ibm.smarts.fields.recommender.core.AnalysisStep;
import com.ibm.smarts.fields.recommender.core.FieldRecommendationPipeline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

public class TargetsDiscoveryPipeline implements FieldRecommendationPipeline<TargetsAnalysisContext> {

	private List<AnalysisStep<TargetsAnalysisContext>> analysisSteps = new ArrayList<AnalysisStep<TargetsAnalysisContext>>();

	@Override
	public @Nonnull Iterator<AnalysisStep<TargetsAnalysisContext>> getIterator() {

		// The list iterator reads the live list; registering a step while iterating makes the
		// ArrayList iterator fail with ConcurrentModificationException.
		return analysisSteps.listIterator();


	}

	@Override
	public void register(@Nonnull AnalysisStep<TargetsAnalysisContext> aStep)
	{

		// Steps are appended as given, so registering the same step twice runs it twice.
		analysisSteps.add(aStep);
	}

}
