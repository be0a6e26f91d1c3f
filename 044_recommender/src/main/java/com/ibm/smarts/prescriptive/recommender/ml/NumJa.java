package com.ibm.smarts.prescriptive.recommender.ml;

import java.util.Random;

/**
 * Static matrix arithmetic on double[][] (rows first) for NnRegressor and Adam. Every operation
 * returns a new matrix and leaves its arguments untouched. Element-wise operations expect both
 * matrices to have the same shape.
 */
public final class NumJa {

	/**
	 * Scale of the initial weights: small values keep tanh away from saturation at the start.
	 */
	private static final double INIT_SCALE = 0.01;

	private NumJa() {
	}

	/**
	 * Scalar times matrix.
	 */
	public static double[][] multiply(double s, double[][] a) {
		// The shape comes from a and a[0], so every row is taken to be a[0].length long. An empty
		// outer array throws ArrayIndexOutOfBoundsException here.
		double[][] c = new double[a.length][a[0].length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[0].length; j++)
				c[i][j] = s * a[i][j];
		return c;
	}

	/**
	 * Element-wise product (not the matrix product).
	 */
	public static double[][] multiply(double[][] a, double[][] b) {
		// b is read with a's indices, so it must be at least as large as a; any extra entries in b
		// are ignored.
		double[][] c = new double[a.length][a[0].length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[0].length; j++)
				c[i][j] = a[i][j] * b[i][j];
		return c;
	}

	/**
	 * Element-wise sum.
	 */
	public static double[][] add(double[][] a, double[][] b) {
		double[][] c = new double[a.length][a[0].length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[0].length; j++)
				c[i][j] = a[i][j] + b[i][j];
		return c;
	}

	/**
	 * Adds s to every element.
	 */
	public static double[][] add(double[][] a, double s) {
		double[][] c = new double[a.length][a[0].length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[0].length; j++)
				c[i][j] = a[i][j] + s;
		return c;
	}

	/**
	 * Element-wise a - b.
	 */
	public static double[][] subtract(double[][] a, double[][] b) {
		double[][] c = new double[a.length][a[0].length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[0].length; j++)
				c[i][j] = a[i][j] - b[i][j];
		return c;
	}

	/**
	 * s - a for every element.
	 */
	public static double[][] subtract(double s, double[][] a) {
		double[][] c = new double[a.length][a[0].length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[0].length; j++)
				c[i][j] = s - a[i][j];
		return c;
	}

	/**
	 * Divides every element by s.
	 */
	public static double[][] divide(double[][] a, double s) {
		// Division follows double rules: dividing by 0 gives Infinity or NaN, not an exception.
		double[][] c = new double[a.length][a[0].length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[0].length; j++)
				c[i][j] = a[i][j] / s;
		return c;
	}

	/**
	 * Element-wise a / b.
	 */
	public static double[][] divide(double[][] a, double[][] b) {
		double[][] c = new double[a.length][a[0].length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[0].length; j++)
				c[i][j] = a[i][j] / b[i][j];
		return c;
	}

	/**
	 * Raises every element to the power p.
	 */
	public static double[][] power(double[][] a, int p) {
		// Math.pow with an int exponent: p = 2 squares, and a negative p gives reciprocals, e.g. 2
		// to the power -1 is 0.5.
		double[][] c = new double[a.length][a[0].length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[0].length; j++)
				c[i][j] = Math.pow(a[i][j], p);
		return c;
	}

	/**
	 * Element-wise square root.
	 */
	public static double[][] sqrt(double[][] a) {
		// Negative elements give NaN rather than an exception.
		double[][] c = new double[a.length][a[0].length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[0].length; j++)
				c[i][j] = Math.sqrt(a[i][j]);
		return c;
	}

	/**
	 * Element-wise hyperbolic tangent.
	 */
	public static double[][] tanh(double[][] a) {
		double[][] c = new double[a.length][a[0].length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[0].length; j++)
				c[i][j] = Math.tanh(a[i][j]);
		return c;
	}

	/**
	 * w·x + b, where w is [n][k], x is [k][m] and b is a column [n][1] added to every column of
	 * the product; the result is [n][m].
	 */
	public static double[][] addDot(double[][] w, double[][] x, double[][] b) {
		// k is taken from x's rows, so w needs at least k columns. Example: [2][3]·[3][2] plus
		// [2][1] gives [2][2].
		int n = w.length;
		int k = x.length;
		int m = x[0].length;
		double[][] c = new double[n][m];
		for (int i = 0; i < n; i++)
			for (int j = 0; j < m; j++) {
				// Starting each sum at b[i][0] adds the bias to every column j of row i.
				double sum = b[i][0];
				for (int l = 0; l < k; l++)
					sum += w[i][l] * x[l][j];
				c[i][j] = sum;
			}
		return c;
	}

	/**
	 * a·bᵀ, where a is [n][m] and b is [k][m]; the result is [n][k].
	 */
	public static double[][] dotT(double[][] a, double[][] b) {
		// m comes from a's columns, so each row of b must be at least m long.
		int n = a.length;
		int k = b.length;
		int m = a[0].length;
		double[][] c = new double[n][k];
		for (int i = 0; i < n; i++)
			for (int j = 0; j < k; j++) {
				double sum = 0;
				for (int l = 0; l < m; l++)
					sum += a[i][l] * b[j][l];
				c[i][j] = sum;
			}
		return c;
	}

	/**
	 * aᵀ·b, where a is [k][n] and b is [k][m]; the result is [n][m].
	 */
	public static double[][] tDot(double[][] a, double[][] b) {
		// a[l][i] reads column i of a as row i of aᵀ, so no transposed copy is built.
		int k = a.length;
		int n = a[0].length;
		int m = b[0].length;
		double[][] c = new double[n][m];
		for (int i = 0; i < n; i++)
			for (int j = 0; j < m; j++) {
				double sum = 0;
				for (int l = 0; l < k; l++)
					sum += a[l][i] * b[l][j];
				c[i][j] = sum;
			}
		return c;
	}

	/**
	 * Sum of each row divided by n, as a column [rows][1] (the bias gradient over n samples).
	 */
	public static double[][] sumDivide(double[][] a, int n) {
		// n is only the divisor, usually the sample count, and need not equal the row length.
		// Example: row {1, 2, 3} with n = 3 gives 2.
		double[][] c = new double[a.length][1];
		for (int i = 0; i < a.length; i++) {
			double sum = 0;
			for (int j = 0; j < a[i].length; j++)
				sum += a[i][j];
			c[i][0] = sum / n;
		}
		return c;
	}

	/**
	 * Mean absolute error over n samples: the sum of |y - yHat| over all elements divided by n.
	 */
	public static double mae(int n, double[][] y, double[][] yHat) {
		// Sums over every element of y. For [1][n] targets this is the plain mean; with more rows
		// it is the total error per sample.
		double sum = 0;
		for (int i = 0; i < y.length; i++)
			for (int j = 0; j < y[0].length; j++)
				sum += Math.abs(y[i][j] - yHat[i][j]);
		return sum / n;
	}

	/**
	 * Matrix [rows][cols] of small Gaussian values drawn from a generator seeded with seed, so the
	 * same seed always gives the same initial weights.
	 */
	public static double[][] simiRandom(int rows, int cols, int seed) {
		// A fresh Random is created on each call, so the result depends only on seed, rows and
		// cols.
		Random random = new Random(seed);
		double[][] c = new double[rows][cols];
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				c[i][j] = random.nextGaussian() * INIT_SCALE;
		return c;
	}
}
