/*
 * Lists the two sort directions: ASC pairs with "bottomcount" and DESC with "topcount". It can be
 * guessed from phrase keywords or restored from the constant name that ColumnModifierEntity
 * writes.
 */
package com.ibm.smarts.conversation.nlu.schema.intent;

import com.ibm.smarts.conversation.nlu.schema.utils.ColumnModifierUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public enum Order{
    ASC("bottomcount"),
    DESC("topcount");

    private final String value;

    private final static List<String> KEYWORD_ASC = Arrays.asList("bottom", "worst", "least", "lowest");
    private final static List<String> KEYWORD_DESC = Arrays.asList("top", "most", "best", "highest");

    Order(String value) {
        this.value = value;
    }

    /**
     * ASC keywords are tested first, so text matching both lists gives ASC. Null text, or text
     * with no keyword, gives null.
     */
    public static Order fromValue(String modifier) {
        if(modifier != null) {
            if(ColumnModifierUtils.findMatchingKeyword(modifier, KEYWORD_ASC) != null) {
                return ASC;
            } else if(ColumnModifierUtils.findMatchingKeyword(modifier, KEYWORD_DESC) != null) {
                return DESC;
            }
        }
        return null;
    }

    /**
     * Matches the exact, case-sensitive constant name, so "DESC" works but "topcount" returns
     * null.
     */
    public static Order fromName(String name) {
        Optional<Order> order = Arrays.stream(Order.values())
                .filter(v -> v.name().equals(name))
                .findFirst();

        if(order.isPresent()) {
            return order.get();
        } else {
            return null;
        }
    }

    public String value() {
        return value;
    }
}
