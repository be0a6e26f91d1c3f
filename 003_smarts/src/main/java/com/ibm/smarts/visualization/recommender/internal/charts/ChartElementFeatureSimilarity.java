/*
 * Result of matching one chart element against one extracted feature, keeping both, the mismatch
 * set, and a score computed once in the constructor. The score starts from
 * ChartElementFeatureMismatch.getMaxMatchScore() and adds the weight of each mismatch, so an empty
 * set gives exactly the maximum.
 */
package com.ibm.smarts.visualization.recommender.internal.charts;

import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;
import com.ibm.smarts.visualization.recommender.schema.charts.ChartElementFeatureMismatch;

import java.util.Set;

public class ChartElementFeatureSimilarity {

  private final int score;
  private final Set<ChartElementFeatureMismatch> mismatches;
  private final ExtractedFeatureSet feature;
  private final ChartElement element;

  /**
   * Package-private, so only code in this package, such as ChartElement.matchFeature, creates it;
   * a null mismatches set throws here.
   */
  ChartElementFeatureSimilarity(final ChartElement element, final ExtractedFeatureSet feature,
      Set<ChartElementFeatureMismatch> mismatches) {
    this.element = element;
    this.mismatches = mismatches;
    this.feature = feature;
    this.score = ChartElementFeatureMismatch.getMaxMatchScore() + mismatches.stream()
        .mapToInt(ChartElementFeatureMismatch::getWeight).sum();
  }

  public int getScore() {
    return score;
  }

  public Set<ChartElementFeatureMismatch> getMismatches() {
    return mismatches;
  }

  public ExtractedFeatureSet getFeature() {
    return feature;
  }

  public ChartElement getElement() {
    return element;
  }
}
