package com.ibm.smarts.model.qg;

/**
 * Sort direction of a modifier; ASC keeps the bottom values and DESC the top ones. The value is
 * the word a question uses for it, which the conversation intents read back by keyword.
 */
public enum Order {
    /**
     * value() returns the word, not the constant name: ASC gives "bottom".
     */
    ASC("bottom"),
    DESC("top");

    private final String value;

    Order(String value) {
        this.value = value;
    }

    public String value() {
        return this.value;
    }
}
