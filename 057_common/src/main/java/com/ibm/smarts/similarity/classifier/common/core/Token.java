package com.ibm.smarts.similarity.classifier.common.core;

import java.util.Objects;

/**
 * A class to store the text associated with the token and its start/end indices.
 */
public class Token {
    private int startCharIndex;
    private int endCharIndex;
    private String text;

    public Token(int startCharIndex, String text) {
        // Text is assigned before the start index because the setter derives the end index from
        // the text length.
        this.text = text;
        setStartCharIndex(startCharIndex);
    }

    /**
     * Gets the inclusive start index of token in the text.
     *
     * @return the inclusive start index of token in the text.
     */
    public int getStartCharIndex() {
        return startCharIndex;
    }

    /**
     * Sets the inclusive start index of this token.
     *
     * @param startCharIndex the inclusive start index of token in the text.
     */
    public void setStartCharIndex(int startCharIndex) {
        this.startCharIndex = startCharIndex;

        // A null text yields a zero-length token whose end equals its start, e.g. start 4 gives
        // end 4.
        if (text == null) {
            endCharIndex = startCharIndex;
        } else {
            // The end is exclusive, e.g. start 4 and text "city" give end 8.
            endCharIndex = this.startCharIndex + text.length();
        }
    }

    /**
     * Gets the exclusive end index of this token.
     *
     * @return the exclusive end index of this token
     */
    public int getEndCharIndex() {
        return endCharIndex;
    }

    /**
     * Gets the token as a string.
     *
     * @return a string representing the token.
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the text this token represents.
     *
     * @param text a string representing the token.
     */
    public void setText(String text) {
        // The end index is not recomputed here, so after changing the text call setStartCharIndex
        // to keep the end in step with the new length.
        this.text = text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Token token = (Token) o;
        // Two tokens with the same text at different offsets are not equal.
        return startCharIndex == token.startCharIndex &&
                endCharIndex == token.endCharIndex &&
                Objects.equals(text, token.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(startCharIndex, endCharIndex, text);
    }
}
