/*
 * Names each univariate statistic a Column can hold, each with a human-readable description.
 */
package com.ibm.smarts.dds.core.numerics;

/**
 * Columns store stats in an EnumMap keyed by these constants, so a stats map iterates in the
 * declaration order given here.
 */
public enum StatsKey {
    
    ///////////////////////////////////
    //Sampling
    ///////////////////////////////////
    
    N("number of rows, including missing"),
    valid("number of non-missing rows"),
    DENSITY("Ratio of valid samples to total samples"),
    
    ///////////////////////////////////
    //Categoricals
    ///////////////////////////////////
    unique("number of unique non-missing values"),
    
    categories("most frequent categories: Object[]"),
    categoryCounts("counts of categories: int[]"),
    nullCount("the number of null values in the sample"),
    
    ///////////////////////////////////
    //Numerics
    ///////////////////////////////////
    validNumeric("number of rows that can be treated as a Number"),
    min("numeric minimum"),
    max("numeric maximum"),
    /**
     * Column.standardized computes (x - mean) / stddev; for example, 25 with mean 20 and stddev 5
     * gives 1.0, and a stddev of 0 gives 0.
     */
    mean("sample mean"),
    stddev("standard error"),
    variance("variance (square of the stddev)"),
    
    skew("tendency of the distribution to lean left or right"),
    kurtosis("Excess kurtosis -- how much more skinny it is than a normal distribution"),
    
    /**
     * Column.groupOf splits numeric and temporal values at q1, median and q3 into groups 0 to 3;
     * with q1 10, median 20 and q3 30, a value of 25 falls in group 2.
     */
    median("half the data lie on either side"),
    q1("a quarter of the data are less than this"),
    q3("a quarter of the data are more than this"),
    
    ///////////////////////////////////
    //Numerics (internal use)
    ///////////////////////////////////
    granularity("a measure of how much gap there is between data points (e.g. 1 for integers)"),
    decimalPlaces("the number of decimal places to format to"),
    
    ///////////////////////////////////
    //dates
    ///////////////////////////////////
    dateUnit("a good unit for axes and binning of dates")

    ;


    private final String description;
    StatsKey(String description) {
        this.description = description;
    }
    
    public String description() {
        return this.description;
    }
    
}
