package com.ibm.smarts.similarity.classifier.common.core;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tokenizer {

    private Tokenizer() { }

    /**
     * Matches a single punctuation character other than period, apostrophe and hyphen, so words such as
     * "o'clock" or "e-mail" stay whole.
     */
    private static final Pattern specialCharsPattern = Pattern.compile("[\\p{Punct}&&[^.'-]]");
    private static final Pattern splitPattern = Pattern.compile("\\S+");

    /**
     * Extract tokens from the given input. It preserves the start and end positions.
     * Special characters are replaced with spaces before splitting.
     *
     * @param text The text to tokenize
     * @return the list of tokens
     */
    public static List<Token> tokenize(String text) {
        return tokenize(text, false);
    }

    /**
     * Extract tokens from the given input. It preserves the start and end positions.
     * Special characters are replaced with spaces before splitting.
     *
     * @param text The text to tokenize
     * @param removeConjunctions when true conjunctions are removed from the text
     * @return the list of tokens
     */
    public static List<Token> tokenize(String text, boolean removeConjunctions) {
        // Each punctuation character is replaced by exactly one space, so the cleaned text keeps
        // the input's length and offsets map straight back to the original text.
        String cleanText = specialCharsPattern.matcher(text).replaceAll(" ");
        Matcher matcher = splitPattern.matcher(cleanText);
        List<Token> tokens = new ArrayList<>();
        while (matcher.find()) {

            // Skipped conjunctions leave no token, but the offsets of the remaining tokens are
            // unchanged.
            if (removeConjunctions && PreProcessor.isConjunctionWord(matcher.group())) {
                continue;
            }

            Token token = new Token(matcher.start(), matcher.group());
            tokens.add(token);
        }
        return tokens;
    }
}
