/*
 * Contract mapping a list of concepts to recommended concepts.
 */
package com.ibm.smarts.internal.ontology.api;

import com.ibm.smarts.schema.ConceptInfo;

import java.util.List;

public interface ActionRecommender {

	List<ConceptInfo> recommend(List<ConceptInfo> conceptInfo);
}
