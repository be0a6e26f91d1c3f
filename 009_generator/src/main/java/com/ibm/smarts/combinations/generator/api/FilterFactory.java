package com.ibm.smarts.combinations.generator.api;

import com.ibm.smarts.combinations.generator.internal.BasicFilter;

/**
 * Factory that hides the concrete IFilter implementation behind the api package.
 */
public class FilterFactory {

    /**
     * Private constructor forces usage of the static factory method.
     */
    private FilterFactory() {

    }

    /**
     * Each call returns a new filter holding the BasicFilter defaults.
     */
    public static IFilter createFilter() {
        return new BasicFilter();
    }
}
