/*
 * Clusters vectors by cosine similarity with k-means. The first k inputs seed the centroids. Each
 * round assigns every vector to its most similar centroid, rebuilds each centroid as the mean of
 * its members, and drops empty clusters. Rounds stop after 100 or once every surviving centroid
 * has cosine above 0.99 with its predecessor at the same index. A final labelling pass makes the
 * returned labels index into the returned centroids.
 */
package com.ibm.smarts.similarity.classifier.common.core;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KMeans {
    private KMeans() { }

    public static KMeansResult fit(int numberOfClusters,
                                   List<NormedVector> tokenEmbeddings) {
        long s = System.currentTimeMillis();

        Logger LOGGER = LoggerFactory.getLogger(KMeans.class);
        if (numberOfClusters < 1) {
            LOGGER.error("Number of clusters should be at least 1.");
            throw new IllegalArgumentException("Number of clusters is less than 1.");
        }
        if (tokenEmbeddings == null || tokenEmbeddings.isEmpty()) {
            LOGGER.error("No tokens are found.");
            throw new IllegalArgumentException("No tokens are found.");
        }

        int n = tokenEmbeddings.size();  // number of tokens
        // The cluster count is capped by the number of vectors: asking for 7 clusters with 4
        // vectors gives 4.
        int k = Math.min(numberOfClusters, n);
        // All vectors are taken to have the first one's length; `NormedVector.add` throws on a
        // mismatch.
        int ndims = tokenEmbeddings.get(0).getVector().length;

        int maxNumIter = 100;               // hard limit on number of iterations
        double threshold = 0.99;                // similarity threshold for convergence

        ClusterLabel[] clusterLabels = new ClusterLabel[n];

        // compute initial centroids
        List<NormedVector> centroids = initialize(tokenEmbeddings, k);

        // Main Loop
        int round = 0; // iteration counter
        // Rounds alternate between labelling against the current centroids and rebuilding the
        // centroids from those labels.
        List<NormedVector> newCentroids;
        while (true) {
            for (int i = 0; i < n; i++) {
                clusterLabels[i] = labelToken(tokenEmbeddings.get(i), centroids);
            }

            newCentroids = updateCentroids(tokenEmbeddings, clusterLabels, k, ndims);
            // `k` shrinks when a cluster lost all its members, so later rounds build fewer
            // centroids.
            k = newCentroids.size();

            round++;
            // `converged` walks only the new list, which is never longer than the old one. After a
            // drop, it compares old and new centroids that share an index.
            if (round >= maxNumIter ||
                    converged(centroids, newCentroids, threshold)) {
                break;
            }
            centroids = newCentroids;
        }

        // Relabelling is needed because a dropped cluster shifts later indices, which leaves the
        // last round's labels pointing at old positions.
        centroids = newCentroids;
        for (int i = 0; i < n; i++) {
            clusterLabels[i] = labelToken(tokenEmbeddings.get(i), centroids);
        }

        LOGGER.debug("Compute k-means clustering took {}ms. Number of iteration for convergence is {}", System.currentTimeMillis() - s, round);


        return new KMeansResult(centroids, clusterLabels);
    }

    /**
     * Sums each cluster's members and divides by the member count. Clusters with no members are
     * removed, and the returned list's size is the new k.
     */
    private static List<NormedVector> updateCentroids(List<NormedVector> tokens,
                                            ClusterLabel[] clusterLabels,
                                            int k,
                                            int ndims) {
        List<NormedVector> newc = new ArrayList<>();
        for (int i = 0; i < k; i++) {
            // Fresh zero arrays receive the sums, because `add` writes in place and must not
            // change the input vectors.
            newc.add(new NormedVector(new float[ndims], 0.0));
        }

        int[] counts = new int[k];

        for (int i = 0; i < tokens.size(); i++) {
            int cn = clusterLabels[i].getLabel();
            newc.get(cn).add(tokens.get(i));
            counts[cn]++;
        }

        // Removal walks from the highest index down so that indices not yet visited stay valid.
        // For example, counts [2, 0, 1] remove cluster 1, and old cluster 2 becomes index 1.
        for (int c = k - 1; c >= 0; c--) {
            if (counts[c] > 0) {
                newc.get(c).multiply(1.0f/counts[c]);
            } else {
                newc.remove(c);
                k--;
            }
        }

        return newc;
    }

    /**
     * Starting from `-Double.MAX_VALUE` lets any finite score win. The strict comparison gives a
     * tie to the lower centroid index.
     */
    private static ClusterLabel labelToken(NormedVector token, List<NormedVector> centroids) {
        double maxSimilarity = -Double.MAX_VALUE;
        int idx = 0;
        for (int i = 0; i < centroids.size(); i++) {
            double score = WordEmbeddingUtility.cosine(token, centroids.get(i));
            if (maxSimilarity < score) {
                maxSimilarity = score;
                idx = i;
            }
        }
        return new ClusterLabel(idx, maxSimilarity);
    }

    /**
     * Convergence uses the lowest cosine over the index-matched centroid pairs, so every centroid
     * must exceed the threshold.
     */
    private static boolean converged(List<NormedVector> centroids,
                                     List<NormedVector> newCentroids,
                                     double threshold) {
        double minSimilarity = Double.MAX_VALUE;
        for (int i = 0; i < newCentroids.size(); i++) {
            double similarity = WordEmbeddingUtility.cosine(centroids.get(i), newCentroids.get(i));
            if (similarity < minSimilarity) {
                minSimilarity = similarity;
            }
        }
        return minSimilarity > threshold;
    }

    private static List<NormedVector> initialize(List<NormedVector> embeddingsList, int numClusters) {
        // `subList` is a view of the input, so the seed centroids share arrays with the first k
        // vectors. They are only read, and new centroids are built in fresh arrays.
        return embeddingsList.subList(0, numClusters);
    }
}
