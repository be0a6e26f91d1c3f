/*
 * Pairs the final centroids from `KMeans.fit` with one label per input vector, where `labels[i]`
 * indexes into `centroids`. `equals` requires the same list and array objects.
 */
package com.ibm.smarts.similarity.classifier.common.core;

import java.util.List;
import java.util.Objects;

public class KMeansResult {
    private List<NormedVector> centroids;
    private ClusterLabel[] labels;

    public KMeansResult(List<NormedVector> centroids, ClusterLabel[] labels) {
        this.centroids = centroids;
        this.labels = labels;
    }

    public List<NormedVector> getCentroids() {
        return centroids;
    }
    public ClusterLabel[] getLables() {
        return labels;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        KMeansResult kMeansResult = (KMeansResult) o;
        return centroids == kMeansResult.centroids && labels == kMeansResult.labels;
    }

    @Override
    public int hashCode() {
        return Objects.hash(centroids, labels);
    }
}
