/*
 * Static helpers that look up a ConceptInfo's concept ID in the shared ConceptsRegistry singleton
 * and then read its name, ontology ID or ancestry. Classification works by comparing IRI strings,
 * not concept objects. getConceptName and getOntologyId return the unknown concept's values when
 * given a null ConceptInfo.
 */
package com.ibm.smarts.ontology.registry.util;

import com.ibm.smarts.ontology.registry.Concept;
import com.ibm.smarts.ontology.registry.ConceptsRegistry;
import com.ibm.smarts.schema.ConceptInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConceptsUtil {
	/**
	 * Fixed IRIs that mark geo and temporal concepts, tested by isRepresentsConcept.
	 */
	private static final List<String> REPRESENTS_CONCEPT_IDS = Arrays.asList("http://www.ibm.com/ontologies/waca/domain/common#Geography", "http://www.ibm.com/ontologies/waca/domain/common#Temporal");
	private static final Logger LOGGER = LoggerFactory.getLogger(ConceptsUtil.class);

	private ConceptsUtil() {
		// prevent instantiation
	}

	/**
	 * Check if a concept represents a geo or temporal data
	 * 
	 * @param conceptInfo
	 * @return true if concept represent a geo or temporal data
	 */
	public static boolean isRepresentsConcept(ConceptInfo conceptInfo) {
		Concept concept = ConceptsRegistry.instance().getConcept(conceptInfo.getConceptID());
		for (String representsIRI : REPRESENTS_CONCEPT_IDS) {
			// The concept's own IRI only needs to contain a marker, but a parent's IRI must equal
			// it exactly; getParents is checked one level deep. A concept missing from the
			// registry yields false.
			if ((concept != null) && (concept.getIRI().contains(representsIRI) || concept.getParents().stream().map(Concept::getIRI).anyMatch(iri -> iri.equals(representsIRI)))) {
				return true;
			}
		}
		return false;
	}

	public static String getConceptName(ConceptInfo conceptInfo) {
		if (conceptInfo == null) {
			LOGGER.warn("ConceptInfo is null. Will not search concept name");
			return Concept.UNKNOWN_CONCEPT.getName();
		}
		return ConceptsRegistry.instance().getConcept(conceptInfo.getConceptID()).getName();
	}
	
	public static String getOntologyId(ConceptInfo conceptInfo) {
		if (conceptInfo == null) {
			LOGGER.warn("ConceptInfo is null. Will not search ontology ID");
			return Concept.UNKNOWN_CONCEPT.getOntologyID();
		}
		return ConceptsRegistry.instance().getConcept(conceptInfo.getConceptID()).getOntologyID();
	}
	
	/**
	 * Get descendants of conceptID from a list of conceptInfo
	 */
	public static List<ConceptInfo> getDescendantsOfConcept(List<ConceptInfo> conceptInfoList, String conceptID) {
		return is(conceptInfoList, conceptID, true);
	}

	/**
	 * Get conceptID or descendants of conceptID from a list of conceptInfo
	 */
	public static List<ConceptInfo> is(List<ConceptInfo> conceptInfoList, String conceptID) {
		return is(conceptInfoList, conceptID, false);
	}

	/**
	 * With excludeTarget true, an entry whose concept IRI equals conceptID is kept only if an
	 * ancestor also has that IRI. A null list gives an empty immutable list, and otherwise input
	 * order and duplicates are kept.
	 */
	private static List<ConceptInfo> is(List<ConceptInfo> conceptInfoList, String conceptID, boolean excludeTarget) {
		if (conceptInfoList == null) {
			return Collections.emptyList();
		}
		List<ConceptInfo> matches = new ArrayList<>();
		for (ConceptInfo ci : conceptInfoList) {
			Concept concept = ConceptsRegistry.instance().getConcept(ci.getConceptID());
			if ((!excludeTarget && concept.getIRI().equals(conceptID)) || isDescendantOfConcept(concept, conceptID)) {
				matches.add(ci);
			}
		}
		return matches;
	}

	private static boolean isDescendantOfConcept(Concept concept, String conceptID) {
		// A match on any concept returned by getAncestors makes the concept a descendant.
		return concept.getAncestors().stream().anyMatch(a -> a.getIRI().equals(conceptID));
	}
}
