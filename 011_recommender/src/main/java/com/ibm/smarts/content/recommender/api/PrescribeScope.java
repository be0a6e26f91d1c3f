/*
 * Extends the explanation scope with a goal metric for prescription requests. All inherited fields
 * come from the shared constructor, and the metric is attached afterwards.
 */
package com.ibm.smarts.content.recommender.api;

import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.content.recommender.internal.pipeline.explain.QualifierType;
import com.ibm.smarts.prescriptive.recommender.api.Metric;
import com.ibm.smarts.schema.SmartsModule;

import java.util.List;
import java.util.Locale;

public class PrescribeScope extends ExplainScope {

	/**
	 * Null until setGoalMetric is called; no constructor sets it.
	 */
	private Metric goalMetric;

    public PrescribeScope(final SmartsModule smartsModule, final String sourceType,
            final Locale locale, final String targetColumnId, QualifierType qualifier, List<BaseFilter> filters) {
        super(smartsModule, sourceType, locale, targetColumnId, qualifier, filters);
    }
    
	public Metric getGoalMetric() {
		return goalMetric;
	}

	public void setGoalMetric(Metric g) {
		this.goalMetric = g;
	}
}
