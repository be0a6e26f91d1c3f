/*
 * Checked exception carrying the unrecognized chart name; toString returns only that name, and
 * getMessage returns null.
 */
package com.ibm.smarts.visualization.recommender.exceptions;

public class UnknownChartException extends Exception {
    private static final long serialVersionUID = -7118532515258678126L;
    private final String chart;

    public UnknownChartException(String chart) {
        this.chart = chart;
    }

    @Override
    public String toString() {
        return chart;
    }
}
