package com.ibm.smarts.conversation.utils;

import com.ibm.smarts.conversation.schema.ChatContext;
import com.ibm.smarts.conversation.schema.provider.IConversationProvider;
import com.ibm.smarts.nlp.core.utility.CharsUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers only; the private constructor throws if it is ever called.
 */
public class ConversationUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConversationUtils.class);

    private ConversationUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Verify if the given chatContext can author a dashboard
     * 
     * @param chatContext the chat context
     * @param provider the conversation provider
     * @return true if the chatContext can author a dashboard, or false otherwise
     */
    public static boolean canAuthorDashboard(ChatContext chatContext, IConversationProvider provider) {
        // The provider is queried only when the chat context already allows authoring.
        return chatContext.canAuthorDashboard() ? provider.canUseDashboard() : false;
    }

    /**
     * Normalize sentence for NLU processing
     *
     * The characters are pre-processed first, then the sentence is trimmed and every run of
     * whitespace is replaced with a single regular space
     *
     * @param sentence the sentence to normalize
     * @return the normalized sentence
     */
    public static String normalizeSentence(String sentence) {
        String normalizedSentence = CharsUtils.preProcessString(sentence);
        // Runs of whitespace become one space, so "a \t b " becomes "a b".
        normalizedSentence = normalizedSentence.trim().replaceAll("\\s+", " ");
        // Only the lengths are compared, so a change that keeps the same length is not logged.
        if (sentence.length() != normalizedSentence.length()) {
            LOGGER.debug("Sentence has changed from {} to {}", sentence, normalizedSentence);
        }
        return normalizedSentence;
    }
}
