/*
 * Immutable holder for Cramer's V, Eta and Pearson values; TwoWayStatsCumulation.finish fills it,
 * storing -2 for measures it could not compute.
 */
package com.ibm.smarts.dds.core.numerics.bivariate;

/**
 * Cramer's V, Eta and Pearson results
 * 
 */
public class Bivariate {
	private final double cramersV;
	private final double eta;
	private final double pearson;

	Bivariate(double cramersV, double eta,double pearson) {
		this.cramersV=cramersV;
		this.eta=eta;
		this.pearson=pearson;
	}

	public double cramersV() {
		return cramersV;
	}

	public double eta() {
		return eta;
	}

	public double pearson() {
		return pearson;
	}

}
