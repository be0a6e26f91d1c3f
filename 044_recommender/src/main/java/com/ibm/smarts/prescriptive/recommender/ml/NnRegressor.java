/*
 * Predicts one target column with a single hidden layer tanh network. fit builds a DataExtractor,
 * sizes and seeds the weights, then runs full-batch gradient descent for the configured epochs.
 * Each weight and bias matrix has its own Adam instance. Training data stay in normalized form;
 * predict normalizes its input with the training statistics, runs the same forward pass and
 * denormalizes the first output. Both predict and normalizeInput throw MODEL_IS_NOT_TRAINED until
 * a fit has finished.
 */
package com.ibm.smarts.prescriptive.recommender.ml;

import com.ibm.smarts.db.query.util.RectangleOfData;
import com.ibm.smarts.prescriptive.recommender.internal.PrescriptiveException;
import com.ibm.smarts.prescriptive.recommender.internal.PrescriptiveStatus;
import com.ibm.smarts.schema.ColumnInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NnRegressor implements IRegressor {
	static final Logger LOGGER = LoggerFactory.getLogger(NnRegressor.class);

	private NnRegressorConfig config;
	private int inputSize;
	private int outputSize;
	private List<ColStatistics> colStats;
	private int tragetColumnIndex;
	private List<Integer> featureColumnsIndexes;
	/**
	 * Stays empty until fit copies the rectangle's map or setColInfoMap replaces it.
	 */
	private Map<Integer, ColumnInfo> colInfoMap = Collections.emptyMap();

	// x and y
	private DataExtractor dataExtractor;

	// network weights and biases
	private double[][] w1;
	private double[][] b1;
	private double[][] w2;
	private double[][] b2;

	// ADAM
	private Adam w1Adam;
	private Adam b1Adam;
	private Adam w2Adam;
	private Adam b2Adam;

	// Model is trained
	private boolean modelIsTrained = false;

	/**
	 * Four separate Adam instances because each keeps moment state sized to its own matrix.
	 */
	public NnRegressor(NnRegressorConfig config) {
		this.config = config;
		w1Adam = new Adam(config.getLearningRate());
		b1Adam = new Adam(config.getLearningRate());
		w2Adam = new Adam(config.getLearningRate());
		b2Adam = new Adam(config.getLearningRate());
	}

	/**
	 * Stores the extractor, indexes and column info before training, and sets modelIsTrained only
	 * after training returns.
	 */
	@Override
	public void fit(RectangleOfData rectangleOfData, int tragetColumnIndex, List<Integer> featureColumnsIndexes) {
		dataExtractor = new DataExtractor(rectangleOfData, tragetColumnIndex, featureColumnsIndexes);
		colStats = dataExtractor.getColStatistics();
		this.tragetColumnIndex = tragetColumnIndex;
		this.featureColumnsIndexes = featureColumnsIndexes;
		colInfoMap = rectangleOfData.getColumnInfoMap();
		fit();
		modelIsTrained = true;
	}

	/**
	 * rowOfData is laid out [feature][row] like training x. Only the first row's result, z2[0][0],
	 * is returned, denormalized with the target statistics at index 0.
	 */
	@Override
	public double predict(double[][] rowOfData) throws PrescriptiveException {
		if (!modelIsTrained)
			throw new PrescriptiveException(PrescriptiveStatus.MODEL_IS_NOT_TRAINED);
		double[][] xNormalized = normalizeInput(rowOfData);
		double[][] z1 = NumJa.addDot(w1, xNormalized, b1);
		double[][] a1 = NumJa.tanh(z1);
		double[][] z2 = NumJa.addDot(w2, a1, b2);
		return dataExtractor.denormalize(z2[0][0], 0);
	}

	@Override
	public int getInputSize() {
		return inputSize;
	}

	@Override
	public int getOutputSize() {
		return outputSize;
	}

	@Override
	public List<ColStatistics> getInputColStatistics() {
		return colStats;
	}

	/**
	 * inputSize is the feature count, since x has one row per feature; outputSize is the row count
	 * of y, which is 1.
	 */
	private void fit() {
		double[][] x = dataExtractor.getX();
		double[][] y = dataExtractor.getY();
		inputSize = x.length;
		outputSize = y.length;
		initialize(inputSize);
		long startTime = System.currentTimeMillis();
		train(x, y);
		LOGGER.info("Training took {} ms.", (System.currentTimeMillis() - startTime));
	}

	/**
	 * Each epoch runs a forward pass over all rows, then back-propagates the output error. dZ1
	 * applies the tanh derivative 1 - a1². Weight and bias gradients are averaged over rowNo.
	 */
	private void train(double[][] x, double[][] y) {
		int rowNo = x[0].length;
		// Backpropagation
		double lr = config.getLearningRate();
		double cost = 0;
		double[][] estimatedY = new double[y.length][rowNo];
		for (int i = 1; i <= config.getEpochNo(); i++) {

			// Forward Propagation
			double[][] z1 = NumJa.addDot(w1, x, b1);
			double[][] a1 = NumJa.tanh(z1);
			estimatedY = NumJa.addDot(w2, a1, b2);

			cost =  NumJa.mae(rowNo, y, estimatedY);

			// Backward Propagation
			double[][] dZ2 = NumJa.subtract(estimatedY, y);
			double[][] dW2 = NumJa.divide(NumJa.dotT(dZ2, a1), rowNo);
			double[][] db2 = NumJa.sumDivide(dZ2, rowNo);
			double[][] dZ1 = NumJa.multiply(NumJa.tDot(w2, dZ2), NumJa.subtract(1, NumJa.power(a1, 2)));
			double[][] dW1 = NumJa.divide(NumJa.dotT(dZ1, x), rowNo);
			double[][] db1 = NumJa.sumDivide(dZ1, rowNo);
			// The epoch number i starts at 1 and is passed as Adam's step t, which its bias
			// correction needs.
			update(i, dW2, db2, dW1, db1);
			if (i % 1000 == 0)
				LOGGER.debug("iteration number {}, mse error {}", i, cost);
		}
		LOGGER.info("normlized mae error is {}", cost);
		double estimationError = 0;
		double estimatedValue = 0;
		double actualValue = 0;
		double error = 0;
		// Measures relative error per row in the original units by denormalizing both the last
		// epoch's estimate and the target. Example: estimate 110, actual 100 gives 0.1.
		for (int i = 0; i < rowNo; i++) {
			estimatedValue = dataExtractor.denormalize(estimatedY[0][i], 0);
			actualValue = dataExtractor.denormalize(y[0][i], 0);;
			error = Math.abs(estimatedValue - actualValue) / actualValue;
			if (error > 0) {
				estimationError += error;
			}
		}
		LOGGER.info("Average estimation error is between ± {}", estimationError / rowNo);
	}

	private void update(int t, double[][] dW2, double[][] db2, double[][] dW1, double[][] db1) {
		w1 = w1Adam.update(dW1, w1, t);
		b1 = b1Adam.update(db1, b1, t);
		w2 = w2Adam.update(dW2, w2, t);
		b2 = b2Adam.update(db2, b2, t);

	}

	/**
	 * Hidden layer shapes are w1 nnSize×inputSize and b1 nnSize×1; the output layer is w2 1×nnSize
	 * and b2 1×1. Biases start at zero.
	 */
	private void initialize(int inputSize) {
		// initialize weights and bias
		w1 = NumJa.simiRandom(config.getNnSize(), inputSize, 0);
		b1 = new double[config.getNnSize()][1];
		w2 = NumJa.simiRandom(1, config.getNnSize(), 17);
		b2 = new double[1][1];
	}

	/**
	 * Feature c uses statistics index c+1, because index 0 holds the target.
	 */
	public double[][] normalizeInput(double[][] a) throws PrescriptiveException {
		if (!modelIsTrained)
			throw new PrescriptiveException(PrescriptiveStatus.MODEL_IS_NOT_TRAINED);
		int colNo = a.length;
		int rowNo = a[0].length;
		double[][] b = new double[colNo][rowNo];
		for (int c = 0; c < colNo; c++) {
			for (int r = 0; r < rowNo; r++) {
				b[c][r] = dataExtractor.normalize(a[c][r], c + 1);
			}
		}
		return b;
	}

	@Override
	public int getTragetColumnIndex() {
		return tragetColumnIndex;
	}

	@Override
	public List<Integer> getFeatureColumnsIndexes() {
		return featureColumnsIndexes;
	}

	public Map<Integer, ColumnInfo> getColInfoMap() {
		return colInfoMap;
	}

	public void setColInfoMap(Map<Integer, ColumnInfo> colInfoMap) {
		this.colInfoMap = colInfoMap;
	}

	/**
	 * index is a key into colInfoMap.
	 */
	@Override
	public String getColId(int index) {
		return colInfoMap.get(index).getPrettyName();
	}

}
