/*
 * Holds the process-wide KnowledgeDiscoveryService. initializeKDS must run once before
 * getInstance, which throws IllegalStateException until then. terminateKDS shuts the service down
 * and clears it so it can be initialized again.
 */
package com.ibm.smarts.ontology.service;

import com.ibm.smarts.core.util.ConfigUtil;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.config.KnowledgeDiscoveryProps;
import com.ibm.smarts.nlp.api.SmartNLP;
import com.ibm.smarts.ontology.util.KnowledgeDiscoveryHelper;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.Properties;

public final class KDSFactory {

    private static KnowledgeDiscoveryService instance;
    
    /**
     * Volatile so that isKDSInitialized can read it without taking the class lock.
     */
    private static volatile boolean isInitialized = false;

    public static synchronized KnowledgeDiscoveryService getInstance() {
        if ( null == instance) {
            throw new IllegalStateException("KnowledgeDiscoveryService was not initialized.");
        }
        return instance;
    }

    public static synchronized void initializeKDS(final Properties config, final SmartNLP nlp,
            final IStoreProvider storeProvider, final RequestContext rc) {
        // All four arguments are required, and a null is rejected before the existing instance is
        // checked.
        if (KnowledgeDiscoveryHelper.isAnyObjectNull(config, nlp, storeProvider, rc)) {
            throw new IllegalArgumentException(
                    "Unable to initialize KDS due to invalid input parameters!");
        }

        if (instance != null) {
            throw new IllegalStateException("KnowledgeDiscoveryService was already initialized.");
        }
        final Properties props = 
                ConfigUtil.updateProps(KnowledgeDiscoveryProps.getDefaultConfig(), config);
        final KnowledgeDiscoveryService service =
                new KnowledgeDiscoveryService(props, nlp, storeProvider);
        service.initialize(rc);
        instance = service;
        // The instance and the flag are set only after initialize succeeds, so a failed initialize
        // leaves both unset.
        isInitialized = true;
    }

    public static void terminateKDS(final RequestContext rc) {
        if (instance != null) {
            // Shutdown runs before the reference is cleared; a call when nothing is initialized
            // does nothing.
            instance.shutDown(rc);
            instance = null;
            isInitialized = false;
        }
    }
    
    public static boolean isKDSInitialized() {
        return isInitialized;
    }
}
