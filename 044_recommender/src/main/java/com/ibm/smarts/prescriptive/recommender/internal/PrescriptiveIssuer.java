/*
 * Searches the trained regressor's input space for feature changes that move the predicted target
 * to the goal value. For each requested prescription it starts from the goal row and walks one
 * feature column at a time, up and then down, in fixed steps inside that column's observed min and
 * max. It keeps the best value for that column and carries it into the search of the next column,
 * stopping once the target is reached. Predictions are shifted by a calibration offset so that the
 * unchanged row predicts its real target value, and the column order rotates by one between
 * prescriptions.
 */
package com.ibm.smarts.prescriptive.recommender.internal;

import com.ibm.smarts.prescriptive.recommender.api.GoalSpecifications;
import com.ibm.smarts.prescriptive.recommender.api.IPrescription;
import com.ibm.smarts.prescriptive.recommender.api.Metric;
import com.ibm.smarts.prescriptive.recommender.api.MetricType;
import com.ibm.smarts.prescriptive.recommender.api.Prescription;
import com.ibm.smarts.prescriptive.recommender.api.PrescriptionItem;
import com.ibm.smarts.prescriptive.recommender.api.TargetValueType;
import com.ibm.smarts.prescriptive.recommender.ml.IRegressor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrescriptiveIssuer {

	/**
	 * Each column's range is split into this many steps, and each directional walk takes at most
	 * this many, so a single walk can cross the full range from min to max.
	 */
	private static final int NUMBER_OF_STEPS = 50;
	final static Logger LOGGER = LoggerFactory.getLogger(PrescriptiveIssuer.class);
	
	private IRegressor regressor;
	private GoalSpecifications goalSpec;
	/**
	 * Absolute goal for the calibrated prediction; compared with >= for INCREASE and <= for
	 * DECREASE.
	 */
	private double targetValue;
	/**
	 * Real target value of the goal row, used to calibrate the model.
	 */
	private double originalValue;
	
	public PrescriptiveIssuer(IRegressor regressor,	GoalSpecifications goalSpec, double targetValue, double originalValue) {
		super();
		this.regressor = regressor;
		this.goalSpec = goalSpec;
		this.targetValue = targetValue;
		this.originalValue = originalValue;
	}
	
	
	/**
	 * Gathers each feature's start value, min and max, then runs one seek per requested
	 * prescription; a count of zero or less returns an empty list.
	 */
	public List<IPrescription> getPrescriptions(int numberOfPrescriptions) throws PrescriptiveException {
		
		int colNo = regressor.getInputSize();
		
		double[] values = new double[colNo];
		double[] maxValues = new double[colNo];
		double[] minValues = new double[colNo];
		List<Integer> colIndexes = new LinkedList<>();
		
		for (int c = 0; c < colNo ; ++c){
			// Model input c maps to data column featureColumnsIndexes[c] of the goal row.
			values[c] = goalSpec.getTargetRow().get(regressor.getFeatureColumnsIndexes().get(c)).doubleValue();
			// column statistics are offset by one
			maxValues[c] = regressor.getInputColStatistics().get(c+1).getMax();
			minValues[c] = regressor.getInputColStatistics().get(c+1).getMin();
			colIndexes.add(c);
		}
				
		// Step per column is (max - min) / 50; for example, a range of 0 to 100 gives 2. A
		// regressor with no inputs ends here with SIZE_IS_INCORRECT.
		double[] stepSzie = getStepSize(maxValues,minValues);
		
		List<IPrescription> prescriptions = new ArrayList<>();
		
		for (int i = 0; i < numberOfPrescriptions ; ++i){
			// Each seek copies the goal row values afresh, so prescriptions differ only through
			// column order.
			prescriptions.add(prescriptionsSeek(stepSzie, colNo, values, maxValues, minValues, colIndexes));
			
			//Rotate the seek ordering  
			int temp = colIndexes.get(0);
			// Moving the head to the tail turns [0,1,2] into [1,2,0]; with three columns, the
			// fourth prescription reuses the first one's order.
			colIndexes.remove(0);
			colIndexes.add(temp);
		}
		return prescriptions;
	}


	private IPrescription prescriptionsSeek(double[] stepSzie, int colNo, double[] originalValues, double[] maxValues,
			double[] minValues, List<Integer> colIndexes) throws PrescriptiveException {
		
		// Laid out as colNo by 1 for predict; row is the probe point and values holds the accepted
		// changes.
		double[][] row = new double[colNo][1];
		double[] values = new double[colNo];
		
		for(int c = 0 ; c < colNo ; ++c){
			values[c]= originalValues[c];
			row[c][0] = values[c];
		}
		double newPredict = Double.NaN;
		// Model error on the unchanged row. If the model says 105 for a real 100, the factor is 5,
		// so a later raw prediction of 130 counts as 125.
		double calibrationFactor = this.regressor.predict(row) - originalValue;
		
		LOGGER.debug("calibrate factor for value {} is {}",originalValue, calibrationFactor);

		
		// Changes accepted for earlier columns stay in values, so each later column is searched on
		// top of them.
		for (int colIdx : colIndexes){

			newPredict = prescriptionsSeekForCol(colIdx, stepSzie, values, maxValues, minValues, row, calibrationFactor);

			if (isTargetAchieved(newPredict)){
				break;
			} else{
				// The walks leave row at their last probe, not at the best point, so row is
				// resynced from the accepted values.
				for(int c = 0 ; c < colNo ; ++c){
					row[c][0] = values[c];
				}
			}
		}
				
		// The reported prediction is the one for the last column searched, which already includes
		// every earlier accepted change.
		return createPrescription(colNo, values, newPredict);
	}


	/**
	 * Steps the column up to 50 times, clamping at max, and writes each probe that improves the
	 * prediction into values. Worse probes are skipped without ending the walk. It stops at max or
	 * once a probe meets the target. Because newPredict starts as NaN, the first check never stops
	 * the walk. Returns the best calibrated prediction, which is the starting prediction if no
	 * step helped.
	 */
	private double searchByIncreasing(double[][] row, int colIdx, double[] maxValues, double calibrationFactor,
			double[] stepSzie, double[] values) throws PrescriptiveException {
		double predict = this.regressor.predict(row) - calibrationFactor;
		double newPredict = Double.NaN;
		for (int i = 0 ; i < NUMBER_OF_STEPS ; ++i){
			if (row[colIdx][0] >= maxValues[colIdx] || isTargetAchieved(newPredict)){
				break;
			}
			row[colIdx][0] +=stepSzie[colIdx];
			if (row[colIdx][0] > maxValues[colIdx]){ // stop at max value
				row[colIdx][0]=maxValues[colIdx];
			}
			newPredict = this.regressor.predict(row) - calibrationFactor;
			if (isCloserToTarget(predict, newPredict)){
				values[colIdx] = row[colIdx][0];
				predict = newPredict;
			}
		}
		return predict;
	}

	/**
	 * Mirror of searchByIncreasing: it steps down and clamps at the column's min.
	 */
	private double searchByDecreasing(double[][] row, int colIdx, double[] minValues, double calibrationFactor,
			double[] stepSzie, double[] values) throws PrescriptiveException {
		double predict = this.regressor.predict(row) - calibrationFactor;
		double newPredict = Double.NaN;
		for (int i = 0 ; i < NUMBER_OF_STEPS ; ++i){
			if (row[colIdx][0] <= minValues[colIdx] || isTargetAchieved(newPredict)){
				break;
			}
			row[colIdx][0] -=stepSzie[colIdx];
			if (row[colIdx][0] < minValues[colIdx]){ // stop at min value
				row[colIdx][0]=minValues[colIdx];
			}
			newPredict = this.regressor.predict(row) - calibrationFactor;
			if (isCloserToTarget(predict, newPredict)){
				values[colIdx] = row[colIdx][0];
				predict = newPredict;
			}
		}
		return predict;
	}
	
	/**
	 * Tries the upward walk first and returns at once if it meets the goal. Otherwise it saves the
	 * upward best, puts the column back to its start and walks downward, then lets
	 * findClosestToTarget pick the direction to keep.
	 */
	private double prescriptionsSeekForCol(int colIdx, double[] stepSzie, double[] values, double[] maxValues, double[] minValues, double[][] row, double calibrationFactor) throws PrescriptiveException {
		double predictIncreasing, predictDecreasing;
		double valueIncreasing;
		
		double orignalColValue = values[colIdx];

		predictIncreasing = searchByIncreasing(row,colIdx,maxValues,calibrationFactor,stepSzie,values);
		
		if (isTargetAchieved(predictIncreasing)){
			return predictIncreasing;
		}
		valueIncreasing = values[colIdx];
		// The downward walk must start from the original value, not from where the upward walk
		// stopped.
		row[colIdx][0] = orignalColValue;
		
		predictDecreasing = searchByDecreasing(row,colIdx,minValues,calibrationFactor,stepSzie,values);
		if (isTargetAchieved(predictDecreasing)){
			return predictDecreasing;
		}
		
		MetricType metricType = goalSpec.getMetric().getMetricType();
		
		//find which one is closer to the target
		return findClosestToTarget(colIdx, values, predictIncreasing, valueIncreasing, predictDecreasing, metricType);
		
	}

	/**
	 * Keeps the direction whose prediction is better for the metric type: higher for INCREASE,
	 * lower otherwise. On a tie, decreasing wins for INCREASE and increasing wins for DECREASE.
	 */
	private double findClosestToTarget(int colIdx, double[] values, double predictIncreasing, double valueIncreasing,
			double predictDecreasing, MetricType metricType) {
		double predict;
		if (metricType == MetricType.INCREASE){ // maximize
			if (predictIncreasing > predictDecreasing){
				values[colIdx] = valueIncreasing;
				predict = predictIncreasing;
			}
			else{
				predict = predictDecreasing;
			}
		}
		else{ // minimize
			if (predictIncreasing > predictDecreasing){
				predict = predictDecreasing;
			}
			else{
				values[colIdx] = valueIncreasing;
				predict = predictIncreasing;
			}
		}
		return predict;
	}


	/**
	 * Lists only the features whose proposed value differs from the goal row, keyed by the
	 * regressor's column id. The expected result compares the goal row's target with the
	 * calibrated prediction.
	 */
	private IPrescription createPrescription(int colNo, double values[], double newPredict) throws PrescriptiveException {
		boolean goalAchieved = this.isTargetAchieved(newPredict);

		List<Integer> featureColumnsId = this.regressor.getFeatureColumnsIndexes();
		List<PrescriptionItem> prescriptionItems = new ArrayList<>();
		for(int c = 0 ; c < colNo ; ++c){
			double featureValue = goalSpec.getTargetRow().get(featureColumnsId.get(c)).doubleValue();
			double newFeatureValue = values[c];
			// Exact comparison holds because untouched values are copied unchanged from the same
			// row value.
			if (featureValue != newFeatureValue){ 
				prescriptionItems.add(new PrescriptionItem(this.regressor.getColId(featureColumnsId.get(c)),
						createMetric(featureValue, newFeatureValue)));
			}
		}
		
		double targetOriginalValue = goalSpec.getTargetRow().get(regressor.getTragetColumnIndex()).doubleValue();
		Metric prescriptionMetric = createMetric(targetOriginalValue, newPredict);
		
		return new Prescription(goalAchieved, prescriptionMetric, prescriptionItems);
	}


	/**
	 * The amount is never negative, the direction goes in the type, and the value type is always
	 * COUNT; 10 to 7 gives DECREASE 3, and equal values give DECREASE 0.
	 */
	private Metric createMetric(double oldValue, double newValue) {
		Metric metric;
		
		if (oldValue < newValue){
			metric = new Metric(MetricType.INCREASE, newValue - oldValue, TargetValueType.COUNT);
		}
		else{
			metric = new Metric(MetricType.DECREASE, oldValue - newValue, TargetValueType.COUNT);
		}
		return metric;
	}
	
	private double[] getStepSize(double[] maxValues, double[] minValues) throws PrescriptiveException {
		// Mismatched or empty arrays raise SIZE_IS_INCORRECT.
		if (maxValues.length == minValues.length && minValues.length >= 1){
			int inputSize = maxValues.length;
			double[] stepSize = new double[inputSize];
			for (int i = 0 ; i < inputSize ; ++i){
				stepSize[i] = (maxValues[i] - minValues[i])/NUMBER_OF_STEPS;
			}
			return stepSize;
		} else{
			throw new PrescriptiveException(PrescriptiveStatus.SIZE_IS_INCORRECT);
		}
	}
	
	/**
	 * NaN fails both comparisons, so an unset prediction counts as not achieved.
	 */
	private boolean isTargetAchieved(double predectedValue) throws PrescriptiveException{
		
		MetricType metricType = goalSpec.getMetric().getMetricType();
		return 	(metricType == MetricType.INCREASE && predectedValue >= targetValue) || 
				(metricType == MetricType.DECREASE && predectedValue <= targetValue);
	}
	
	/**
	 * Only a strict improvement counts, so a flat prediction region leaves values unchanged.
	 */
	private boolean isCloserToTarget(double oldPredectedValue, double newPredectedValue){
		
		MetricType metricType = goalSpec.getMetric().getMetricType();
		return 	(metricType == MetricType.INCREASE && newPredectedValue > oldPredectedValue) || 
				(metricType == MetricType.DECREASE && newPredectedValue < oldPredectedValue);
	}

}
