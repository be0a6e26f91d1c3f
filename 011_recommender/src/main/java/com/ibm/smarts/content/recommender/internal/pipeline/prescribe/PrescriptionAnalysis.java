package com.ibm.smarts.content.recommender.internal.pipeline.prescribe;

import com.ibm.smarts.common.modifiers.FilterTypeConversionException;
import com.ibm.smarts.common.modifiers.InclusionExclusionFilter;
import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.api.content.IRPrescription;
import com.ibm.smarts.content.recommender.api.content.IRPrescriptionItem;
import com.ibm.smarts.content.recommender.internal.SmartsStatus;
import com.ibm.smarts.content.recommender.internal.context.PrescribeContext;
import com.ibm.smarts.content.recommender.internal.util.CommonUtil;
import com.ibm.smarts.content.recommender.internal.util.QuickAccessSmartsModule;
import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.prescriptive.recommender.api.GoalSpecifications;
import com.ibm.smarts.prescriptive.recommender.api.IPrescription;
import com.ibm.smarts.prescriptive.recommender.api.IPrescriptiveRecommender;
import com.ibm.smarts.prescriptive.recommender.api.Metric;
import com.ibm.smarts.prescriptive.recommender.api.MetricType;
import com.ibm.smarts.prescriptive.recommender.api.PerformanceMetricType;
import com.ibm.smarts.prescriptive.recommender.api.PrescriptionItem;
import com.ibm.smarts.prescriptive.recommender.api.PrescriptiveRecommenderFactory;
import com.ibm.smarts.prescriptive.recommender.api.TargetValueType;
import com.ibm.smarts.prescriptive.recommender.internal.PrescriptiveException;
import com.ibm.smarts.schema.ColumnInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Prescriptions analysis step:
 * fits the prescriptive recommender on the rectangle of data and collects
 * the prescriptions for the row selected by the focal filter.
*/
public class PrescriptionAnalysis implements IPrescribeStep{
	
	/** Target column position in the rectangle of data */
	private static final int TARGET_COLUMN_INDEX = 0;
	/** Post-target columns keyDrivers are starting from */
	private static final int START_INFLUENCERS_INDEX = 1;
	
	/** Metric type (INCREASE/DECREASE) to adopt in setting the goal */
	private static final MetricType DEFAULT_METRIC_TYPE = MetricType.INCREASE;
	/** Performance metric selection (ACCURACY/RECALL/PRECISION) */
	private static final PerformanceMetricType DEFAULT_PERFORMANCE_METRIC_TYPE = PerformanceMetricType.ACCURACY;
	/** Target value type (PERCENT/ABSOLUTE) */
	private static final TargetValueType DEFAULT_TARGET_VALUE_TYPE = TargetValueType.PERCENT;
	/** Default target value */
	private static final int DEFAULT_VALUE = 30;
	
	@Override
	public void accept(PrescribeContext context) {
		
		// The key drivers follow the target at column 0: 5 drivers are the columns 1 to 5.
		List<Integer> influencersIndexList = IntStream.range(
				START_INFLUENCERS_INDEX, START_INFLUENCERS_INDEX + context.getKeyDrivers().size()).boxed().collect(Collectors.toList());
		
		// Find focal column value
		InclusionExclusionFilter filter = CommonUtil.getFocalFieldFilter(context.getPrescribeScope().getFilters());
		try {
			// This overwrites the focal filter found above with the first filter, so only the
			// first filter's column and value are used from here on.
			filter = context.getPrescribeScope().getFilters().get(0).toInclusionExclusionFilter();
		} catch(FilterTypeConversionException ex) {
			// The first filter cannot be converted to an inclusion/exclusion filter
			throw new ContentException(SmartsStatus.INAPPOPRIATE_FILTER_FOR_COMPARISON_ANALYSIS);
		}
		// Conversion of the first filter can yield null, which is rejected with the same status as
		// a failed conversion.
		if(filter == null)
			throw new ContentException(SmartsStatus.INAPPOPRIATE_FILTER_FOR_COMPARISON_ANALYSIS);
				
		String filterColId = filter.getColumnId();
		// Only the first condition value is read, and it is cast to String, so a non-string value
		// throws ClassCastException.
		String filterValue = filter.getFilterCondition().getValues().get(0);
		if(filterColId == null || filterValue == null)
			throw new ContentException(SmartsStatus.INAPPOPRIATE_FILTER_FOR_COMPARISON_ANALYSIS);
		
		// Extract the column index
        Optional<Map.Entry<Integer, ColumnInfo>> entry = context.getRectangleOfData().getColumnInfoMap().entrySet().stream()
                    .filter(e -> e.getValue().getIdForExpression().equals(filterColId)).findFirst();
        
        if(!entry.isPresent()) {
        	throw new ContentException(SmartsStatus.MISSING_INDEXED_COLUMN_INFO);
        }
        // The map key is the column's position in each row of the rectangle of data.
        int indexFound = entry.get().getKey();
        
        // Find the values corresponding to the column value
        Optional<List<Value>> r = context.getRectangleOfData().getValues().stream()
        			.filter(row -> filterValue.equals(row.get(indexFound).stringValue()))
        			.findFirst();
        
        if(!r.isPresent()) {
        	throw new ContentException(SmartsStatus.MISSING_INDEXED_COLUMN_INFO);
        }
        // The matching row is the first one whose value in that column equals the filter value.
        List<Value> rowFound = r.get();
        

		// Whether the goal comes from the defaults or from the caller, accuracy is always the
		// performance metric and the found row is the starting point.
		GoalSpecifications goalSpec = null;
		if(context.getPrescribeScope().getGoalMetric() == null) {
			// If no goal is set by the caller we initialize it with default values
			goalSpec = new GoalSpecifications(
				new Metric(DEFAULT_METRIC_TYPE, DEFAULT_VALUE, DEFAULT_TARGET_VALUE_TYPE), 
				DEFAULT_PERFORMANCE_METRIC_TYPE, rowFound);
		}else {
			// Caller set the goal -> simply adopt the one set
			goalSpec =  new GoalSpecifications(
				new Metric(
					context.getPrescribeScope().getGoalMetric().getMetricType(), 
					context.getPrescribeScope().getGoalMetric().getTargetValue(), 
					context.getPrescribeScope().getGoalMetric().getTargetValueType()), 
				DEFAULT_PERFORMANCE_METRIC_TYPE, rowFound);
		}
		
		IPrescriptiveRecommender prescriptiveRec = PrescriptiveRecommenderFactory.getPrescriptiveRecommender();
		// Fitting must happen before getPrescription, since the goal is evaluated against the
		// fitted data.
		prescriptiveRec.fit(context.getRectangleOfData(), TARGET_COLUMN_INDEX, influencersIndexList);
		
		List<IPrescription> prescriptions;
		try {
			prescriptions = prescriptiveRec.getPrescription(goalSpec);
		} catch (PrescriptiveException e) {
			throw new ContentException(SmartsStatus.PRESCRIPTIVE_ERROR);
		}
		
		QuickAccessSmartsModule quick = new QuickAccessSmartsModule(context.getPrescribeScope().getSmartsModule());
		// Each prescription reports the target's pretty name, looked up in a fresh index of the
		// scope's module.
		String prettyName = quick.getColumnInfo(context.getPrescribeScope().getTargetColumnId()).getPrettyName();
	
		 // The expected result is reported as the prescription computed it (direction and amount).
		 prescriptions.forEach(p -> context.getPrescriptions().add(
				 new IRPrescription(prettyName, 
						 createIRPrescriptionItems(p.getPrescriptionItem()), 
						 p.expectedResult(), 
						 p.isGoalAchieved()))
				 );
		
	}

	/**
	 * Copies column id and metric per item, keeping the input order.
	 */
	private List<IRPrescriptionItem> createIRPrescriptionItems(List<PrescriptionItem> prescriptionItems) {
		List<IRPrescriptionItem> irItems = new ArrayList<>();
		for(PrescriptionItem prescriptionItem : prescriptionItems) {
			irItems.add(new IRPrescriptionItem(prescriptionItem.getColumnId(), prescriptionItem.getMetric()));
		}
		return irItems;
	}
}
