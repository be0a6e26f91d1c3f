/*
 * Creates the action, application and domain ontology managers from one configuration and drives
 * their lifecycle together. initialize runs application, then domain, then action, skipping any
 * manager already initialized. destroy tears them down and drops each reference so later calls
 * skip them.
 */
package com.ibm.smarts.ontology.ontologymanager;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.ActionOWLOntologyManager;
import com.ibm.smarts.internal.ontology.api.ApplicationOWLOntologyManager;
import com.ibm.smarts.internal.ontology.api.ClueManager;
import com.ibm.smarts.internal.ontology.api.DomainOWLOntologyManager;

import java.util.Properties;

import org.semanticweb.owlapi.model.OWLOntology;

public class OntologyResourceManager {

    private ActionOWLOntologyManager actionOWLOntologyManager;
    private ApplicationOWLOntologyManager applicationOWLOntologyManager;
    private DomainOWLOntologyManager domainOWLOntologyManager;
    private final Properties config;

    public OntologyResourceManager(final Properties prop, ClueManager<OWLOntology> clueManager) {
        applicationOWLOntologyManager = new ApplicationOWLOntologyManagerImpl(prop);
        // Only the domain manager receives the clue manager; the other two run no clue updates.
        domainOWLOntologyManager = new DomainOWLOntologyManagerImpl(prop, clueManager);
        actionOWLOntologyManager = new ActionOWLOntologyManagerImpl(prop);
        config = prop;
    }

    public void destroy() {
        if (domainOWLOntologyManager != null) {
            // Domain goes first; its distroy also clears the OWL manager shared by all three,
            // while the other two override distroy to do nothing.
            domainOWLOntologyManager.distroy();
            domainOWLOntologyManager = null;
        }

        if (applicationOWLOntologyManager != null) {
            applicationOWLOntologyManager.distroy();
            applicationOWLOntologyManager = null;
        }
        if (actionOWLOntologyManager != null) {
            actionOWLOntologyManager.distroy();
            actionOWLOntologyManager = null;
        }
    }

    public void initialize(RequestContext rc) {
        // The null checks let initialize be called after destroy without error; it then does
        // nothing.
        if (applicationOWLOntologyManager != null && !applicationOWLOntologyManager.isInitialized()) {
            applicationOWLOntologyManager.initialize(rc);
        }
        if (domainOWLOntologyManager != null && !domainOWLOntologyManager.isInitialized()) {
            domainOWLOntologyManager.initialize(rc);
        }
        if (actionOWLOntologyManager != null && !actionOWLOntologyManager.isInitialized()) {
            actionOWLOntologyManager.initialize(rc);
        }
    }

    ActionOWLOntologyManager getActionOntologyManager() {
        return actionOWLOntologyManager;
    }

    public ApplicationOWLOntologyManager getApplicationOntologyManager() {
        return applicationOWLOntologyManager;
    }

    public DomainOWLOntologyManager getDomainOntologyManager() {
        return domainOWLOntologyManager;
    }

    /**
     * Returns the same Properties object that was given to the constructor and to all three
     * managers.
     */
    public Properties getKnowledgeDiscoveryConfig() {
        return this.config;
    }

}
