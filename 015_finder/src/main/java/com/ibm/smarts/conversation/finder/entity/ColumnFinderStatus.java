/*
 * Holds a ColumnFinder outcome as a string code, plus an optional affected column. The codes are
 * plain string constants, so callers compare getCode values with equals rather than by identity.
 * The two-argument constructor is used when the outcome names one entity, such as an invalid
 * constraint or an unknown column missing from the dictionary.
 */
package com.ibm.smarts.conversation.finder.entity;

public class ColumnFinderStatus {

    public static final String FOUND_ALL_COLUMNS_IN_CURRENT_SOURCE = "FOUND_ALL_COLUMNS_IN_CURRENT_SOURCE";
    public static final String FOUND_ALL_COLUMNS_IN_ANOTHER_SOURCE = "FOUND_ALL_COLUMNS_IN_ANOTHER_SOURCE";

    public static final String NO_FINAL_ENTITIES = "NO_FINAL_ENTITIES";
    public static final String ERROR = "ERROR";
    public static final String UNKNOWN_COLUMNS_NOT_IN_DICTIONARY = "UNKNOWN_COLUMNS_NOT_IN_DICTIONARY";
    public static final String UNKNOWN_COLUMN_IS_KNOWN_IN_AT_LEAST_ONE_SOURCE = "UNKNOWN_COLUMN_IS_KNOWN_IN_AT_LEAST_ONE_SOURCE";
    public static final String INVALID_AGGREGATION = "INVALID_AGGREGATION";
    public static final String MISSING_ORDER_BY_ENTITY_ORDER = "MISSING_ORDER_BY_ENTITY_ORDER";
    public static final String INVALID_PERCENTAGE_ORDER = "INVALID_PERCENTAGE_ORDER";
    public static final String INVALID_SINGLE_MEASURE_ORDER = "INVALID_SINGLE_MEASURE_ORDER";
    public static final String INVALID_MEASURE_EXPRESSION = "INVALID_MEASURE_EXPRESSION";

    private String code;
    /**
     * For invalid-constraint codes, holds the related entity resolution string. For
     * UNKNOWN_COLUMNS_NOT_IN_DICTIONARY, holds the unknown entity's text. It is null when the
     * one-argument constructor is used.
     */
    private String affectedColumn;

    public ColumnFinderStatus(String code) {
        this.code = code;
    }

    public ColumnFinderStatus(String code, String affectedColumn) {
        this.code = code;
        this.affectedColumn = affectedColumn;
    }

    public String getCode() {
        return this.code;
    }

    public String getAffectedColumn() {
        return this.affectedColumn;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Despite its parameter name, this sets the affected column value.
     */
    public void setAffectedColumn(String message) {
        this.affectedColumn = message;
    }

}
