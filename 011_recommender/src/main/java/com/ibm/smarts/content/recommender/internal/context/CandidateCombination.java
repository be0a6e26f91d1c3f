/*
 * Holds one scored candidate made of a set of column names with one column singled out as primary;
 * the column set is fixed at construction and exposed read-only.
 */
package com.ibm.smarts.content.recommender.internal.context;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CandidateCombination {

    private final Set<String> columns;
    private final String primaryColumn;
    private final double score;

    /**
     * The list is copied into a set, so columns [a, b, a] become {a, b}; primaryColumn is stored
     * as given and is not checked against that set.
     */
    public CandidateCombination(List<String> columns, String primaryColumn, double score) {
        this.columns = new HashSet<>();
        this.columns.addAll(columns);
        this.score = score;
        this.primaryColumn = primaryColumn;
    }

    public Set<String> getColumns() {
        return Collections.unmodifiableSet(columns);
    }

    public String getPrimaryColumn() {
        return primaryColumn;
    }

    public double getScore() {
        return score;
    }
}
