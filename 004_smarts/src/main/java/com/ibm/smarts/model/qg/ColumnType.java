/*
 * Lists the column kinds, each written to JSON as its lowercase string through @JsonValue;
 * fromValue maps a string back.
 */
package com.ibm.smarts.model.qg;

import com.fasterxml.jackson.annotation.JsonValue;
import com.ibm.icu.impl.IllegalIcuArgumentException;

/**
 * represents the type of a column
 */
public enum ColumnType {
    ACTUAL("actual"),
    PLANNED("planned"),
    ENTITY("entity"),
    MEASURE("measure");

    private final String value;

    ColumnType(String columnType) {
        this.value = columnType;
    }

    @JsonValue
    public String value() {
        return value;
    }

    /**
     * Scans the constants for an exact, case-sensitive match; an unknown or null value throws
     * IllegalIcuArgumentException carrying that value.
     */
    public static ColumnType fromValue(String value) {
        for (ColumnType columnType : ColumnType.values()) {
            if (columnType.value.equals(value)) {
                return columnType;
            }
        }
        throw new IllegalIcuArgumentException(value);
    }
}
