package com.ibm.smarts.dds.core.numerics.util;

/**
 * Used internal to compute local statistics for temporal types
 *
 */
public enum DateUnit {
    /**
     * Day counts are approximate, so a quarter is 91.25 days and a month is 30. The units are
     * ordered from largest to smallest, and unit selection relies on that order.
     */
    century(365 * 100, 10), decade(365 * 10, 10), year(365, 10), quarter(365 / 4.0, 4), month(30, 4), week(7, 4), day(1, 7), hour(1 / 24.0, 24), minute(1 / 24.0 / 60, 60),
    second(1 / 24.0 / 60 / 60, 60);
    public final double approxDaysPerUnit;
    /**
     * The data will accept numbers of 0-(x-1)
     */
    public final int reasonableAggregation;

    DateUnit(double days, int base) {
        this.approxDaysPerUnit = days;
        this.reasonableAggregation = base;
    }

}
