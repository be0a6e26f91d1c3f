// Stand-in for the host's vis-recommender learning model (package com.ibm.bi.recommendationmodel):
// the bin of the number of category columns in a learned chart context.
package com.ibm.bi.recommendationmodel;

/** The bin of the number of category columns; see {@link ColumnCountRange}. */
public class Categorical extends ColumnCountRange {

    private Categorical() {
    }

    public Categorical(int count) {
        super(count, false);
    }
}
