/*
 * Turns a rectangle of values into normalized training matrices for a regressor. Rows are kept
 * only when the target and every feature value are OK. The kept values are copied column-major
 * into x[feature][row] and y[0][row]. Per-column statistics are then taken from the raw values and
 * used to z-score both matrices in place. colStatistics keeps the target at index 0 and feature c
 * at index c+1; normalize and denormalize rely on that order, so callers pass the same indexes.
 */
package com.ibm.smarts.prescriptive.recommender.ml;

import com.ibm.smarts.db.query.util.RectangleOfData;
import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.model.value.ValueStatus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class DataExtractor {

	private double[][] x;
	private double[][] y;
	private static final double EPSILON = 1e-10;
	private List<ColStatistics> colStatistics = new LinkedList<>();

	/**
	 * Order matters: statistics must be read from raw values before normalizeData overwrites x and
	 * y with z-scores.
	 */
	public DataExtractor(RectangleOfData rectangleOfData, int tragetColumnIndex, List<Integer> featureColumnsIndexes) {
		extractTrainingData(rectangleOfData, tragetColumnIndex, featureColumnsIndexes);
		extractStatsFromData(rectangleOfData, tragetColumnIndex, featureColumnsIndexes);
		normalizeData();
	}

	/**
	 * Uses statistic index 0 for y and c+1 for feature c, matching the order in which
	 * extractStatsFromData appended them.
	 */
	private void normalizeData() {
		int rowNo = x[0].length;
		int colNo = x.length;
		for (int r = 0; r < rowNo; r++) {
			y[0][r] = normalize(y[0][r], 0);
		}
		for (int c = 0; c < colNo; c++) {
			for (int r = 0; r < rowNo; r++) {
				x[c][r] = normalize(x[c][r], c + 1);
			}
		}
	}

	/**
	 * The shared col buffer is refilled for each column, first the target and then the features in
	 * list order, so feature statistics line up with the rows of x.
	 */
	private void extractStatsFromData(RectangleOfData rectangleOfData, int tragetColumnIndex,
			List<Integer> featureColumnsIndexes) {
		int rowNo = x[0].length;
		double[] col = new double[rowNo];
		for (int r = 0; r < rowNo; r++) {
			col[r] = y[0][r];
		}
		colStatistics.add(extractStatsFromColData(tragetColumnIndex, col));
		int c = 0;
		for (int i : featureColumnsIndexes) {
			for (int r = 0; r < rowNo; r++) {
				col[r] = x[c][r];
			}
			c++;
			colStatistics.add(extractStatsFromColData(i, col));
		}
	}

	/**
	 * A row with a non-OK target is skipped before its features are checked; any non-OK feature
	 * also drops the row. Kept row positions go to updateXandY.
	 */
	private void extractTrainingData(RectangleOfData rectangleOfData, int tragetColumnId,
			List<Integer> featureColumnsIndexes) {
		List<List<Value>> rows = rectangleOfData.getValues();
		List<Integer> completeRowsIndexes = new ArrayList<>();
		int rowNumber = -1;
		for (List<Value> row : rows) {
			rowNumber++;
			boolean append = true;
			Value v = row.get(tragetColumnId);
			if (v.getStatus() != ValueStatus.OK)
				continue;
			for (int id : featureColumnsIndexes) {
				v = row.get(id);
				if (v.getStatus() != ValueStatus.OK) {
					append = false;
					break;
				}
			}
			if (append)
				completeRowsIndexes.add(rowNumber);
		}
		updateXandY(completeRowsIndexes, rectangleOfData, tragetColumnId, featureColumnsIndexes);
	}

	private void updateXandY(List<Integer> completeRowsIndexes, RectangleOfData rectangleOfData, int tragetColumnId,
			List<Integer> featureColumnsIndexes) {
		if (!completeRowsIndexes.isEmpty()) {
			// Only allocated when at least one row is complete; otherwise x and y stay null.
			x = new double[featureColumnsIndexes.size()][completeRowsIndexes.size()];
			y = new double[1][completeRowsIndexes.size()];
			List<List<Value>> rows = rectangleOfData.getValues();
			// position of the complete row within x and y
			int i = 0;
			for (int r : completeRowsIndexes) {
				List<Value> row = rows.get(r);
				int c = 0;
				for (int id : featureColumnsIndexes) {
					x[c++][i] = row.get(id).doubleValue();
				}
				y[0][i] = row.get(tragetColumnId).doubleValue();
				i++;
			}
		}
	}

	/**
	 * Example: mean 10, deviation 2, value 14 gives (14-10)/(2+1e-10) ≈ 2. EPSILON keeps the
	 * divisor nonzero when a column is constant or has one row, where the deviation is 0.
	 * denormalize omits EPSILON, so a round trip is only approximate.
	 */
	public double normalize(double value, int colIndex) {
		return (value -colStatistics.get(colIndex).getMean()) / (colStatistics.get(colIndex).getStandardDeviation()+ DataExtractor.EPSILON);
	}

	public double denormalize(double value, int colIndex) {
		return value *colStatistics.get(colIndex).getStandardDeviation()+ colStatistics.get(colIndex).getMean();
	}

	private ColStatistics extractStatsFromColData(int tragetColumnId, double[] col) {
		DescriptiveStatistics statistics = new DescriptiveStatistics(col);
		return new ColStatistics(tragetColumnId,statistics.getMin(),statistics.getMax(),statistics.getMean(),statistics.getStandardDeviation());
	}

	public double[][] getX() {
		return x;
	}

	public double[][] getY() {
		return y;
	}

	public List<ColStatistics> getColStatistics() {
		return colStatistics;
	}

}
