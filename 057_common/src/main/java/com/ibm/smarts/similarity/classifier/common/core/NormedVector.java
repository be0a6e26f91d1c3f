/*
 * Pairs a float array with a cached norm, where a negative value marks the cache as stale and
 * `getNorm` recomputes it on demand. `add` and `multiply` change the array in place and return
 * this, so any other holder of the array sees the change. Constructors can compute the norm
 * eagerly, defer it, or take it as given.
 */
package com.ibm.smarts.similarity.classifier.common.core;

import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NormedVector {
    private static final Logger LOGGER = LoggerFactory.getLogger(NormedVector.class);
    private float[] vector;
    private double norm;

    public NormedVector(float[] vector) {
        this.vector = vector;
        this.norm = VectorUtility.norm(vector);
    }

    public NormedVector(float[] vector, boolean computeNorm) {
        this.vector = vector;
        if (computeNorm) {
            this.norm = computeNorm();
        } else {
            // A negative norm marks the cache as stale, so the first `getNorm` call computes it.
            this.norm = -1.0;  //lazy compute is done inside getNorm()
        }
    }

    /**
     * The norm is stored as given without a check; callers pass 0.0 for the zero arrays they
     * build.
     */
    public NormedVector(float[] vector, double norm) {
        this.vector = vector;
        this.norm = norm;
    }

    public float[] getVector() {
        return vector;
    }

    public double getNorm() {
        if (norm < 0) {
            norm = computeNorm();
        }

        return norm;
    }

    /**
     * Both vectors must have the same length, otherwise an `IllegalArgumentException` is thrown.
     */
    public NormedVector add(NormedVector v) {
        if (vector.length != v.getVector().length) {
            LOGGER.error("Vector lengths not same while performing sum.");
            throw new IllegalArgumentException("Vector lengths not same while performing sum.");
        }

        IntStream.range(0, vector.length)  // in-place
                 .forEach(i -> vector[i] = vector[i] + v.getVector()[i]);

        norm = -1.0; // so that it gets recomputed lazily in getNorm()

        return this;
    }

    public NormedVector multiply(float a) {
        IntStream.range(0, vector.length) // in-place
                .forEach(i -> vector[i] = a * vector[i]);

        norm = -1.0; // so that it gets recomputed lazily in getNorm()

        return this;
    }

    private double computeNorm() { return VectorUtility.norm(vector); }
}
