/*
 * Holds an array of handler classes for the REST server, and merges several such configurations
 * into one.
 */
package com.ibm.smarts.core.rest.server.config;

import java.util.ArrayList;
import java.util.List;

public class RestServerStaticConfig {
    public final Class<?>[] handlerPackages;

    public RestServerStaticConfig() {
        // An empty array, not null, lets combine iterate this config safely.
        this(new Class<?>[0]);
    }

    public RestServerStaticConfig(Class<?>[] handlerPackages) {
        this.handlerPackages = handlerPackages;
    }

    /**
     * Concatenates the handler classes in argument order and keeps duplicates. A null config in
     * the arguments throws NullPointerException.
     */
    public static RestServerStaticConfig combine (RestServerStaticConfig...configs) {
        List<Class<?>> hps = new ArrayList<Class<?>>();

        for(RestServerStaticConfig c: configs) {
            for(Class<?> p: c.handlerPackages) {
                hps.add(p);
            }
        }
        Class<?>[] array = new Class<?>[hps.size()];
        hps.toArray(array);
        RestServerStaticConfig ret = new RestServerStaticConfig(array);
        return ret;
    }
}
