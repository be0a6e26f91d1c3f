/*
 * Lists the question types, each written to JSON as a lowercase word through @JsonValue; fromValue
 * maps a word back.
 */
package com.ibm.smarts.model.qg;

import com.fasterxml.jackson.annotation.JsonValue;

public enum QuestionType {
    DO("do"),
    COMPARE("compare"),
    HOW("how"),
    WHO("who"),
    WHAT("what"),
    WHICH("which"),
    WHEN("when"),
    WHERE("where"),
    WHY("why");

    private final String value;

    QuestionType(String questionType) {
        this.value = questionType;
    }

    @JsonValue
    public String value() {
        return this.value;
    }

    /**
     * Uses an exact, case-sensitive match, so "What" or null throws IllegalArgumentException.
     */
    public static QuestionType fromValue(String value) {
        for (QuestionType t : QuestionType.values()) {
            if (t.value.equals(value)) {
                return t;
            }
        }
        throw new IllegalArgumentException(value);
    }
}
