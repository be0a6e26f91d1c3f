/*
 * Keeps the influencer analysis steps in a list in the order they are registered, so that a caller
 * can later walk them in that same order through the iterator.
 */
package com.ibm.smarts.fields.recommender.core.influencers;

import com.ibm.smarts.fields.recommender.core.AnalysisStep;
import com.ibm.smarts.fields.recommender.core.FieldRecommendationPipeline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

public class InfluencersDiscoveryPipeline implements FieldRecommendationPipeline<InfluencersAnalysisContext> {

  private List<AnalysisStep<InfluencersAnalysisContext>> analysisSteps;

  public InfluencersDiscoveryPipeline() {
    analysisSteps = new ArrayList<>();
  }

  @Override
  @Nonnull()
  public Iterator<AnalysisStep<InfluencersAnalysisContext>> getIterator() {
    // Returns an iterator over the live list rather than a copy, so registering a step while
    // iterating makes the next advance throw ConcurrentModificationException.
    return analysisSteps.listIterator();
  }

  @Override
  public void register(@Nonnull() AnalysisStep<InfluencersAnalysisContext> aStep) {
    analysisSteps.add(aStep);
  }
}
