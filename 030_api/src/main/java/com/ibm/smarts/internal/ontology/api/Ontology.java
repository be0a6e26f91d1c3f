package com.ibm.smarts.internal.ontology.api;

import javax.annotation.Nonnull;

/**
 * Logical representation of an Ontology model.
 * 
 *
 * @param <T> the underlying ontology type
 */
public interface Ontology<T> {

  /**
   * Gets the ontology model.
   *
   * @return the actual ontology object (for example the OWLOntology from the OWL API).
   */
  @Nonnull
  public T getValue();

  /**
   * Gets the ID of the ontology.
   *
   * @return the ontology ID
   */
  @Nonnull
  public String getOntologyID();
}
