/*
 * Application ontology manager that loads the ontologies named in a fixed classpath properties
 * file; tenant operations do nothing and no extra setup runs for each ontology.
 */
package com.ibm.smarts.ontology.ontologymanager;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.internal.ontology.api.ApplicationOWLOntologyManager;
import com.ibm.smarts.internal.ontology.api.Ontology;

import java.util.Properties;

import org.semanticweb.owlapi.model.OWLOntology;

public class ApplicationOWLOntologyManagerImpl extends AbstractOWLOntologyManagerImpl implements ApplicationOWLOntologyManager {

    private static final String DEFAULT_RESOURCE = "/ontologies/application.properties";

    protected ApplicationOWLOntologyManagerImpl(Properties config) {
        super(config);
    }

    @Override
    String getResourceLoc(Properties prop) {
        return DEFAULT_RESOURCE;
    }

    @Override
    public void distroy() {
    }

    @Override
    public void addOntology(String tenant, Ontology<?> ontology) {
    }

    @Override
    public void updateOntology(String tenant, String ontologyID, Ontology<?> ontology) {

    }

    @Override
    public void removeOntology(String tenant, String ontologyID) {

    }

    @Override
    public boolean validateOntology(Ontology<?> ontology) {
        return false;
    }

    @Override
    protected void additionalInit(OWLOntology ontology, RequestContext requestContext) throws Exception {

    }

}
