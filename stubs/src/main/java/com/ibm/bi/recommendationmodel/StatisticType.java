// Stand-in for the host's vis-recommender learning model (package com.ibm.bi.recommendationmodel):
// the column statistics a learned slot counts in buckets.
package com.ibm.bi.recommendationmodel;

/**
 * Column statistics the learning model keeps, each as a list of {@link StatisticBucket}s whose
 * bounds {@link StatisticBucketRange} fixes.
 */
public enum StatisticType {
    DISTINCT_COUNT,
    DENSITY,
    MIN_VALUE,
    MAX_VALUE
}
