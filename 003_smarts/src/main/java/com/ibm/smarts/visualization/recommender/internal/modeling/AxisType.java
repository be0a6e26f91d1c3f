/*
 * Chart axes, each with a fixed position from 0 (X) to 3 (SIZE).
 */
package com.ibm.smarts.visualization.recommender.internal.modeling;

public enum AxisType {
	X(0), Y(1), SERIES(2), SIZE(3);

	private int position;

	private AxisType(int position) {
		this.position = position;
	}
	public int getPosition() {
		return position;
	}

}
