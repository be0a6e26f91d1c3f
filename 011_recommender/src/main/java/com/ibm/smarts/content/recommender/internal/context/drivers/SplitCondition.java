/*
 * Describes the test applied at a tree split: either a set of category indices or a numeric
 * interval whose ends may be inclusive or exclusive. A bound that does not apply is stored as NaN
 * instead of null, so callers must check it with Double.isNaN, since any comparison with NaN is
 * false.
 */
package com.ibm.smarts.content.recommender.internal.context.drivers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SplitCondition {
    public final double minInclusive;
    public final double minExclusive;
    public final double maxInclusive;
    public final double maxExclusive;
    private final List<Integer> categories;

    public @JsonCreator SplitCondition(@JsonProperty("categories") List<Integer> categories, @JsonProperty("minInclusive") Double minInclusive,
                       @JsonProperty("minExclusive") Double minExclusive,
                       @JsonProperty("maxInclusive") Double maxInclusive,
                       @JsonProperty("maxExclusive") Double maxExclusive) {
        // Categories take precedence: {"categories":[1,2],"minInclusive":3} gives categories [1,2]
        // and all four bounds NaN.
        if (categories != null) {
            this.categories = new ArrayList<>();
            this.categories.addAll(categories);
            this.maxInclusive=Double.NaN;
            this.maxExclusive=Double.NaN;
            this.minInclusive=Double.NaN;
            this.minExclusive=Double.NaN;
        }
        else {
            // Example: {"minExclusive":10} gives an empty immutable category list, minExclusive
            // 10, and the other three bounds NaN.
            this.categories = Collections.emptyList();
            if (maxInclusive != null)
                this.maxInclusive = maxInclusive;
            else
                this.maxInclusive = Double.NaN;
            if (maxExclusive != null)
                this.maxExclusive = maxExclusive;
            else
                this.maxExclusive = Double.NaN;
            if (minInclusive != null)
                this.minInclusive = minInclusive;
            else
                this.minInclusive = Double.NaN;
            if (minExclusive != null)
                this.minExclusive = minExclusive;
            else
                this.minExclusive = Double.NaN;
        }
    }
}
