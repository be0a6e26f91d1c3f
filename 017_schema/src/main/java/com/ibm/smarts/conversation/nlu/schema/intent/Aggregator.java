/*
 * Lists aggregation functions, each paired with a lower-case value string. fromValue guesses one
 * from free text by testing keyword lists in a fixed order. fromName restores a constant from the
 * name that ColumnModifierEntity.toJSON stores. Both return null when nothing matches.
 */
package com.ibm.smarts.conversation.nlu.schema.intent;

import com.ibm.smarts.conversation.nlu.schema.utils.ColumnModifierUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public enum Aggregator {
    AVG("avg"),
    COUNT("count"),
    COUNT_DISTINCT("countdistinct"),
    MIN("min"),
    MAX("max"),
    SUM("sum");

    private String value;

    /**
     * COUNT_DISTINCT has no keyword list, so fromValue never returns it; only fromName can produce
     * it.
     */
    private final static List<String> KEYWORD_AVG = Arrays.asList("average", "avg");
    private final static List<String> KEYWORD_COUNT = Arrays.asList("count", "count of", "how many", "number of");
    private final static List<String> KEYWORD_MIN = Arrays.asList("min", "minimal", "minimum");
    private final static List<String> KEYWORD_MAX = Arrays.asList("max", "maximal", "maximum");
    private final static List<String> KEYWORD_SUM = Arrays.asList("sum", "total");

    Aggregator(String value) {
        this.value = value;
    }

    /**
     * Lists are tried in the order AVG, COUNT, MIN, MAX, SUM, and the first list where
     * ColumnModifierUtils finds a keyword wins. Null text, or text with no keyword, returns null.
     */
    public static Aggregator fromValue(String modifier) {
        if(modifier != null) {
            if(ColumnModifierUtils.findMatchingKeyword(modifier, KEYWORD_AVG) != null) {
                return AVG;
            } else if(ColumnModifierUtils.findMatchingKeyword(modifier, KEYWORD_COUNT) != null) {
                return COUNT;
            } else if(ColumnModifierUtils.findMatchingKeyword(modifier, KEYWORD_MIN) != null) {
                return MIN;
            }  else if(ColumnModifierUtils.findMatchingKeyword(modifier, KEYWORD_MAX) != null) {
                return MAX;
            } else if(ColumnModifierUtils.findMatchingKeyword(modifier, KEYWORD_SUM) != null) {
                return SUM;
            }
        }
        return null;
    }

    public String value() {
        return value;
    }

    /**
     * Compares against the constant name, case-sensitive, so "SUM" gives SUM but the value string
     * "sum" gives null.
     */
    public static Aggregator fromName(String name) {
        Optional<Aggregator> aggregator = Arrays.stream(Aggregator.values())
                .filter(v -> v.name().equals(name))
                .findFirst();

        if(aggregator.isPresent()) {
            return aggregator.get();
        } else {
            return null;
        }
    }
}
