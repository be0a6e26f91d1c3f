/*
 * Represents a typed span of text. The end index is always derived as the start index plus the
 * text length whenever the start is set. equals and hashCode compare only the positions and the
 * text, not the type.
 */
package com.ibm.smarts.model.qg;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class Token {
    private TokenType tokenType;
    private int startCharIndex;
    private int endCharIndex;
    private String text;

    @JsonCreator
    public Token(@JsonProperty(value = "tokenType") TokenType tokenType,
                 @JsonProperty(value = "startCharIndex") int startCharIndex,
                 @JsonProperty(value = "text") String text) {
        // text must be assigned before setStartCharIndex runs, because the end index is computed
        // from its length; in the reverse order the end would equal the start.
        this.tokenType = tokenType;
        this.text = text;
        this.setStartCharIndex(startCharIndex);
    }

    public TokenType getTokenType() {
        return tokenType;
    }

    public int getStartCharIndex() {
        return startCharIndex;
    }

    /**
     * Computes the end index; for example, start 5 with text "sales" gives end 10, and null text
     * gives end 5.
     */
    public void setStartCharIndex(int startCharIndex) {
        this.startCharIndex = startCharIndex;
        if (this.text == null) {
            this.endCharIndex = startCharIndex;
        } else {
            this.endCharIndex = this.startCharIndex + this.text.length();
        }
    }

    public int getEndCharIndex() {
        return endCharIndex;
    }

    public String getText() {
        return text;
    }

    /**
     * Does not recompute endCharIndex, so call setStartCharIndex afterwards to keep the end
     * consistent with the new text.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Ignores tokenType, so two tokens with the same span and text but different types are equal
     * and count as one in a set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Token token = (Token) o;
        return startCharIndex == token.startCharIndex &&
                endCharIndex == token.endCharIndex &&
                Objects.equals(text, token.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(startCharIndex, endCharIndex, text);
    }
}
