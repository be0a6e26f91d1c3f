// Stand-in for the host's vis-recommender learning model (package com.ibm.bi.recommendationmodel):
// the bin of column counts that Categorical, Geography, Measure and Temporal share.
package com.ibm.bi.recommendationmodel;

/**
 * A bin of the number of columns of one kind in a chart, [start, end]. The counts 0 to 3 have a bin
 * each; 4 and more share the open bin [4, Integer.MAX_VALUE]. Two bins are equal when they are of
 * the same kind and have the same bounds.
 */
abstract class ColumnCountRange {

    /** The smallest count that falls into the open bin. */
    private static final int OPEN_FROM = 4;

    private int start;
    private int end;

    ColumnCountRange() {
    }

    /** The bin of count; with open set it is the open bin [count, Integer.MAX_VALUE] instead. */
    ColumnCountRange(int count, boolean open) {
        this.start = Math.min(count, OPEN_FROM);
        this.end = open || count >= OPEN_FROM ? Integer.MAX_VALUE : count;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ColumnCountRange that = (ColumnCountRange) o;
        return start == that.start && end == that.end;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * getClass().hashCode() + start) + end;
    }
}
