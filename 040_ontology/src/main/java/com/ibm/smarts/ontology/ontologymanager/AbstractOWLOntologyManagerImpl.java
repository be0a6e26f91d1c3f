/*
 * Base for the OWL ontology managers. It loads every ontology listed in a properties file, wraps
 * each one, caches it by its IRI string and passes it to the subclass hook additionalInit. One OWL
 * API manager is held in a static field shared by all instances of every subclass; whichever
 * constructor runs first creates it, and distroy clears it. Subclasses supply the properties
 * location and the extra setup for each ontology.
 */
package com.ibm.smarts.ontology.ontologymanager;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.ClueManager;
import com.ibm.smarts.internal.ontology.api.Ontology;
import com.ibm.smarts.internal.ontology.api.OntologyManager;
import com.ibm.smarts.ontology.exceptions.InitializationException;
import com.ibm.smarts.ontology.util.KnowledgeDiscoveryHelper;
import com.ibm.smarts.ontology.util.LRUCache;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

import javax.annotation.Nonnull;

import org.apache.commons.validator.routines.UrlValidator;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractOWLOntologyManagerImpl implements OntologyManager<OWLOntology> {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractOWLOntologyManagerImpl.class);
    //shared by all instances
    protected static OWLOntologyManager owlOntologyManager = null;
    /**
     * Cache of loaded ontologies keyed by ontology IRI string, built with capacity 10.
     */
    protected final LRUCache<String, Ontology<OWLOntology>> ontologyRepo = new LRUCache<>(10);
    protected final ClueManager<OWLOntology> clueManager;
    protected final Properties config;
    protected boolean isInitialized = false;

    protected AbstractOWLOntologyManagerImpl(Properties config) {
        this(config, null);
    }

    protected AbstractOWLOntologyManagerImpl(Properties initConfig, ClueManager<OWLOntology> clueMgr) {
        this.clueManager = clueMgr;
        this.config = initConfig;
        // Only the first constructor creates the shared manager; later instances reuse it, so
        // ontologies loaded by one subclass live in the same manager as the others' ontologies.
        if (owlOntologyManager == null) {
            owlOntologyManager = OWLManager.createOWLOntologyManager();
        }
    }

    abstract String getResourceLoc(Properties props);

    @Override
    public void distroy() {
        if (owlOntologyManager != null) {
            owlOntologyManager.getOntologyStorers().clear();
        }
        owlOntologyManager = null;
        ontologyRepo.dispose();
        isInitialized = false;
        LOGGER.info("destroyed AbstractOWLOntologyManagerImpl");
    }

    @Override
    public void initialize(RequestContext reqCtx) {
        try {
            Properties props = KnowledgeDiscoveryHelper.loadProperties(getResourceLoc(config));
            // Only the values are used: each one is the location of one ontology, and the keys
            // serve only to list them.
            props.forEach((key, path) -> {
                try {
                    UrlValidator urlValidator = new UrlValidator();
                    OWLOntology ontology;
                    // A value that validates as a URL is fetched by IRI; anything else is read as
                    // a classpath document.
                    if (urlValidator.isValid((String) path)) {
                        ontology = getOWLOntologyManager().loadOntology(IRI.create((String) path));
                    } else {
                        ontology = getOWLOntologyManager().loadOntologyFromOntologyDocument(KnowledgeDiscoveryHelper.loadFromClasspath((String) path));
                    }
                    Ontology<OWLOntology> onto = new OWLOntologyImpl(ontology);
                    ontologyRepo.put(onto.getOntologyID(), onto);
                    // Runs after the ontology is cached, once per entry.
                    additionalInit(ontology, reqCtx);
                } catch (Exception ex1) {
                    LOGGER.error(ex1.getLocalizedMessage(), ex1);
                    // A failure on any entry escapes forEach, so the remaining entries are not
                    // loaded and isInitialized stays false.
                    throw new InitializationException(ex1);
                }
            });
            isInitialized = true;
        } catch (IOException ex) {
            LOGGER.error(ex.getLocalizedMessage(), ex);
            throw new InitializationException(ex);
        }
    }

    protected abstract void additionalInit(OWLOntology ontology, RequestContext requestContext) throws Exception;

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    public OWLOntologyManager getOWLOntologyManager() {
        return owlOntologyManager;
    }

    @Override
    public List<Ontology<OWLOntology>> getOntologies() {
        return ontologyRepo.getAll();
    }

    @Override
    public List<Ontology<OWLOntology>> getOntologies(String tenant) {
        return null;
    }

    @Override
    public Ontology<OWLOntology> getOntology(@Nonnull String ontologyID) {
        return ontologyRepo.get(ontologyID);
    }

    public OWLDataFactory getOWLDataFactory() {
        return getOWLOntologyManager().getOWLDataFactory();
    }

}
