// Stand-in for the host's vis-recommender learning model (package com.ibm.bi.recommendationmodel):
// what tells one learned chart context from another.
package com.ibm.bi.recommendationmodel;

import java.util.Objects;

/**
 * The column-count bins of a {@link Context}; contexts with equal keys learn into the same place.
 */
public final class ContextKey {

    private final Categorical categorical;
    private final Geography geography;
    private final Measure measure;
    private final Temporal temporal;

    ContextKey(Categorical categorical, Geography geography, Measure measure, Temporal temporal) {
        this.categorical = categorical;
        this.geography = geography;
        this.measure = measure;
        this.temporal = temporal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContextKey)) {
            return false;
        }
        ContextKey that = (ContextKey) o;
        return Objects.equals(categorical, that.categorical) && Objects.equals(geography, that.geography)
                && Objects.equals(measure, that.measure) && Objects.equals(temporal, that.temporal);
    }

    @Override
    public int hashCode() {
        return Objects.hash(categorical, geography, measure, temporal);
    }
}
