/*
 * Encodes a column as several centroids. Each sample is encoded with the smoothed max of its
 * tokens, and samples with no known token are skipped. Up to three k-means passes follow (7, then
 * 3, then 3 clusters). After each pass, samples with cosine above 0.5 to their centroid are
 * removed and the rest are clustered again. Zero-norm centroids are discarded, and up to 10
 * leftover samples are returned as outliers.
 */
package com.ibm.smarts.similarity.classifier.common.core;

import com.ibm.smarts.nlp.embedding.WordEmbedding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class KMeansEncoder extends AbstractEncoder {

    /**
     * Cluster counts for the successive passes; the loop may stop before using all three.
     */
    private static final int[] CLUSTER_NO = {7, 3, 3};
    private static final double NEARBY_THRESHOLD = 0.5;
    private static final int MAX_OUTLIERS = 10;

    public KMeansEncoder(WordEmbedding wordEmbedding) {
        super(wordEmbedding);
    }

    public KMeansEncoder(WordEmbedding wordEmbedding, IOovEncoder oovEncoder) {
        super(wordEmbedding, oovEncoder);
    }

    @Override
    public ColumnEncodingResult encodeColumn(List<String> samples) {
        List<String> remainingSamples = new ArrayList<>();
        List<NormedVector> sampleEmbedding = new ArrayList<>();
        
        for (String sample : samples) {
            // Skipped samples are left out of both lists, which keeps `remainingSamples` and
            // `sampleEmbedding` index-aligned.
            float[] embedding = encodeTokensViaSmoothedMax(PreProcessor.prepareSentenceForEncoding(sample));
            if (embedding != null) {
                sampleEmbedding.add(new NormedVector(embedding));
                remainingSamples.add(sample);
            }
        }

        if (sampleEmbedding.isEmpty()) {
            return new ColumnEncodingResult(Collections.emptyList(), Collections.emptyList());
        }

        List<NormedVector> centroids = new ArrayList<>();
        for (int c : CLUSTER_NO) {
            // The labels array follows the order of `sampleEmbedding`, which `removeNearBySamples`
            // relies on.
            KMeansResult result = KMeans.fit(c, sampleEmbedding);
            centroids.addAll(result.getCentroids());
            removeNearBySamples(remainingSamples, sampleEmbedding, result);
            // The loop stops when nothing is left to cluster, which also keeps `KMeans.fit` from
            // receiving an empty list, or when 10 or fewer samples remain.
            if (sampleEmbedding.isEmpty() || remainingSamples.size() <= MAX_OUTLIERS) {
                break;
            }
        }
        // Centroids with norm 0 are dropped from the returned vectors.
        List<float[]> nonTrivialCentroids = centroids.stream()
                .filter(c -> c.getNorm() != 0)
                .map(NormedVector::getVector)
                .collect(Collectors.toList());
        // At most 10 outliers are kept, in input order: 25 remaining samples give the first 10.
        return new ColumnEncodingResult(nonTrivialCentroids, remainingSamples.subList(0, Math.min(MAX_OUTLIERS, remainingSamples.size())));
    }

    /**
     * Walking from the last label to the first lets index-based removals from both lists keep the
     * earlier indices matched.
     */
    private void removeNearBySamples(List<String> remainingSamples, List<NormedVector> sampleEmbedding, KMeansResult result) {
        if (!remainingSamples.isEmpty()) {
            for (int s = result.getLables().length - 1; s >= 0; s--) {
                if (result.getLables()[s].getScore() > NEARBY_THRESHOLD) {
                    sampleEmbedding.remove(s);
                    remainingSamples.remove(s);
                }
            }
        }
    }
}
