/*
 * Negative penalty weights for each kind of mismatch between a chart element and a feature, with
 * helpers that derive score bounds from those weights.
 */
package com.ibm.smarts.visualization.recommender.schema.charts;

public enum ChartElementFeatureMismatch {
    QUANTITY_MISMATCH(-1),
    NULLABLE_MISMATCH(-1),
    SIGN_MISMATCH(-1),
    CONCEPT_MISMATCH(-1),
    TYPE_MISMATCH(-5);

    int weight;

    ChartElementFeatureMismatch(int wieght) {
        this.weight = wieght;
    }

    public int getWeight() {
        return this.weight;
    }


    public static int getMaxMatchScore() {
        // Negates and sums every weight: 1+1+1+1+5 gives 9.
        return -QUANTITY_MISMATCH.weight - NULLABLE_MISMATCH.weight - SIGN_MISMATCH.weight - CONCEPT_MISMATCH.weight - TYPE_MISMATCH.weight;
    }

    public static int getTypeMatchMinScore() {
        // -(-5 + 1) gives 4.
        return -(TYPE_MISMATCH.weight +1);
    }
}
