/*
 * Pairs a column embedding with a float score; both values are set once by the constructor and are
 * only read afterwards through the getters.
 */
package com.ibm.smarts.similarity.classifier.core;

import com.ibm.smarts.model.builder.ColumnEmbedding;

public class ScoredColumnEmbedding {
    private ColumnEmbedding columnEmbedding;
    private float score;

    public ScoredColumnEmbedding(ColumnEmbedding columnEmbedding, float score) {
        this.columnEmbedding = columnEmbedding;
        this.score = score;
    }

    public ColumnEmbedding getColumnEmbedding() {
        return columnEmbedding;
    }

    public float getScore() {
        return score;
    }
}
