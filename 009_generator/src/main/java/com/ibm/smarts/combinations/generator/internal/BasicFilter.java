/*
 * Default IFilter that asks for 15 selected values and excludes nulls, since nullable starts false
 * and neither field is changed anywhere in this class.
 */
package com.ibm.smarts.combinations.generator.internal;

import com.ibm.smarts.combinations.generator.api.IFilter;

import java.util.Objects;

public class BasicFilter implements IFilter {

    private static final int DEFAULT_QUANTITY = 15;
    private static final int DEFAULT_NULL_COUNT = 0;
    private int selectedValuesCount = DEFAULT_QUANTITY;
    private boolean nullable = false;

    @Override
    public int getSelectedValuesCount() {
        return selectedValuesCount;
    }

    @Override
    public boolean excludesNulls() {
        // Returns the inverse of nullable, so a default filter reports true.
        return !nullable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BasicFilter that = (BasicFilter) o;
        // Equality and hashCode both use the same two fields, so any two default filters are equal
        // and hash alike.
        return selectedValuesCount == that.selectedValuesCount && nullable == that.nullable;
    }

    @Override
    public int hashCode() {
        return Objects.hash(selectedValuesCount, nullable);
    }
}
