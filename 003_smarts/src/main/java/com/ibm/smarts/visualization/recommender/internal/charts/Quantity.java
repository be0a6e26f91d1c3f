/*
 * Quantity levels, from none to many, that elements accept.
 */
package com.ibm.smarts.visualization.recommender.internal.charts;

public enum Quantity {
	NONE,
	FEW,
	MODERATE,
	MANY;
	
	@Override
	public String toString() {
		return this.name();
	}

}
