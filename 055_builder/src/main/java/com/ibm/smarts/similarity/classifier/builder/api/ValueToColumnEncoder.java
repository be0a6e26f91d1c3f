/*
 * Turns a dataset's column samples into column embeddings using the shared word embedding. The
 * public entry first checks that a word embedding has been provided, then builds a k-means encoder
 * and hands the dataset to EncodeDatasetHelper with length features switched on. The encoder gets
 * an out-of-vocabulary encoder only when the bigram encoder instance is available.
 */
package com.ibm.smarts.similarity.classifier.builder.api;

import com.ibm.smarts.model.builder.ColumnEmbedding;
import com.ibm.smarts.nlp.embedding.WordEmbedding;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.similarity.classifier.builder.core.EncodeDatasetHelper;
import com.ibm.smarts.similarity.classifier.common.api.WordEmbeddingProvider;
import com.ibm.smarts.similarity.classifier.common.core.BigramEncoder;
import com.ibm.smarts.similarity.classifier.common.core.IEncoder;
import com.ibm.smarts.similarity.classifier.common.core.IOovEncoder;
import com.ibm.smarts.similarity.classifier.common.core.KMeansEncoder;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValueToColumnEncoder {

    private ValueToColumnEncoder() {
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(ValueToColumnEncoder.class);

    /**
     * Returns an empty, modifiable list instead of throwing when no word embedding is available,
     * so callers go on with no generated embeddings.
     */
    public static List<ColumnEmbedding> encodeDataset(DatasetInfo datasetInfo) {
        WordEmbedding wordEmbedding = WordEmbeddingProvider.getWordEmbedding();
        if (null == wordEmbedding) {
            LOGGER.error("Failed to encode dataset. Similarity Classifier may not have been initialized properly");
            return new ArrayList<>();
        }

        IEncoder kMeansEncoder = getEncoder(wordEmbedding);
        return EncodeDatasetHelper.encodeDataset(datasetInfo, kMeansEncoder, true);
    }

    /**
     * Chooses between the two KMeansEncoder constructors: with the bigram encoder as
     * out-of-vocabulary fallback if one exists, otherwise with the word embedding alone.
     */
    private static IEncoder getEncoder(WordEmbedding wordEmbedding) {
        IOovEncoder encoder = BigramEncoder.getInstance();
        if (null == encoder) {
            LOGGER.debug("Failed to get embedding for oov words. Similarity Classifier may not have been initialized properly or oov embedding is disabled");
            return new KMeansEncoder(wordEmbedding);
        }

        return new KMeansEncoder(wordEmbedding, encoder);
    }
}
