package com.ibm.smarts.similarity.classifier.common.provider;

import com.ibm.smarts.model.builder.ColumnEmbedding;

import java.util.List;

/**
 * Similarity Classifier Provider which provides access underlying data
 */
public interface ISimilarityClassifierProvider {

    /**
     * Returns the column embeddings associated with the given discovery id.
     */
    List<ColumnEmbedding> getColumnEmbeddings(String discoveryId);

}
