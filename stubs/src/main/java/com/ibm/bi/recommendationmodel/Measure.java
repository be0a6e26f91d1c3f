// Stand-in for the host's vis-recommender learning model (package com.ibm.bi.recommendationmodel):
// the bin of the number of measure columns in a learned chart context.
package com.ibm.bi.recommendationmodel;

/**
 * The bin of the number of measure columns; see {@link ColumnCountRange}. When a slot of the chart
 * holds several columns, the chart takes any number of measures from that count up, so the bin is
 * open: [count, Integer.MAX_VALUE].
 */
public class Measure extends ColumnCountRange {

    private Measure() {
    }

    public Measure(int count, boolean multiColumnSlot) {
        super(count, multiColumnSlot);
    }
}
