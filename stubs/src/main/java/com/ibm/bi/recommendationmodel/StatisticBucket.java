// Stand-in for the host's vis-recommender learning model (package com.ibm.bi.recommendationmodel):
// one bucket of a column statistic and how often learned columns fell into it.
package com.ibm.bi.recommendationmodel;

/**
 * A range of a column statistic, start inclusive and end exclusive (an end of positive infinity
 * holds positive infinity too), with the number of learned columns whose value fell in it.
 */
public class StatisticBucket {

    private double start;
    private double end;
    private int frequency;

    private StatisticBucket() {
    }

    StatisticBucket(double start, double end) {
        this.start = start;
        this.end = end;
    }

    /**
     * A new bucket (frequency 0) of the given statistic that holds the value, or null when none does
     * (a value below the lowest bound, or NaN).
     */
    public static StatisticBucket getStatisticBucketRange(StatisticType statisticType, double value) {
        for (StatisticBucket bucket : StatisticBucketRange.getBuckets(statisticType)) {
            if (bucket.isValueWithinRange(value)) {
                return bucket;
            }
        }
        return null;
    }

    public boolean isValueWithinRange(double value) {
        return value >= start && (value < end || end == Double.POSITIVE_INFINITY);
    }

    public double getStart() {
        return start;
    }

    public double getEnd() {
        return end;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void incrementFrequency() {
        frequency++;
    }
}
