package com.ibm.smarts.similarity.classifier.common.core;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Prepares text for the encoders: column samples when the embeddings are built, and queries (or
 * parts of queries) when they are classified against them.
 */
public class PreProcessor {

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private PreProcessor() { }

    /**
     * Kept in lower case because lookups lower-case the word first. These four words are also in
     * STOP_WORDS.
     */
    private static final Set<String> CONJUNCTIONS = new HashSet<>(Arrays.asList("and", "or", "nor", "but"));

    /**
     * Function words that carry no value of their own, such as "the" in "the account number" or
     * "all" in "all technicians". The conjunctions are part of the list.
     */
    private static final Set<String> STOP_WORDS = new HashSet<>(Arrays.asList(
            "a", "an", "the", "this", "that", "these", "those",
            "all", "any", "each", "every", "some",
            "of", "in", "on", "at", "by", "for", "from", "to", "with", "within", "without", "into",
            "onto", "over", "under", "about", "between", "per", "than", "as",
            "is", "are", "was", "were", "be", "been", "being",
            "do", "does", "did", "has", "have", "had",
            "i", "me", "my", "we", "our", "you", "your", "he", "him", "his", "she", "her",
            "its", "they", "them", "their",
            "what", "which", "who", "whom", "whose", "where", "when", "how",
            "and", "or", "nor", "but"));

    /**
     * Period, apostrophe and hyphen survive the tokenizer; at the edges of a word they are not
     * part of it (e.g. "York." at the end of a sentence).
     */
    private static final Pattern EDGE_CHARS = Pattern.compile("^[.'-]+|[.'-]+$");

    /**
     * Tokens of a column sample. Stop words are left out, unless the sample holds nothing else,
     * so that every sample with words still has tokens to encode.
     *
     * @param sentence the sample
     * @return the tokens to encode
     */
    public static List<String> prepareSentenceForEncoding(String sentence) {
        // Edge punctuation is trimmed and words left empty are dropped before stop words are
        // filtered.
        List<String> words = words(Tokenizer.tokenize(sentence));
        List<String> content = words.stream().filter(w -> !isStopWord(w)).collect(Collectors.toList());
        // Falls back to all words, stop words included, e.g. a sample "the" gives ["the"]. The
        // list is empty only if no word survives trimming.
        return content.isEmpty() ? words : content;
    }

    /**
     * Tokens of a query, without stop words and conjunctions. A query of stop words only gives no
     * tokens, and so no embedding.
     *
     * @param sentence the query text
     * @return the tokens to encode
     */
    public static List<String> prepareSentenceForInference(String sentence) {
        // Unlike encoding, there is no fallback here: a query of "the" alone gives an empty list.
        return words(Tokenizer.tokenize(sentence, true)).stream()
                .filter(w -> !isStopWord(w))
                .collect(Collectors.toList());
    }

    /**
     * @param word a single word
     * @return true if the word is a coordinating conjunction such as "and" or "or", in any case
     */
    public static boolean isConjunctionWord(String word) {
        // Null is never a conjunction. Edges are not trimmed here, unlike in isStopWord, so "and."
        // gives false.
        return word != null && CONJUNCTIONS.contains(word.toLowerCase(Locale.ROOT));
    }

    /**
     * Removes the stop words at the start and at the end of the token's text, keeping the words
     * between them as they are. The start index moves to the first word kept, e.g.
     * "the account number" at 10 gives "account number" at 14. A text of stop words only gives an
     * empty token at the original start.
     *
     * @param token the token, e.g. an entity of a query
     * @return a new token, or the same one if there is nothing to remove
     */
    public static Token removeTrailingAndLeadingStopWords(Token token) {
        String text = token.getText();
        if (text == null) {
            return token;
        }
        // The offsets of these words are relative to the text, not to the token's start.
        List<Token> words = Tokenizer.tokenize(text);
        int first = 0;
        while (first < words.size() && isStopWord(words.get(first).getText())) {
            first++;
        }
        // Either every word is a stop word or there are no words. A text that tokenizes to nothing
        // is returned unchanged.
        if (first == words.size()) {
            return words.isEmpty() ? token : new Token(token.getStartCharIndex(), "");
        }
        // A non-stop word exists at or after first, so this loop stops at or before it.
        int last = words.size() - 1;
        while (isStopWord(words.get(last).getText())) {
            last--;
        }
        int begin = words.get(first).getStartCharIndex();
        int end = words.get(last).getEndCharIndex();
        // Nothing to remove: the same token is returned, not a new one.
        if (begin == 0 && end == text.length()) {
            return token;
        }
        // Shifts the offset to the token's own start, e.g. 10 + 4 = 14. Stop words between kept
        // words stay, as in "number of the account".
        return new Token(token.getStartCharIndex() + begin, text.substring(begin, end));
    }

    private static boolean isStopWord(String word) {
        // Trimmed and lower-cased first, so "The" and "the." both count as stop words.
        return STOP_WORDS.contains(trimEdges(word).toLowerCase(Locale.ROOT));
    }

    private static List<String> words(List<Token> tokens) {
        return tokens.stream()
                .map(t -> trimEdges(t.getText()))
                .filter(w -> !w.isEmpty())
                .collect(Collectors.toList());
    }

    private static String trimEdges(String word) {
        // Only leading and trailing runs are removed, e.g. "u.s." keeps its inner dot and becomes
        // "u.s".
        return EDGE_CHARS.matcher(word).replaceAll("");
    }
}
