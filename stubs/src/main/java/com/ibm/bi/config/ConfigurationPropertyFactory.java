// Stand-in for the host platform's configuration: values from system properties, defaulting to this machine.
package com.ibm.bi.config;

import java.io.File;
import java.util.function.Supplier;

/**
 * Configuration values, each read from the system property named by its key.
 */
public class ConfigurationPropertyFactory {

    private static final ConfigurationPropertyFactory INSTANCE = new ConfigurationPropertyFactory();

    public static ConfigurationPropertyFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Reads system property {@code key}; unset, {@code internalDispatcher} is {@code http://localhost:8080},
     * {@code temp} is the absolute {@code target/tmp}, and any other key is {@code defaultValue}.
     */
    public Supplier<String> getStringProperty(String key, String defaultValue) {
        return () -> System.getProperty(key, machineDefault(key, defaultValue));
    }

    private static String machineDefault(String key, String defaultValue) {
        switch (key) {
        case "internalDispatcher":
            return "http://localhost:8080";
        case "temp":
            return new File("target", "tmp").getAbsolutePath();
        default:
            return defaultValue;
        }
    }
}
