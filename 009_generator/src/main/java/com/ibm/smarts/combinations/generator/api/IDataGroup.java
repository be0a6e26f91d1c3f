package com.ibm.smarts.combinations.generator.api;

import java.util.List;

/**
 * Contains a list of combinations generated from a set of IDataColumns.
 * It always contains at least 1 combination, never null.
 */
public interface IDataGroup<T> {

    /**
     * Gets the id of the IDataGroup, the id is generated from the ids of all the columns in the combination.
     *
     * @return group id.
     */
    String getId();

    /**
     * Calculated combinations from a set of columns.
     * Each inner list represent a combination.
     * For example: {[a,b,c], [a,b,d]}
     *
     * @return combinations
     */
    List<List<T>> getCombintions();

    /**
     * Adds a single combination, such as [a,b,d], to this group.
     */
    void addCombination(List<T> combination);

    /**
     * Adds several combinations at once, each inner list being one combination.
     */
    void addCombinations(List<List<T>> combinations);

    /**
     * If this data group consists of a single column, but the column is a container for a column hierarchy, return true.
     */
    boolean isHierarchicalGroup();
}
