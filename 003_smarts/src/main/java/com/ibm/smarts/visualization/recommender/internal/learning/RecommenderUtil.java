/*
 * Static vector helpers for comparing context vectors: two similarity measures, unit-length
 * normalization and scaling, each building a new result without changing its inputs.
 */
package com.ibm.smarts.visualization.recommender.internal.learning;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class RecommenderUtil {

    public static final double DEFAULT_MIN_CONTEXT_SIMILARITY = 0.89d;

    private RecommenderUtil() {
    }

    /**
     * Returns 0 when lengths differ; otherwise divides the dot product by the two squared
     * magnitudes minus the dot product, so [1,0] and [1,1] give 1/(1+2-1) = 0.5 and identical
     * vectors give 1.
     */
    public static double cosineSimilarity(List<Double> v1, List<Double> v2) {
        if (v1.size() != v2.size()) {
            return 0;
        }

        double dotProduct
                = IntStream.range(0, v1.size())
                        .mapToDouble(i -> v1.get(i) * v2.get(i))
                        .reduce(0d, Double::sum);

        Function<Stream<Double>, Double> magnitude
                = v -> v.map(f -> f * f).reduce(0d, Double::sum);

        return dotProduct / (magnitude.apply(v1.stream()) + magnitude.apply(v2.stream()) - dotProduct);
    }

    public static double euclideanDistanceSimilarity(List<Double> v1, List<Double> v2) {

        // Maps Euclidean distance d to 1/(1+d): [0,0] and [3,4] give 1/6. Only v1.size() entries
        // are read, so v2 must be at least that long.
        return 1 / (1 + Math.sqrt(IntStream.range(0, v1.size())
                .mapToDouble(i -> (v2.get(i) - v1.get(i)) * (v2.get(i) - v1.get(i)))
                .reduce(0d, Double::sum)));
    }

    public static List<Double> normalizeVector(List<Double> in) {
        double norm = Math.sqrt(in.stream().map(x -> x * x).reduce(0d, Double::sum));
        return in.stream().map(x -> x / norm).collect(Collectors.toList());
    }

    public static List<Double> scaleVector(List<Double> vector, double scale) {
        return vector.stream().map(f -> f * scale).collect(Collectors.toList());
    }
}
