/*
 * Trains a neural-network regressor and turns a goal into an absolute target value that
 * PrescriptiveIssuer then searches toward. fit must run before any query; a query made before fit
 * throws REGRESSION_MODEL_DOES_NOT_EXIST. Each query reads the current target from the goal row,
 * converts the goal's relative metric into an absolute target, and hands both, with the model, to
 * a new issuer.
 */
package com.ibm.smarts.prescriptive.recommender.internal;

import com.ibm.smarts.db.query.util.RectangleOfData;
import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.prescriptive.recommender.api.GoalSpecifications;
import com.ibm.smarts.prescriptive.recommender.api.IPrescription;
import com.ibm.smarts.prescriptive.recommender.api.IPrescriptiveRecommender;
import com.ibm.smarts.prescriptive.recommender.api.Metric;
import com.ibm.smarts.prescriptive.recommender.api.MetricType;
import com.ibm.smarts.prescriptive.recommender.api.TargetValueType;
import com.ibm.smarts.prescriptive.recommender.ml.IRegressor;
import com.ibm.smarts.prescriptive.recommender.ml.NnRegressor;
import com.ibm.smarts.prescriptive.recommender.ml.NnRegressorConfig;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrescriptiveRecommender implements IPrescriptiveRecommender {
	/**
	 * Null until fit runs; then shared by every later query.
	 */
	IRegressor nnRegressor = null;
	final static Logger LOGGER = LoggerFactory.getLogger(PrescriptiveRecommender.class);
	private final static int DEFAULT_PRESCRIPTIONS_NUMBER = 3;
	
	@Override
	public void fit(RectangleOfData rectangleOfData, int tragetColumnId, List<Integer> featureColumnsIndexes) {
		NnRegressorConfig config = new NnRegressorConfig();
		this.nnRegressor = new NnRegressor(config);
		this.nnRegressor.fit(rectangleOfData, tragetColumnId, featureColumnsIndexes);
	}

	@Override
	public List<IPrescription> getPrescription(GoalSpecifications goalSpec) throws PrescriptiveException {
		return getPrescription(goalSpec, DEFAULT_PRESCRIPTIONS_NUMBER);
	}	
	
	@Override
	public List<IPrescription> getPrescription(GoalSpecifications goalSpec, int numberOfPrescriptions) throws PrescriptiveException {
		if (nnRegressor == null){
			throw new PrescriptiveException(PrescriptiveStatus.REGRESSION_MODEL_DOES_NOT_EXIST);
		}
		
		int targetColIndex = nnRegressor.getTragetColumnIndex();
		// The row is indexed by data column, so the model's target column index selects the
		// current target value.
		double originalValue = goalSpec.getTargetRow().get(targetColIndex).doubleValue();
		
		double targetValue = extractTargetValue(goalSpec, originalValue);
		
		PrescriptiveIssuer prescriptiveIssuer = new PrescriptiveIssuer(nnRegressor, goalSpec, targetValue, originalValue);
		
		return prescriptiveIssuer.getPrescriptions(numberOfPrescriptions);
	}


	/**
	 * Turns a relative goal into an absolute target. For example, INCREASE by 10 PERCENT from 200
	 * gives 200 * 1.1 = 220, and DECREASE by 5 COUNT from 200 gives 195.
	 */
	private double extractTargetValue(GoalSpecifications goalSpec, double originalValue)
			throws PrescriptiveException {
		double tValue = Double.NaN;
		Metric metric = goalSpec.getMetric();
		MetricType metricType = metric.getMetricType();
		TargetValueType targetValueType = metric.getTargetValueType();
		
		if (metricType == MetricType.INCREASE){
			if (targetValueType == TargetValueType.COUNT){
				tValue = originalValue + metric.getTargetValue();
			} else if (targetValueType == TargetValueType.PERCENT){
				tValue = originalValue * (1.0 + metric.getTargetValue()/100.0);
			}
		} else if (metricType == MetricType.DECREASE){
			if (targetValueType == TargetValueType.COUNT){
				tValue = originalValue - metric.getTargetValue();
			} else if (targetValueType == TargetValueType.PERCENT){
				tValue = originalValue * (1.0 - metric.getTargetValue()/100.0);
			}
		} 
		// NaN remains when the metric type or value type is null or unmatched, or when an input is
		// NaN; each of these fails as a goal that cannot be understood.
		if (Double.isNaN(tValue)){
			LOGGER.error("Cannot understand goal");
			throw new PrescriptiveException(PrescriptiveStatus.CANNOT_UNDERSTAND_GOAL);
		}
		return tValue;
	}

}
