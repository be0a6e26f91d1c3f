/*
 * Marker interface binding OntologyManager to the OWL API's OWLOntology.
 */
package com.ibm.smarts.internal.ontology.api;

import org.semanticweb.owlapi.model.OWLOntology;

public interface ApplicationOWLOntologyManager extends OntologyManager<OWLOntology> {

}
