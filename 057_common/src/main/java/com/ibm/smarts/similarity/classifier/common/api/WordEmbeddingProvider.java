/*
 * Registers two embedding sets in the shared `WordEmbeddingRegistry` under fixed keys, and later
 * reads them back by those keys: word embeddings with a pruned-word list, and bigram embeddings
 * used for out-of-vocabulary tokens. `initialize(Properties)` builds the three file paths under
 * the configured folder's `similarity-classifier` subfolder and delegates to the three-path
 * overload. That overload registers the word embeddings first and then the bigram ones. An
 * `IOException` from either registration is only logged, so the other registration still runs. The
 * getters should be called after initialization.
 */
package com.ibm.smarts.similarity.classifier.common.api;

import com.ibm.smarts.nlp.embedding.WordEmbedding;
import com.ibm.smarts.nlp.embedding.WordEmbeddingRegistry;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WordEmbeddingProvider {

    // Keys used to access the word embeddings.
    private static final String EMBEDDING_REGISTRY_KEY = "similarityClassifierEmbeddings";
    private static final String OOV_EMBEDDING_REGISTRY_KEY = "similarityClassifierOovEmbeddings";

    private static final Logger LOGGER = LoggerFactory.getLogger(WordEmbeddingProvider.class);

    private static final String CONFIG_SUB_FOLDER = "similarity-classifier";
    private static final String EMBEDDINGS_FILE = "similarity_classifier_word_embeddings.gz";
    private static final String PRUNED_WORDS_FILE = "similarity_classifier_pruned_words.gz";
    private static final String OOV_EMBEDDINGS_FILE = "bigram.gz";
    private static final String ENCODING = "UTF-8";
    /**
     * Passed for both registrations, so bigram vectors must match word vectors in length; the
     * encoders average and max them together.
     */
    private static final int EMBEDDING_DIMENSION = 300;

    private WordEmbeddingProvider() {
    }

    public static void initialize(Properties config) {
        long startTime = System.currentTimeMillis();
        // If the property is absent, `getProperty` returns null and string concatenation yields
        // paths starting with "null".
        String configFolder = config.getProperty("smarts.core.configFolder");
        String embeddingsFilePath = configFolder + File.separator + CONFIG_SUB_FOLDER + File.separator + EMBEDDINGS_FILE;
        String prunedWordsFilePath = configFolder + File.separator + CONFIG_SUB_FOLDER + File.separator + PRUNED_WORDS_FILE;
        String oovEmbeddingsFilePath = configFolder + File.separator + CONFIG_SUB_FOLDER + File.separator + OOV_EMBEDDINGS_FILE;
        initialize(embeddingsFilePath, prunedWordsFilePath, oovEmbeddingsFilePath);
        LOGGER.debug("Initialization time = [{}]ms", System.currentTimeMillis() - startTime);
    }

    /**
     * Registers only the word embeddings. A failed load is logged with both paths but not
     * rethrown, so the caller cannot tell it from success.
     */
    public static void initialize(String embeddingsFilePath, String prunedWordsFilePath) {
        try {
            WordEmbeddingRegistry.getInstance().registerEmbedding(
                    EMBEDDING_REGISTRY_KEY, embeddingsFilePath, prunedWordsFilePath, EMBEDDING_DIMENSION, ENCODING);
        } catch (IOException e) {
            LOGGER.error("Similarity classifier initialization failed.\nEmbeddings File = [{}]\nPruned Words File = [{}]",
                    embeddingsFilePath, prunedWordsFilePath);
        }
    }

    public static void initialize(String embeddingsFilePath, String prunedWordsFilePath, String oovEmbeddingsFilePath) {
        // Word embeddings are registered before the bigram ones, and a failure in the first step
        // does not prevent the second.
        initialize(embeddingsFilePath, prunedWordsFilePath);
        try {
            WordEmbeddingRegistry.getInstance().registerEmbedding(
                    OOV_EMBEDDING_REGISTRY_KEY, oovEmbeddingsFilePath, null, EMBEDDING_DIMENSION, ENCODING);
        } catch (IOException e) {
            LOGGER.error("Similarity classifier initialization failed.\nOovEmbeddings File = [{}]", oovEmbeddingsFilePath);
        }
    }

    public static WordEmbedding getWordEmbedding() {
        return WordEmbeddingRegistry.getInstance().getWordEmbedding(EMBEDDING_REGISTRY_KEY);
    }

    /**
     * `BigramEncoder.getInstance` reads this to build its singleton.
     */
    public static WordEmbedding getBigramEmbedding() {
        return WordEmbeddingRegistry.getInstance().getWordEmbedding(OOV_EMBEDDING_REGISTRY_KEY);
    }
}
