package com.ibm.smarts.internal.ontology.api;

import com.ibm.smarts.core.util.RequestContext;

import java.util.List;

/**
 * An ontology manager handles OWL ontology operations: add, remove, update.
 * 
 *
 * @param <T> the underlying ontology type
 */
public interface OntologyManager<T> {

	/* ontology instance operations */

	/**
	 * Lists all the ontologies.
	 * 
	 * @return List of ontologies.
	 */
	public List<Ontology<T>> getOntologies();

	/**
	 * List all ontologies for given tenant.
	 * 
	 * @param tenantID ID of the tenant owning the ontologies.
	 * @return list of ontologies of the tenant.
	 */
	public List<Ontology<T>> getOntologies(String tenantID);

	/**
	 * Get a single ontology.
	 * 
	 * @param ontologyName Ontology's name.
	 * @return the ontology with the given name.
	 */
	public Ontology<T> getOntology(String ontologyName);

	/**
	 * Adds a new ontology.
	 * 
	 * @param ontologyName Ontology's name.
	 * @param ontology     the ontology to be added.
	 */
	public void addOntology(String ontologyName, Ontology<?> ontology);

	/**
	 * Update a single ontology version.
	 * 
	 * @param ontologyName     the name of the ontology to be updated.
	 * @param ontologyVersion  the ontology version.
	 * @param ontology         the new ontology.
	 */
	public void updateOntology(String ontologyName, String ontologyVersion, Ontology<?> ontology);

	/**
	 * Deletes a single ontology.
	 * 
	 * @param ontologyName    the name of the ontology to be deleted.
	 * @param ontologyVersion the ontology version.
	 */
	public void removeOntology(String ontologyName, String ontologyVersion);

	/**
	 * Validates the given ontology model.
	 * 
	 * @param ontologyModel The ontology model to test.
	 * @return true, if the model can be loaded as valid ontology, false otherwise.
	 */
	public boolean validateOntology(Ontology<?> ontologyModel);

	/**
	 * Destroy/clean the ontology.
	 */
	void distroy();

	/**
	 * Initialize ontology on multi-tenant.
	 * 
	 * @param rc the request context.
	 */
	void initialize(RequestContext rc);
	
	
	/**
	 * Reports whether initialize has completed for this manager.
	 */
	public boolean isInitialized();

}
