// Stand-in for the host's vis-recommender learning model (package com.ibm.bi.recommendationmodel):
// the bin of the number of date columns in a learned chart context.
package com.ibm.bi.recommendationmodel;

/** The bin of the number of date columns; see {@link ColumnCountRange}. */
public class Temporal extends ColumnCountRange {

    private Temporal() {
    }

    public Temporal(int count) {
        super(count, false);
    }
}
