package com.ibm.smarts.similarity.classifier.common.core;

public class WordEmbeddingUtility {
    private WordEmbeddingUtility() {
    }

    /**
     * Compute the cosine similarity of two vectors x and y.
     * cosine(x, y) = cos(O) = dot(x, y) / (norm(x) * norm(y))
     *
     * @param x first vector
     * @param y second vector
     * @return the cosine similarity of the two given vectors.
     */
    public static double cosine(float[] x, float[] y) {
        double xNorm = VectorUtility.norm(x);
        double yNorm = VectorUtility.norm(y);
        // A zero-length vector has no direction, so the similarity is defined as 0 rather than
        // dividing by zero.
        if (xNorm == 0 || yNorm == 0) return 0;
        return VectorUtility.dot(x, y) / (xNorm * yNorm);
    }


    /**
     * Uses the norms stored in the NormedVector instead of recomputing them, so those norms must
     * match their vectors.
     */
    public static double cosine(NormedVector x, NormedVector y) {
        double xNorm = x.getNorm();
        double yNorm = y.getNorm();
        if (xNorm == 0 || yNorm == 0) return 0;
        return VectorUtility.dot(x.getVector(), y.getVector()) / (xNorm * yNorm);
    }
}
