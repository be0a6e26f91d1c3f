package com.ibm.smarts.combinations.generator.api;

/**
 * Combination Generator type: 1.- Generic Generator (same use for all components)
 */
public enum GeneratorType {
    /**
     * This is the only type, and the factory switches treat every type the same way.
     */
    GENERIC_GENERATOR
}
