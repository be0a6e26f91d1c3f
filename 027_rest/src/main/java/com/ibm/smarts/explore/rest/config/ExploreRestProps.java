/*
 * Supplies the Explore default properties, a single key naming concepts to hide, which the context
 * listener merges into the service configuration.
 */
package com.ibm.smarts.explore.rest.config;

import java.util.Properties;

public class ExploreRestProps {

    public static final String KEY_HIDDEN_CONCEPTS = "smarts.explore.rest.hiddenConcepts";

    /**
     * A comma-separated value stored under KEY_HIDDEN_CONCEPTS.
     */
    private static final String DEFAULT_HIDDEN_CONCEPTS = "Entity,Identifier";

    public static Properties getDefaultConfig() {
        Properties defaultConfig = new Properties();
        defaultConfig.setProperty(KEY_HIDDEN_CONCEPTS, DEFAULT_HIDDEN_CONCEPTS);
        return defaultConfig;
    }

}
