/*
 * Supplies a vector for a token the main word embedding lacks.
 */
package com.ibm.smarts.similarity.classifier.common.core;

public interface IOovEncoder {
    public float[] encode(String token);
}
