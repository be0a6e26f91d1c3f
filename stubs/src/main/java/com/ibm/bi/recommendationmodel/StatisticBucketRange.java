// Stand-in for the host's vis-recommender learning model (package com.ibm.bi.recommendationmodel):
// the fixed bucket bounds of each column statistic.
package com.ibm.bi.recommendationmodel;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Bucket bounds per {@link StatisticType}. Neighbouring bounds make one bucket, start inclusive and
 * end exclusive; the top bucket is open and ends at positive infinity, so every value has a bucket.
 * Minimum and maximum values can be negative (or negative infinity when unknown), so their bottom
 * bucket is open too. A distinct count of 0 to 2 (a two-valued column) falls in the bucket that
 * starts at 0; a density is a ratio from 0 to 1.
 */
public final class StatisticBucketRange {

    private static final double INF = Double.POSITIVE_INFINITY;

    private static final Map<StatisticType, double[]> BOUNDS = new EnumMap<>(StatisticType.class);

    static {
        BOUNDS.put(StatisticType.DISTINCT_COUNT, new double[] { 0, 3, 5, 10, 20, 50, 100, 1000, INF });
        BOUNDS.put(StatisticType.DENSITY, new double[] { 0, 0.2, 0.4, 0.6, 0.8, 1.0, INF });
        double[] values = { -INF, -1e6, -1e5, -1e4, -1e3, -100, -10, 0, 10, 100, 1e3, 1e4, 1e5, 1e6, INF };
        BOUNDS.put(StatisticType.MIN_VALUE, values);
        BOUNDS.put(StatisticType.MAX_VALUE, values);
    }

    private StatisticBucketRange() {
    }

    /**
     * The start of the open top bucket, which is the highest bound of the finite buckets; callers
     * divide by it to bring a bucket value into 0..1.
     */
    public static double getFiniteUpperLimitForBucket(StatisticType statisticType) {
        double[] bounds = BOUNDS.get(statisticType);
        return bounds[bounds.length - 2];
    }

    /** New buckets, all with frequency 0, covering every value of the statistic, lowest first. */
    static List<StatisticBucket> getBuckets(StatisticType statisticType) {
        double[] bounds = BOUNDS.get(statisticType);
        List<StatisticBucket> buckets = new ArrayList<>(bounds.length - 1);
        for (int i = 0; i + 1 < bounds.length; i++) {
            buckets.add(new StatisticBucket(bounds[i], bounds[i + 1]));
        }
        return buckets;
    }
}
