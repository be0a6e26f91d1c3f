package com.ibm.smarts.internal.ontology.api;

import com.ibm.smarts.core.mq.MessageQueueingSystem;
import com.ibm.smarts.internal.ontology.api.function.OntologySmartsModuleTasks;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory to create an OntologyClient instance.
 */
public class KnowledgeDiscoveryClientFactory {
	 // for logging
    private static final Logger LOGGER = LoggerFactory.getLogger(KnowledgeDiscoveryClientFactory.class);
    // singleton factoty instance
    private static KnowledgeDiscoveryClientFactory instance = null;
    // initialization status of factory
    private static boolean isInitialized = false;
    
    /**
     * Shared by every client this factory creates.
     */
    private final ConceptClassifier<SmartsModule, SmartsModule> classifier;
    
    
    private KnowledgeDiscoveryClientFactory(ConceptClassifier<SmartsModule,SmartsModule> classifier) {
    	this.classifier = classifier;
    }

    /**
     * Get an instance of OntologyClientFactory
     * 
     * @return the instance of OntologyClientFactory
     */
    public static KnowledgeDiscoveryClientFactory getInstance() {
    	// Callers must run initialize first; this never creates the instance lazily.
    	if (null == instance) {
            throw new IllegalStateException("OntologyClientFactory was not initialized.");
        }
        
        return instance;
    }

    /**
     * Initialize the OntologyClientFactory
     *
     * @param storeProvider the store provider.
     * @param messageSystem the message system.
     * @param classifier the concept classifier.
     */
    public static void initialize(IStoreProvider storeProvider, MessageQueueingSystem messageSystem,
                                  ConceptClassifier<SmartsModule, SmartsModule> classifier) {
        // A second initialize call fails fast here rather than silently keeping the first
        // classifier.
        if (instance != null) {
            throw new IllegalStateException("OntologyClientFactory was already initialized.");
        }
        
        // re-check under the class lock so only one instance is created
        synchronized (KnowledgeDiscoveryClientFactory.class) {
			// Two threads can both pass the unsynchronized check above, so the loser finds the
			// instance set here and returns without error or task registration.
			if (instance == null) {
				instance = new KnowledgeDiscoveryClientFactory(classifier);
				isInitialized = true;
				LOGGER.info("OntologyClientFactory initialized");
				// Task registration runs only once, on the call that actually created the
				// instance.
				new OntologySmartsModuleTasks(storeProvider, messageSystem).configure();
			}
		}
    }

    /**
     * Terminate the OntologyClientFactory
     */
    public static void terminate() {
        // Calling terminate when never initialized, or twice, is a no-op.
        if (instance == null) {
            return;
        }
        
        // re-check under the class lock so the instance is destroyed only once
        synchronized (KnowledgeDiscoveryClientFactory.class) {
			if (instance != null) {
				// Cleanup runs before the reference is cleared, so getInstance still succeeds
				// until then.
				instance.destory();
				instance = null;
				isInitialized = false;
			}
		}
    }
    
    /**
     * Read without the class lock, so another thread may briefly see a stale value.
     */
    public static boolean isInitialized() {
    	return isInitialized;
    }
    


    /**
     * Create an ontology client
     * 
     * @return a new client using this factory's classifier
     */
    public KnowledgeDiscoveryClient getOntologyClient() {
        // Returns a new client on every call; clients share only the classifier.
        KnowledgeDiscoveryClient onto = new KnowledgeDiscoveryClient();
        onto.setConceptClassifier(this.classifier);
        return onto;
    }
    

 

    // Destroy the OntologyClientFactory
    void destory() {
        LOGGER.info("OntologyClientFactory destroyed");
    }
}
