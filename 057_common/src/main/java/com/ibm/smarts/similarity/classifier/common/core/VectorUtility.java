package com.ibm.smarts.similarity.classifier.common.core;

import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VectorUtility {
    private static final Logger LOGGER = LoggerFactory.getLogger(VectorUtility.class);

    private VectorUtility() {
    }

    /**
     * Element-wise add two vectors. The two vectors should have the same length.
     *
     * @param y first vector
     * @param z second vector
     * @return new vector from element-wise addition of two vectors
     */
    public static float[] add(float[] y, float[] z) {
        if (y.length != z.length) {
            LOGGER.error("Vector lengths not same while performing sum.");
            throw new IllegalArgumentException("Vector lengths not same while performing sum.");
        }
        float[] x = new float[y.length];
        // Every element is written, so the result never aliases either input.
        IntStream.range(0, y.length).forEach(i -> x[i] = y[i] + z[i]);
        return x;
    }

    /**
     * Compute the element-wise average of the given vectors.
     *
     * @param vectors list of vectors
     * @return element-wise average of the vectors
     */
    public static float[] avg(List<float[]> vectors) {

        if (vectors == null || vectors.isEmpty()) {
            LOGGER.debug("Cannot compute the average of an empty/null list, returning an empty array.");
            return new float[0];
        }

        // A single vector is returned as the same array, not a copy, so changes to the result
        // reach the caller's list.
        if (vectors.size() == 1) {
            return vectors.get(0);
        }

        // Each vector is scaled by 1/n before summing, e.g. [2,4] and [4,8] give
        // [1,2]+[2,4]=[3,6]. Any vector whose length differs from the first makes add throw.
        int len = vectors.get(0).length;
        return vectors.stream()
                .map(v -> multiply(v, 1.0f / vectors.size()))
                .reduce(new float[len], VectorUtility::add);
    }

    /**
     * Element-wise maxs two vectors. The two vectors should have the same length.
     *
     * @param y first vector
     * @param z second vector
     * @return new vector from element-wise max of two vectors
     */
    public static float[] max(float[] y, float[] z) {
        if (y.length != z.length) {
            LOGGER.error("Vector lengths not same while performing max.");
            throw new IllegalArgumentException("Vector lengths not same while performing max.");
        }
        float[] x = new float[y.length];
        IntStream.range(0, y.length).forEach(i -> x[i] = Math.max(y[i], z[i]));
        return x;
    }

    /**
     * Compute the element-wise maximum of all the given vector.
     *
     * @param vectors list of vectors
     * @return element-wise maximum of the vectors
     */
    public static float[] max(List<float[]> vectors) {

        if (vectors == null || vectors.isEmpty()) {
            LOGGER.debug("Cannot compute the element-wise of an empty/null list, returning an empty array.");
            return new float[0];
        }

        // As with avg, the lone vector is returned uncopied.
        if (vectors.size() == 1) {
            return vectors.get(0);
        }
        // The list is non-empty here, so the optional is always present; the empty fallback is
        // never reached.
        Optional<float[]> max = vectors.stream().reduce(VectorUtility::max);
        return max.isPresent() ? max.get() : new float[0];
    }

    /**
     * Element-wise subtraction of two vectors. The two vectors should have the same length.
     *
     * @param y first vector
     * @param z second vector
     * @return new vector from element-wise subtraction y-z.
     */
    public static float[] subtract(float[] y, float[] z) {
        if (y.length != z.length) {
            LOGGER.error("Vector lengths not same while performing subtraction.");
            throw new IllegalArgumentException("Vector lengths not same while performing subtraction.");
        }
        float[] x = new float[y.length];
        IntStream.range(0, y.length).forEach(i -> x[i] = y[i] - z[i]);
        return x;
    }

    /**
     * Calculate the dot product of two vectors.
     * The two vectors should have the same length.
     *
     * @param y first vector
     * @param z second vector
     * @return dot product of two vectors
     */
    public static double dot(float[] y, float[] z) {
        if (y.length != z.length) {
            LOGGER.error("Vector lengths not same while performing dot product.");
            throw new IllegalArgumentException("Vector lengths not same while performing dot product.");
        }
        // Products are float but are accumulated in a double.
        double sum = 0.0;
        for (int i = 0; i < y.length; i++) {
            sum = sum + y[i] * z[i];
        }
        return sum;
    }

    /**
     * Multiply a vector by a scalar.
     *
     * @param y a vector
     * @param a scalar
     * @return multiplication of y by a, i.e. a*y
     */
    public static float[] multiply(float[] y, float a) {
        float[] x = new float[y.length];
        IntStream.range(0, y.length).forEach(i -> x[i] = a * y[i]);
        return x;
    }

    /**
     * Compute convex combination of two vectors:
     * x= alpha * vector1 + (1-alpha) * vector2
     *
     * @param vector1 first vector of the convex combination
     * @param vector2 second vector of the convex combination
     * @param alpha   scalar
     * @return new vector representing the convex combination of the two input vectors
     */
    public static float[] convex(float[] vector1, float[] vector2, float alpha) {
        if (vector1.length != vector2.length) {
            LOGGER.error("Vector lengths must be equal when computing a convex combination.");
            throw new IllegalArgumentException("Vector lengths must be equal when computing a convex combination.");
        }

        // Alpha must lie in [0,1]; at 0 the result is vector2 scaled by 1, at 1 it is vector1.
        if (alpha > 1 || alpha < 0) {
            LOGGER.error("To compute a convex combination, the scalar should be selected from the interval [0,1]");
            throw new IllegalArgumentException("To compute a convex combination, the scalar should be selected from the interval [0,1]");
        }

        // For example, alpha 0.25 with [4,0] and [0,4] gives [1,3].
        return add(multiply(vector1, alpha), multiply(vector2, (1 - alpha)));
    }

    /**
     * Compute the l2 norm of the vector.
     *
     * @param vector vector whose norm we would like to compute.
     * @return l2 norm of the vector
     */
    public static double norm(float[] vector) {
        // Only null is checked; an empty vector has norm 0.
        if (null == vector) {
            LOGGER.error("Cannot compute the norm of a null vector.");
            throw new IllegalArgumentException("Cannot compute the norm of a null vector.");
        }
        return Math.sqrt(dot(vector, vector));
    }
}
