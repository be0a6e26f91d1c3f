/*
 * Lists the intents, each written to JSON as its lowercase string through @JsonValue, and
 * fromValue maps a string back. Some strings differ from the constant names: SHOW_SOURCE is
 * "showsource" and GENERATE_DASHBOARD_WITHCONTEXT is "generate_dashboard_context". Lookups must
 * therefore use these strings, not name().
 */
package com.ibm.smarts.model.qg;

import com.fasterxml.jackson.annotation.JsonValue;

public enum QuestionIntent {
    SHOW("show"),
    SHOW_SOURCE("showsource"),
    SHOW_INFLUENCER("showinfluencer"),
    GREET("greet"),
    HELP("help"),
    CLEAR("clear"),
    RELATED_VIZ("relatedvisualization"),
    GOODBYE("goodbye"),
    GENERATE_DASHBOARD("generate_dashboard"),
    GENERATE_DASHBOARD_SIMPLE("generate_dashboard_simple"),
    GENERATE_DASHBOARD_WITHCONTEXT("generate_dashboard_context"),
    GENERATE_QUESTIONS("generate_questions"),
    INFORM("inform"),
    JOIN("join");

    private final String value;

    QuestionIntent(String value) {
        this.value = value;
    }

    @JsonValue
    public String value() {
        return this.value;
    }

    /**
     * Scans the constants for an exact, case-sensitive match; an unknown or null value throws
     * IllegalArgumentException with the value as its message.
     */
    public static QuestionIntent fromValue(String value) {
        for (QuestionIntent t : QuestionIntent.values()) {
            if (t.value.equals(value)) {
                return t;
            }
        }
        throw new IllegalArgumentException(value);
    }
}
