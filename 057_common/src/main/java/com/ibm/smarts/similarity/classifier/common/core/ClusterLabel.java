/*
 * Records the centroid index a vector was assigned to during k-means and its cosine similarity to
 * that centroid; `equals` and `hashCode` use both fields.
 */
package com.ibm.smarts.similarity.classifier.common.core;

import java.util.Objects;

public class ClusterLabel {
    private int label;  // index of the closest centroid
    /**
     * Cosine score from `KMeans.labelToken`; `KMeansEncoder` compares it against its nearby
     * threshold.
     */
    private double similarityScore;

    public ClusterLabel(int label, double similarityScore) {
        this.label = label;
        this.similarityScore = similarityScore;
    }

    int getLabel() { return label; }
    double getScore() { return similarityScore; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ClusterLabel clusterLabel = (ClusterLabel) o;
        return label == clusterLabel.label && similarityScore == clusterLabel.similarityScore;
    }

    @Override
    public int hashCode() {
        return Objects.hash(label, similarityScore);
    }
}
