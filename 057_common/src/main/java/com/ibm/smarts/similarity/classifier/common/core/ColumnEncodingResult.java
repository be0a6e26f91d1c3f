/*
 * Carries a column's encoding: the centroid vectors and the sample strings kept as outliers.
 * `equals` treats two results as equal only when they hold the very same list objects, while
 * `hashCode` hashes the lists.
 */
package com.ibm.smarts.similarity.classifier.common.core;

import java.util.List;
import java.util.Objects;

public class ColumnEncodingResult {
    List<float[]> centroids;
    List<String> outliers;

    ColumnEncodingResult(List<float[]> centroids, List<String> outliers) {
        this.centroids = centroids;
        this.outliers = outliers;
    }

    public List<float[]> getCentroids() {
        return centroids;
    }
    public List<String> getOutliers() {
        return outliers;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ColumnEncodingResult result = (ColumnEncodingResult) o;
        return centroids == result.centroids && outliers == result.outliers;
    }

    @Override
    public int hashCode() {
        return Objects.hash(centroids, outliers);
    }
}
