/*
 * Turns a token list into one vector. Each token is lowercased and looked up in the word
 * embedding, and the OOV encoder, when set, covers misses. Only the first vector per distinct
 * lowercased token is kept, and the kept vectors are pooled by average, element-wise max, or a
 * blend of both. `encodeQuery` prepares a sentence for inference and uses the blend; subclasses
 * supply `encodeColumn`. The pooling methods return an empty array when no embedding is set, and
 * null when no token yields a vector.
 */
package com.ibm.smarts.similarity.classifier.common.core;

import com.ibm.smarts.model.builder.SampleExtraFeatures;
import com.ibm.smarts.nlp.embedding.WordEmbedding;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractEncoder implements IEncoder {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractEncoder.class);

    private static final String NULL_EMBEDDINGS_MSG = "The word embeddings seem to have been corrupted. Unable to encode tokens.";
    /**
     * Passed with the max and average vectors to `VectorUtility.convex` as the mixing weight for
     * the smoothed-max encoding.
     */
    private static final float SMOOTHING_WEIGHT = 0.7f;

    protected WordEmbedding wordEmbedding;
    /**
     * Stays null when built with the one-argument constructor, which disables the OOV fallback.
     */
    protected IOovEncoder oovEncoder = null;

    public AbstractEncoder(WordEmbedding wordEmbedding, IOovEncoder oovEncoder) {
        this.wordEmbedding = wordEmbedding;
        this.oovEncoder = oovEncoder;
    }

    public AbstractEncoder(WordEmbedding wordEmbedding) {
        this.wordEmbedding = wordEmbedding;
    }

    @Override
    public float[] encodeQuery(String sentence) {
        return encodeTokensViaSmoothedMax(PreProcessor.prepareSentenceForInference(sentence));
    }

    /**
     * Mean of the kept token vectors, with repeated tokens counted once: "Cat cat dog" averages
     * two vectors, not three.
     */
    public float[] encodeTokensViaAveraging(List<String> tokens) {
        if (wordEmbedding == null) {
            LOGGER.debug(NULL_EMBEDDINGS_MSG);
            // The empty array marks a missing embedding, distinct from the null returned when no
            // token is found.
            return new float[0];
        }

        Set<String> uniqueFilteredTokens = new HashSet<String>();
        List<float[]> tokenEmbeddings = new ArrayList<float[]>();

        for (String token : tokens) {
            String lowerCasedToken = token.toLowerCase();
            float[] v = wordEmbedding.getEmbedding(lowerCasedToken);
            // The OOV encoder is consulted only when the main embedding has no entry for the
            // token.
            if (v == null && oovEncoder != null) {
                v = oovEncoder.encode(lowerCasedToken);
            }
            // `Set.add` returns false for a repeated lowercased token, so its vector is not added
            // twice. Because the check short-circuits, tokens without any vector never enter the
            // set.
            if (v != null && uniqueFilteredTokens.add(lowerCasedToken)) {
                tokenEmbeddings.add(v);
            }
        }

        // The set and the vector list grow together, so an empty set means there is nothing to
        // pool.
        if (uniqueFilteredTokens.isEmpty()) {
            return null;
        }

        return VectorUtility.avg(tokenEmbeddings);
    }

    /**
     * Same lookup and deduplication as averaging, but pooled by element-wise max.
     */
    public float[] encodeTokensViaMax(List<String> tokens) {
        if (wordEmbedding == null) {
            LOGGER.debug(NULL_EMBEDDINGS_MSG);
            return new float[0];
        }

        Set<String> uniqueFilteredTokens = new HashSet<String>();
        List<float[]> tokenEmbeddings = new ArrayList<float[]>();

        for (String token : tokens) {
            String lowerCasedToken = token.toLowerCase();
            float[] v = wordEmbedding.getEmbedding(lowerCasedToken);
            if (v == null && oovEncoder != null) {
                v = oovEncoder.encode(lowerCasedToken);
            }
            if (v != null && uniqueFilteredTokens.add(lowerCasedToken)) {
                tokenEmbeddings.add(v);
            }
        }

        if (uniqueFilteredTokens.isEmpty()) {
            return null;
        }

        return VectorUtility.max(tokenEmbeddings);
    }

    /**
     * Blends the element-wise max and the mean of the distinct token vectors with
     * `SMOOTHING_WEIGHT`.
     */
    public float[] encodeTokensViaSmoothedMax(List<String> tokens) {
        if (wordEmbedding == null) {
            LOGGER.debug(NULL_EMBEDDINGS_MSG);
            return new float[0];
        }

        Set<String> uniqueFilteredTokens = new HashSet<>();
        List<float[]> tokenEmbeddings = new ArrayList<>();

        for (String token : tokens) {
            String lowerCasedToken = token.toLowerCase();
            float[] v = wordEmbedding.getEmbedding(lowerCasedToken);
            if (v == null && oovEncoder != null) {
                v = oovEncoder.encode(lowerCasedToken);
            }
            if (v != null && uniqueFilteredTokens.add(lowerCasedToken)) {
                tokenEmbeddings.add(v);
            }
        }

        if (uniqueFilteredTokens.isEmpty()) {
            return null;
        }

        // A lone vector skips pooling and is returned as the lookup produced it.
        if (tokenEmbeddings.size() == 1) {
            return tokenEmbeddings.get(0);
        }

        float[] max = VectorUtility.max(tokenEmbeddings);
        float[] avg = VectorUtility.avg(tokenEmbeddings);
        return VectorUtility.convex(max, avg, SMOOTHING_WEIGHT);
    }

    @Override
    public SampleExtraFeatures createSampleExtraFeatures(List<String> samples) {
        // Shortest and longest sample lengths in characters: ["ab", "abcd"] gives 2 and 4. An
        // empty list leaves `Integer.MAX_VALUE` and `Integer.MIN_VALUE`.
        int minLength = Integer.MAX_VALUE;
        int maxLength = Integer.MIN_VALUE;
        for (String s: samples) {
            int l = s.length();
            if (l < minLength) {
                minLength = l;
            }
            if (l > maxLength) {
                maxLength = l;
            }
        }
        return new SampleExtraFeatures(minLength, maxLength);
    }
}
