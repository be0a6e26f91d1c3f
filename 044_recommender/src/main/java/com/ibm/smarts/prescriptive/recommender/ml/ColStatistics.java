/*
 * Holds one column's min, max, mean and standard deviation with its source column index;
 * DataExtractor builds these, and its mean and deviation drive normalization.
 */
package com.ibm.smarts.prescriptive.recommender.ml;

public class ColStatistics {
	
	int id;
	double mean;
	double std;
	double min;
	double max;
	
	
	
	public ColStatistics(int id, double min, double max, double mean, double std) {
		super();
		this.id = id;
		this.mean = mean;
		this.std = std;
		this.max = max;
		this.min = min;
	}
	
	public double getId() {
		return id;
	}
	
	public double getMean() {
		return mean;
	}
	
	public double getStandardDeviation() {
		return std;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}
}
