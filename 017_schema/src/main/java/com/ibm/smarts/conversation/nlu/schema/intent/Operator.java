/*
 * Lists the two comparison directions, each with a lower-case value string, and guesses one from a
 * phrase by substring tests.
 */
package com.ibm.smarts.conversation.nlu.schema.intent;

public enum Operator {
    LESS_THAN("lessthan"),
    GREATER_THAN("greaterthan");
    
    private String value;
    
    Operator(String value){
        this.value = value;
    }
    
    public String value() {
        return value;
    }

    /**
     * Uses case-sensitive substring checks, testing greater-than words first, so "more or less"
     * gives GREATER_THAN. Text with neither kind of word gives null, and null text throws
     * NullPointerException.
     */
    public static Operator formText(String text) {
        if(text.contains("greater") || text.contains("bigger") || text.contains(">") || text.contains("higher")
                    || text.contains("more") || text.contains("larger") || text.contains("above")
                    || text.contains("exceeds") || text.contains("exceeding")) {
            return Operator.GREATER_THAN;
        }
        else if (text.contains("less") || text.contains("smaller") || text.contains("lower") || text.contains("fewer")
                    || text.contains("<") || text.contains("below") || text.contains("under")) {
            return Operator.LESS_THAN;
        }
        return null;
    }
}
