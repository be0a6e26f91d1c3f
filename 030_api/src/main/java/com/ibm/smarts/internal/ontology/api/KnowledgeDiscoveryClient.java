package com.ibm.smarts.internal.ontology.api;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.SmartsModule;

/**
 * The Ontology API implementation, the users want to get Ontology Language need
 * to get the ontology client by
 * {@code KnowledgeDiscoveryClientFactory.getInstance().getOntologyClient()}
 */
public class KnowledgeDiscoveryClient {
    /**
     * Stays null until setConceptClassifier is called; the factory always sets it in
     * getOntologyClient.
     */
    private ConceptClassifier<SmartsModule, SmartsModule> classifier;

    public void setConceptClassifier(ConceptClassifier<SmartsModule, SmartsModule> classifier) {
        this.classifier = classifier;
    }
    
    /**
     * Delegates to the classifier, so calling this before a classifier is set throws a
     * NullPointerException.
     */
    public SmartsModule classify(RequestContext requestContext, SmartsModule smartsModule) {
    	return classifier.classify(requestContext, smartsModule);
    }
}
