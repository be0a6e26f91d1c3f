// Stand-in for the host's vis-recommender learning model (package com.ibm.bi.recommendationmodel):
// what was learned about the columns bound to one slot.
package com.ibm.bi.recommendationmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of a learned slot: how many there are, the concepts seen on them, and bucketed counts
 * of their minimum, maximum, distinct count and density. Every bucket list covers all values of its
 * statistic, so a caller increments the bucket a value falls in.
 */
public class SlotColumns {

    /** Concept id of a hierarchy, as the recommender tags such columns. */
    private static final String HIERARCHY = "HIERARCHY";

    private int columnCount;
    private List<Concept> concepts = new ArrayList<>();
    private List<StatisticBucket> min = StatisticBucketRange.getBuckets(StatisticType.MIN_VALUE);
    private List<StatisticBucket> max = StatisticBucketRange.getBuckets(StatisticType.MAX_VALUE);
    private List<StatisticBucket> distinctCount = StatisticBucketRange.getBuckets(StatisticType.DISTINCT_COUNT);
    private List<StatisticBucket> density = StatisticBucketRange.getBuckets(StatisticType.DENSITY);

    private SlotColumns() {
    }

    SlotColumns(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public List<Concept> getConcepts() {
        return concepts;
    }

    /** Adds, with frequency 0, each concept id not there yet. */
    public void addConcepts(List<String> conceptIds) {
        for (String conceptId : conceptIds) {
            if (concepts.stream().noneMatch(c -> c.getConceptId().equals(conceptId))) {
                concepts.add(new Concept(conceptId));
            }
        }
    }

    /** The frequency of the hierarchy concept, 0 when it was never seen. */
    @JsonIgnore
    public int getConceptHierarchyFrequency() {
        return concepts.stream().filter(c -> HIERARCHY.equals(c.getConceptId())).mapToInt(Concept::getFrequency)
                .findFirst().orElse(0);
    }

    public List<StatisticBucket> getMin() {
        return min;
    }

    public List<StatisticBucket> getMax() {
        return max;
    }

    public List<StatisticBucket> getDistinctCount() {
        return distinctCount;
    }

    public List<StatisticBucket> getDensity() {
        return density;
    }
}
