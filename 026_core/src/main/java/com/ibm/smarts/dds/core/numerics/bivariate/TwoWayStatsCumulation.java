/*
 * Accumulates, one observation at a time, a contingency table of x and y group indexes plus sums
 * for Eta and a Pearson-style product, then turns them into a Bivariate. The constructor fixes
 * which accumulators exist from the numeric flags and group counts, addValue fills them, and
 * finish reads them once all values are in. Only a numeric y with a non-numeric x gets Eta arrays,
 * and a numeric x with a non-numeric y is rejected.
 */
package com.ibm.smarts.dds.core.numerics.bivariate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * helper to compute statistics after binning or categorization
 *
 */
public class TwoWayStatsCumulation {
	private static final Logger logger = LoggerFactory.getLogger(TwoWayStatsCumulation.class);

	// Eta
	private final double[] groupSum;
	private final int[] groupCount;

	// pearson correlation
	private double sxy; // sum of x * y
	private int nxy; // non-null count

	// cramer's V
	private final int[][] tableSum;

	static final class ProcessedValue {
		final int group;
		final double val;

		ProcessedValue(int groupIndex, double standardizedValue) {
			this.group = groupIndex;
			this.val = standardizedValue;
		}
	}

	/**
	 * Group counts of zero or less fall back to 4, both for the table dimensions and for the Eta
	 * arrays.
	 */
	public TwoWayStatsCumulation(boolean yNumeric, boolean xNumeric, int yGroups, int xGroups) {
		if (xNumeric && !yNumeric) {
			throw new IllegalStateException("Numeric field should be second");
		}
		if (yNumeric && !xNumeric) {
			groupSum = new double[xGroups > 0 ? xGroups : 4];
			groupCount = new int[xGroups > 0 ? xGroups : 4];
		} else {
			groupSum = null;
			groupCount = null;
		}
		tableSum = new int[xGroups > 0 ? xGroups : 4][yGroups > 0 ? yGroups : 4];

	}

	/**
	 * Every call counts one table cell, even when the values are null; the product and group sums
	 * only take rows whose standardized y is non-null. Example: x 0.5 and y 2.0 add 1.0 to sxy.
	 */
	public synchronized void addValue(int yGroup, int xGroup, Double yValStandardized, Double xValStandardized) {
		tableSum[xGroup][yGroup]++;
		if (yValStandardized == null) {
			return;
		}
		if (xValStandardized != null) {
			sxy += xValStandardized * yValStandardized;
			nxy += 1;
		}
		if (groupCount != null) {
			groupCount[xGroup]++;
			groupSum[xGroup] += yValStandardized;
		}
	}



	/**
	 * Pearson is -2 unless both fields are numeric; Eta comes back -2 whenever no group arrays
	 * exist.
	 */
	public Bivariate finish(boolean yNumeric, boolean xNumeric) {
		if (yNumeric && xNumeric) {
			// y and x numeric
			return new Bivariate(calculateCramersV(), calculateEta(), calculatePearson());

		} else {
			return new Bivariate(calculateCramersV(), calculateEta(), -2d);
		}
	}

	private double calculateCramersV() {
		double chiSq = 0;
		final int xLen = tableSum.length;
		final int yLen = tableSum[0].length;

		int[] marginX = new int[xLen];
		int[] marginY = new int[yLen];

		double n = 0;
		for (int i = 0; i < xLen; i++) {
			for (int j = 0; j < yLen; j++) {
				int o = tableSum[i][j];
				marginX[i] += o;
				marginY[j] += o;
				n += o;
			}
		}

		// Rows and columns with zero totals are dropped from k and r and skipped below, so no
		// expected count is zero. Example: table [[2,0],[0,2]] gives n 4 and chi-square 4, so
		// pcorr is 1 - 1/3, xcorr and ycorr are 2 - 1/3, and V is 1.
		int k = xLen, r = yLen;
		for (int i : marginX)
			if (i == 0)
				k--;
		for (int j : marginY)
			if (j == 0)
				r--;

		// Chi-Squared statistic
		for (int i = 0; i < xLen; i++) {
			if (marginX[i] == 0) continue;
			for (int j = 0; j < yLen; j++) {
				if (marginY[j] == 0) continue;
				final double e = (double) marginX[i] * marginY[j] / n;
				final double o = tableSum[i][j];
				chiSq += ((o - e) * (o - e) / e);
			}
		}
		double pcorr = Math.max(0., (chiSq / n) - ((k - 1) * (r - 1) / (n - 1)));
		double xcorr = k - (((k - 1) * (k - 1)) / (n - 1));
		double ycorr = r - (((r - 1) * (r - 1)) / (n - 1));
		double trimmedCramersV = Math.sqrt(pcorr / Math.min(xcorr - 1, ycorr - 1));
		return trimmedCramersV;
	}

	private double calculateEta() {
		double errorRet = -2;
		if (groupCount == null) {
			logger.info("Group Count was null! Can't calculate Eta. Returning {} to indicate error", errorRet);
			return errorRet;
		}

		double eta = 0.0D;
		int n = 0;
		for (int i = 0; i < groupCount.length; i++) {
			int nx = groupCount[i];
			if (nx > 0) {
				// Eta is the sum over groups of count times squared group mean, divided by the
				// total count. Example: a sum of 2 over 2 values and a sum of -1 over 1 value give
				// (2·1 + 1·1)/3 = 1.
				double d = groupSum[i] / nx;
				eta += nx * d * d;
				n += nx;
			}
		}
		if (n == 0) {
			logger.info("ETA calculation has a div by zero issue!, returning {} to indicate error", errorRet);
			return errorRet;
		} else {
			return eta / n;
		}
	}

	private double calculatePearson() {
		double errorRet = -2;
		if (this.nxy < 2) {
			logger.info("Pearson calculation error! Returning {} to indicate not a valid result",errorRet);
			return errorRet;
		} else {
	        // Divides the absolute sum of products by nxy - 1. Example: sxy of -1.8 over 3 pairs
	        // gives 0.9.
	        return (Math.abs(sxy) / (double) (nxy - 1));
		}
	}

}
