package com.ibm.smarts.internal.ontology.api;

import com.ibm.smarts.schema.ConceptInfo;

import java.util.Map;

import javax.annotation.Nonnull;

import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.reasoner.OWLReasoner;

/**
 * Ontology manager for OWL domain ontologies that also exposes a reasoner per ontology and default
 * concept mappings.
 */
public interface DomainOWLOntologyManager extends OntologyManager<OWLOntology> {

	/**
	 * Gets the instance of reasoner that correspond to the ontology.
	 * @param ontology the ontology
	 * @return reasoner
	 */
    @Nonnull
    OWLReasoner getReasoner(@Nonnull Ontology<OWLOntology> ontology);
    
    
    /**
     * Gets a map with the default concept for each column class.
     * The map is of the form <ContextRuleName, <ColumnCategory, ConceptInfo>>
     * @return the default concept mappings
     */
    @Nonnull
    public Map<String, Map<String, ConceptInfo>> getDomainDefaultConceptMappings();
}
