/*
 * Base for analysis steps, adding a calculated-measure test on columns and a filter that yields
 * the module's joinable datasets.
 */
package com.ibm.smarts.fields.recommender.core;

import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SourceCategoryType;
import com.ibm.smarts.schema.UsageType;

import java.util.stream.Stream;

public abstract class AbstractAnalysisStep<T> implements AnalysisStep<T> {

    protected boolean isMeasureCalculation(ColumnInfo col) {
        // True only for FACT usage, and then when the expression differs from the id or the source
        // category is CALCULATION.
        return ((col.getExpression() != null && !col.getExpression().equals(col.getId())) ||
                SourceCategoryType.CALCULATION == col.getSourceCategory()) && UsageType.FACT == col.getUsage();
    }

    protected Stream<DatasetInfo> getJoinableDatasets(BaseFieldsAnalysisContext rfac) {
    	 // _global_calculations is dropped even when the context lists it as joinable.
    	 return rfac.getSmartsModule().getDatasets().stream()
	                .filter(ds -> !"_global_calculations".equals(ds.getId()))
	                .filter(ds -> rfac.getJoinableDatasets().contains(ds.getId()));
    }

}
