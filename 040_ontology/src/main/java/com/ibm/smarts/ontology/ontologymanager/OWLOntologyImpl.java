/*
 * Wraps a loaded OWL ontology and identifies it by its IRI string.
 */
package com.ibm.smarts.ontology.ontologymanager;

import com.ibm.smarts.internal.ontology.api.Ontology;

import org.semanticweb.owlapi.model.OWLOntology;

public class OWLOntologyImpl implements Ontology<OWLOntology> {
    OWLOntology ontology;

    OWLOntologyImpl(OWLOntology onto) {
        ontology = onto;
    }

    @Override
    public OWLOntology getValue() {
        return ontology;
    }

    @Override
    public String getOntologyID() {
        // Throws when the ontology has no IRI, because the optional is read without a check.
        return ontology.getOntologyID().getOntologyIRI().get().toString();
    }

}
