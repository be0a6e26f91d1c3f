/*
 * Lists the token categories, each written to JSON as a camel-case string through @JsonValue;
 * fromValue maps the string back, for example "punctuation" to PUNCT.
 */
package com.ibm.smarts.model.qg;

import com.fasterxml.jackson.annotation.JsonValue;

public enum TokenType {
    Q_TYPE("questionType"),
    POSS_MODIFIER("possModifier"),
    ITEM_MODIFIER("itemModifier"),
    COLUMN("column"),
    FILTER_PREFIX("filterPrefix"),
    FILTER_VALUE("filterValue"),
    PUNCT("punctuation"),
    AGG("aggregator"),
    LIMIT("limit");

    private final String value;

    TokenType(String itemType) {
        this.value = itemType;
    }

    @JsonValue
    public String value() {
        return this.value;
    }

    /**
     * Uses an exact, case-sensitive match on the string, not on the constant name, so "PUNCT" or
     * null throws IllegalArgumentException.
     */
    public static TokenType fromValue(String value) {
        for (TokenType t : TokenType.values()) {
            if (t.value.equals(value)) {
                return t;
            }
        }
        throw new IllegalArgumentException(value);
    }
}
