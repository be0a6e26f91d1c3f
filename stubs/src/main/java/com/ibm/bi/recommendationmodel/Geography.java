// Stand-in for the host's vis-recommender learning model (package com.ibm.bi.recommendationmodel):
// the bin of the number of location columns in a learned chart context.
package com.ibm.bi.recommendationmodel;

/** The bin of the number of location columns; see {@link ColumnCountRange}. */
public class Geography extends ColumnCountRange {

    private Geography() {
    }

    public Geography(int count) {
        super(count, false);
    }
}
