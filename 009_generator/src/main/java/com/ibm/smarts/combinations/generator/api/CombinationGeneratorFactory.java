package com.ibm.smarts.combinations.generator.api;

import com.ibm.smarts.combinations.generator.internal.CombinationGenerator;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Works as a Factory to create a given ICombinationGenerator depending on a given GeneratorType.
 */
public class CombinationGeneratorFactory {

    /**
     * Private constructor forces usage of the static factory methods.
     */
    private CombinationGeneratorFactory() {
    }

    /**
     * Creates the default (Generic) Combination Generator.
     *
     * @param jsonSherlock sherlock json path.
     * @return the default ICombinationGenerator.
     * @throws FileNotFoundException raised when the json path is incorrect.
     */
    public static ICombinationGenerator createCombinationGenerator(String jsonSherlock, int combinatorThreadPoolSize) throws FileNotFoundException {
        // The path is handed to the generator constructor, which is where FileNotFoundException is
        // raised for a bad path.
        return new CombinationGenerator(jsonSherlock, combinatorThreadPoolSize);
    }
    /**
     * Creates the default (Generic) Combination Generator.
     *
     * @return the default ICombinationGenerator.
     */
    public static ICombinationGenerator createCombinationGenerator(int combinatorThreadPoolSize) {
        // This overload takes no Sherlock source, so no json path or stream is read here.
        return new CombinationGenerator(combinatorThreadPoolSize);
    }

    /**
     * Creates a specific Combination Generator type by using the proper factory for the given type.
     *
     * @param type       Generator type.
     * @param jsonSherlock sherlock json path.
     * @return the default ICombinationGenerator.
     * @throws FileNotFoundException raised when the json path is incorrect.
     */
    public static ICombinationGenerator createCombinationGenerator(GeneratorType type, String jsonSherlock, int combinatorThreadPoolSize) throws FileNotFoundException {
        // Every GeneratorType value, including GENERIC_GENERATOR, falls through to the same
        // generic generator, so the type does not change the result. A null type throws
        // NullPointerException from the switch.
        switch (type) {
            default:
                return new CombinationGenerator(jsonSherlock, combinatorThreadPoolSize);
        }
    }
    /**
     * Creates the default (Generic) Combination Generator.
     *
     * @param sherlockStream sherlock stream.
     * @return the default ICombinationGenerator.
     */
    public static ICombinationGenerator createCombinationGenerator(InputStream sherlockStream, int combinatorThreadPoolSize) {
        // The stream overload declares no FileNotFoundException, since no path has to be resolved.
        return new CombinationGenerator(sherlockStream, combinatorThreadPoolSize);
    }

    /**
     * Creates a specific Combination Generator type by using the proper factory for the given type.
     *
     * @param type       Generator type.
     * @param sherlockStream sherlock stream.
     * @return the default ICombinationGenerator.
     */
    public static ICombinationGenerator createCombinationGenerator(GeneratorType type, InputStream sherlockStream, int combinatorThreadPoolSize) {
        // As with the path overload, every type yields the same generic generator, and a null type
        // throws NullPointerException before the stream is used.
        switch (type) {
            default:
                return new CombinationGenerator(sherlockStream, combinatorThreadPoolSize);
        }
    }

}
