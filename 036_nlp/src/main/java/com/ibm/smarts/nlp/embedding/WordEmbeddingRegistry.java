/*
 * Keeps one WordEmbedding per key in a single process-wide registry. registerEmbedding loads a
 * model from gzip files the first time a key is seen and caches it; getWordEmbedding only looks up
 * that cache. A model is built only when it is registered, so callers must register a key before
 * they look it up.
 */
package com.ibm.smarts.nlp.embedding;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the set of WordEmbeddings.
 *
 */
public class WordEmbeddingRegistry {

    private static final Logger LOGGER = LoggerFactory.getLogger(WordEmbeddingRegistry.class);

    private final Map<String, WordEmbedding> wordEmbeddings = new ConcurrentHashMap<>();
    private static WordEmbeddingRegistry instance = new WordEmbeddingRegistry();

    private WordEmbeddingRegistry() {
    }

    public static WordEmbeddingRegistry getInstance() {
        return instance;
    }

    /**
     * This function returns WordEmbedding.
     *
     * @param wordEmbeddingKey unique key for the word2vec
     * @return the WordEmbedding object
     */
    public WordEmbedding getWordEmbedding(String wordEmbeddingKey) {
        WordEmbedding wordEmbedding = wordEmbeddings.get(wordEmbeddingKey);
        if(wordEmbedding == null) {
            // An unregistered key is not an error here; the caller gets null and must handle it.
            LOGGER.info("WordEmbedding doesn't exist for the key [{}]. ", wordEmbeddingKey);
        }
        return wordEmbedding;
    }

    public WordEmbedding registerEmbedding(String wordEmbeddingKey, String primaryFilePath,
                                           String secondaryFilePath, int embeddingDimension,String fileEncoding)
            throws IOException {
        // The class-level lock makes all registrations run one at a time, so two threads with the
        // same key cannot both load the files. A slow load blocks registration of every other key,
        // but lookups do not wait, because getWordEmbedding does not take this lock.
        synchronized (WordEmbeddingRegistry.class) {
            // When the key already exists, the paths, dimension and encoding passed in are ignored
            // and the cached model is returned.
            if (wordEmbeddings.containsKey(wordEmbeddingKey)) {
                return wordEmbeddings.get(wordEmbeddingKey);
            }

            LOGGER.info("WordEmbedding doesn't exists for key [{}], so registering it. ",
                    wordEmbeddingKey);

            WordEmbedding wordEmbedding;
            // A null or empty secondary path uses only the core file; otherwise the second file
            // adds more words that share the core words' vectors.
            if(secondaryFilePath == null || secondaryFilePath.isEmpty()){
                //Load primary data
                LOGGER.info("Creating WordEmbedding with only primary file for the wordEmbeddingKey " +
                        "[{}].", wordEmbeddingKey);
                wordEmbedding = new WordEmbedding(primaryFilePath,
                        embeddingDimension,fileEncoding);
            } else {
                //Load both primary & secondary data
                LOGGER.info("Creating the WordEmbedding using both primary and secondary file for the" +
                        " wordEmbeddingKey [{}].", wordEmbeddingKey);
                wordEmbedding = new WordEmbedding(primaryFilePath,
                        secondaryFilePath, embeddingDimension,fileEncoding);
            }
            // The entry is stored only after loading succeeds, so a failed load leaves the key
            // unregistered and a later call tries again.
            wordEmbeddings.put(wordEmbeddingKey, wordEmbedding);
            return wordEmbedding;
        }
    }
}
