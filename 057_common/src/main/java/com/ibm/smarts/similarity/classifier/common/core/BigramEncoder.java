/*
 * Encodes an out-of-vocabulary token from its character bigrams. The token gets a "#" end mark,
 * each two-character window found in the bigram embedding is summed, and the sum is scaled by 0.5
 * divided by the number found. The singleton is built lazily from the provider's bigram embedding.
 * `getInstance` returns null while that embedding is unavailable and retries on each call.
 */
package com.ibm.smarts.similarity.classifier.common.core;

import com.ibm.smarts.nlp.embedding.WordEmbedding;
import com.ibm.smarts.similarity.classifier.common.api.WordEmbeddingProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BigramEncoder implements IOovEncoder {

    private static final Logger LOGGER = LoggerFactory.getLogger(BigramEncoder.class);

    WordEmbedding bigramEmbedding;
    /**
     * Halves the mean bigram vector, so OOV vectors carry less weight than looked-up word vectors.
     */
    private static final float OOV_WEIGHT = 0.5f;

    private static BigramEncoder ovvInstance = null;

    private BigramEncoder(WordEmbedding bigramEmbedding) {
        this.bigramEmbedding = bigramEmbedding;
    }

    public static synchronized BigramEncoder getInstance() {
        // Synchronized so that concurrent callers create at most one instance. A null embedding
        // leaves the field null, so a later call tries again.
        if (ovvInstance == null) {
            WordEmbedding bigramEmbedding = WordEmbeddingProvider.getBigramEmbedding();
            if(bigramEmbedding != null) {
                ovvInstance = new BigramEncoder(bigramEmbedding);
            }
        }
        return ovvInstance;
    }

    @Override
    public float[] encode(String token) {
        if (bigramEmbedding == null) {
            LOGGER.debug("The word embeddings for bigram tokens seem to have been corrupted. Unable to encode OOV tokens.");
            return new float[0];
        }

        // Signifies the end of the token.
        token = token + "#";

        int count = 0;
        // A zero accumulator with norm 0.0 given directly, so nothing is computed for it.
        NormedVector bigramEmbeddings = new NormedVector (new float[bigramEmbedding.getEmbeddingDimension()], 0.0);
        // Every two-character window is visited: "cat" becomes "cat#" with windows "ca", "at" and
        // "t#", so a length-L token gives L windows.
        for (int i = 0; i < token.length() - 1; i++) {
            String bigram = token.substring(i, i + 2);
            float[] embedding = bigramEmbedding.getEmbedding(bigram);
            if (embedding != null) {
                count++;
                // Passing false skips the norm computation; `add` sums into the accumulator in
                // place.
                bigramEmbeddings.add(new NormedVector(embedding, false));
            }
        }

        if (count == 0) {
            return null;
        }

        // For example, 2 of 3 bigrams found means the sum is multiplied by 0.5/2 = 0.25, which is
        // half their mean.
        return bigramEmbeddings.multiply(OOV_WEIGHT / count).getVector();
    }
}
