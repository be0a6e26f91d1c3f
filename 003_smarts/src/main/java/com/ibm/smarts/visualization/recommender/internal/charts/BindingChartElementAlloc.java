/*
 * Value holder that ties a Binding to the chart element, extracted feature and mismatch set of one
 * FeatureChartElementAlloc. The fields are final but hold references, so the element, feature and
 * mismatch set are the same objects the mapping holds. Equality and hashing use all four fields.
 */
package com.ibm.smarts.visualization.recommender.internal.charts;

import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;
import com.ibm.smarts.visualization.recommender.schema.Binding;
import com.ibm.smarts.visualization.recommender.schema.charts.ChartElementFeatureMismatch;

import java.util.Objects;
import java.util.Set;

public class BindingChartElementAlloc {
  
  final Binding                       binding;
  
  final ChartElement element;
  
  final ExtractedFeatureSet               feature;
  
  final Set<ChartElementFeatureMismatch> mismatches;
  
  /**
   * Reads element, feature and mismatches straight from the mapping's fields, so a null mapping
   * throws NullPointerException, while a null binding is stored as is.
   */
  public BindingChartElementAlloc(final Binding binding, final FeatureChartElementAlloc mapping) {
    this.binding = binding;
    this.element = mapping.element;
    this.feature = mapping.feature;
    this.mismatches = mapping.mismatches;
  }
  
  public Binding getBinding() {
    return binding;
  }
  
  public ChartElement getElement() {
    return element;
  }
  
  public ExtractedFeatureSet getFeature() {
    return feature;
  }
  
  public Set<ChartElementFeatureMismatch> getMismatches() {
    return mismatches;
  }
  
  @Override
  public String toString() {
    return "BindingChartElementAlloc [binding=" + binding + ", element=" + element + ", feature=" + feature + "]";
  }
  
  @Override
  public boolean equals(final Object o) {
    // Two allocations with the same binding, element and feature but different mismatch sets are
    // unequal, because the mismatches take part here and in hashCode.
    if (this == o) return true;
    if ((o == null) || (getClass() != o.getClass())) return false;
    final BindingChartElementAlloc that = (BindingChartElementAlloc) o;
    return Objects.equals(getBinding(), that.getBinding()) && Objects.equals(getElement(), that.getElement())
        && Objects.equals(getFeature(), that.getFeature()) && Objects.equals(getMismatches(), that.getMismatches());
  }
  
  @Override
  public int hashCode() {
    return Objects.hash(getBinding(), getElement(), getFeature(), getMismatches());
  }
}
