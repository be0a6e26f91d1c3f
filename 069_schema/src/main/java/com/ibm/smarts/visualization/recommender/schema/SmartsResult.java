/*
 * Pairs a SmartsStatus with a list of recommendations as the result of a recommender call. The
 * status-only and exception constructors leave the list null, so callers must check it.
 */
package com.ibm.smarts.visualization.recommender.schema;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class SmartsResult {
	private SmartsStatus smartsStatus;
	private List<IRecommendedVisualization> recommendations;

	public SmartsResult(SmartsStatus smartsStatus, List<IRecommendedVisualization> recommendations) {
		this.smartsStatus = smartsStatus;
		this.recommendations = recommendations;
	}

	public SmartsResult(SmartsStatus smartsStatus) {
		this(smartsStatus, null);
	}

	/**
	 * ERROR is a single enum constant, so setting its details here changes them for every holder
	 * of SmartsStatus.ERROR, not just this result.
	 */
	public SmartsResult(Exception e) {
		this.smartsStatus = SmartsStatus.ERROR;
		this.smartsStatus.setDetails("");
		this.recommendations = null;
	}

	public SmartsStatus getSmartsStatus() {
		return this.smartsStatus;
	}

	public List<IRecommendedVisualization> getRecommendations() {
		return this.recommendations;
	}

	/**
	 * Captures the exception's full printStackTrace output, including its cause chain, as a
	 * string.
	 */
	public static String getStackTrace(final Exception e) {
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.toString();
	}
}
