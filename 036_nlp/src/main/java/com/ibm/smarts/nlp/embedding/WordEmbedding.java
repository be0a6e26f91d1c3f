package com.ibm.smarts.nlp.embedding;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingFormatArgumentException;
import java.util.stream.IntStream;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents in-memory word embeddings model.
 *
 */
public class WordEmbedding {

    private static final Logger LOGGER = LoggerFactory.getLogger(WordEmbedding.class);

    /**
     * The Word embedding map which contains mapping of word to its vector representation.
     */
    private Map<String,float[]> wordEmbeddingMap = new HashMap<>();

    /**
     * The embedding dimension.
     */
    private int embeddingDimension;

    /**
     * Instantiates a new Word embedding.
     *
     * @param coreWordEmbeddingsFilePath the input file path
     * @param embeddingDimension the embedding dimension
     */
    public WordEmbedding(String coreWordEmbeddingsFilePath, int embeddingDimension,
                         String fileEncoding)
            throws IOException {
        // The dimension is stored as given; rows may carry more values than this, so vectors in
        // the map can be longer than it.
        this.embeddingDimension = embeddingDimension;
        // Core vectors must be loaded first, since pruned-word lines look up their core word in
        // the map.
        loadCoreWordEmbeddings(coreWordEmbeddingsFilePath, embeddingDimension,fileEncoding);
    }

    /**
     * Instantiates a new Word embedding.
     *
     * @param coreWordEmbeddingsFilePath the input file path
     * @param prunedWordsFilePath the input file path
     * @param embeddingDimension the embedding dimension
     */
    public WordEmbedding(String coreWordEmbeddingsFilePath, String prunedWordsFilePath,
                         int embeddingDimension,String fileEncoding) throws IOException {
        // Pruned words run after the core load, so a pruned word equal to a core word replaces its
        // vector with its core word's vector.
        this(coreWordEmbeddingsFilePath, embeddingDimension,fileEncoding);
        loadPrunedWords(prunedWordsFilePath,fileEncoding);
    }

    private void loadCoreWordEmbeddings(String coreWordEmbeddingsFilePath,
                                        int embeddingDimension,String fileEncoding)
            throws IOException {
        // Both files must be gzip-compressed; a plain text file fails when the stream is opened.
        try (BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader
                                (new GZIPInputStream(new FileInputStream(coreWordEmbeddingsFilePath)),
                        fileEncoding))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Splitting on a single space means a double or trailing space yields an empty
                // token, which fails float parsing with a NumberFormatException. Example: "cat 0.1
                // 0.2" with dimension 2 gives 3 tokens.
                String[] tokens = line.split(" "); //space assumed as delimiter
                // Only a lower bound is checked: with dimension 2, "cat 0.1" fails but "cat 0.1
                // 0.2 0.3" loads a 3-value vector.
                if (tokens.length < embeddingDimension + 1) {
                    LOGGER.error("Embedding dimension for the record {} is incorrect.", line);
                    throw new IllegalArgumentException(
                            "Embedding dimension for the record " + line + " is incorrect.");
                }
                float[] embedding = getEmbeddingFromStringTokens(tokens);
                //validate embedding
                if(null == embedding){
                    LOGGER.error("Embedding is null for the line:  {}.", line);
                    throw new IllegalArgumentException("Embedding is null for the line: "+line);
                }
                //read word from input file
                String word = new String(tokens[0].toCharArray());
                // A repeated word keeps the vector from its last line.
                wordEmbeddingMap.put(word,embedding);
            }
        } catch (IOException ex) {
            // Logging then rethrowing leaves the map partly filled, but the constructor fails, so
            // no half-loaded instance is handed out.
            LOGGER.error("Failed to load word embeddings {} ", ex);
            throw ex;
        }
    }

    private void loadPrunedWords(String prunedWordsFilePath, String fileEncoding) throws IOException{
        try (BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(new GZIPInputStream(new FileInputStream(prunedWordsFilePath)),
                        fileEncoding))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                String[] tokens = line.split(" "); //space assumed as delimiter
                // A line is a core word followed by one or more pruned words that share its
                // vector.
                if (tokens.length < 2) {
                    LOGGER.error("At-least two words expected in the read line: {}.", line);
                    throw new MissingFormatArgumentException("Expected at-least two words in the read line: "+line);
                }
                //read core word from input file
                float[] embedding = wordEmbeddingMap.get(tokens[0]);
                if(null == embedding){
                    LOGGER.error("Embedding is null for the core-word:  {}.", tokens[0]);
                    throw new IllegalArgumentException("Embedding is null for the core-word: "+tokens[0]);
                }
                // Every pruned word shares the same array instance, so changing one vector changes
                // all its aliases and the core word.
                IntStream.range(1,tokens.length).forEach(i ->
                    //add pruned word with same core word embedding
                    wordEmbeddingMap.put(tokens[i], embedding));
            }
        } catch (IOException ex) {
            LOGGER.error("Failed to load pruned words {} ", ex);
            throw ex;
        }
    }

    /**
     * Gets embedding for word from the map.
     *
     * @param word input word
     * @return embedding for the word, if word is not found in map null is returned
     */
    public float[] getEmbedding(String word) {
        // The returned array is the stored one; writes to it change the model for all callers.
        return wordEmbeddingMap.get(word);
    }

    /**
     * Gets word embedding map count.
     *
     * @return the word embedding map count
     */
    public long getWordEmbeddingMapCount() {
        return wordEmbeddingMap.size();
    }

    /**
     * Gets embedding dimension.
     *
     * @return the embedding dimension
     */
    public int getEmbeddingDimension() {
        return embeddingDimension;
    }

    /**
     * Returns a vector with one value per token after the word; it is never null, so the caller's
     * null check cannot fire.
     */
    private float[] getEmbeddingFromStringTokens(String[] tokens) {
        int numberOfTokens = tokens.length;
        float[] embedding = new float[numberOfTokens - 1];
        try {
            for (int j = 1; j < numberOfTokens; j++) {
                float d = Float.parseFloat(tokens[j]);
                embedding[j - 1] = d;
            }
        } catch (NumberFormatException ex) {
            LOGGER.error("Error while converting string to float embedding {}", ex);
            throw ex;
        }
        return embedding;
    }
}
