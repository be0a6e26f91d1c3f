/*
 * Holds ontology IRIs, plus concept identifiers made by appending a hash and a short name to a
 * base IRI. It also keeps two fixed lists: short names marked as not searchable, and the full IRIs
 * of common concepts. Both lists are built once when the class loads, and each getter returns the
 * same instance on every call.
 */
package com.ibm.smarts.schema.util;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * This class defines constants from Ontology Common that are used by Smart Module
 */
public class OntologyCommon {

	public static final String APPLICATI_ONONTOLOGY_IRI = "http://www.ibm.com/ontologies/waca/application";
	public static final String DOMAIN_COMMON_ONONTOLOGY_IRI = "http://www.ibm.com/ontologies/waca/domain/common";
	public static final String DOMAIN_SMA_ONONTOLOGY_IRI = "http://www.ibm.com/ontologies/waca/domain/sma";
	
	public static final String IDENTIFIER_ID = DOMAIN_COMMON_ONONTOLOGY_IRI + "#" +"Identifier";
	public static final String ROWIDENTIFIER_ID = DOMAIN_COMMON_ONONTOLOGY_IRI + "#" + "RowIdentifier";
	public static final String CAPTION_ID = DOMAIN_COMMON_ONONTOLOGY_IRI + "#" + "Caption";
	public static final String DESCRIPTION_ID = DOMAIN_COMMON_ONONTOLOGY_IRI + "#" + "Description";
	public static final String MEASURE_ID = DOMAIN_COMMON_ONONTOLOGY_IRI + "#" + "Measure";
	/**
	 * BOOLEAN_ID and SUBITEM_ID are built on the application IRI, while the other concept IDs here
	 * use the domain common IRI.
	 */
	public static final String BOOLEAN_ID = APPLICATI_ONONTOLOGY_IRI + "#" + "Boolean";
	public static final String ENTITY_ID = DOMAIN_COMMON_ONONTOLOGY_IRI + "#" + "Entity";

	public static final String IMMUTABLE_ID = DOMAIN_COMMON_ONONTOLOGY_IRI + "#" + "Immutable";
	public static final String SUBITEM_ID = APPLICATI_ONONTOLOGY_IRI + "#" + "SubItem";
	public static final String MUTABLE_ID = DOMAIN_COMMON_ONONTOLOGY_IRI + "#" + "Mutable";
	
	/**
	 * This value ends with the hash, so appending a short name such as Measure gives the same
	 * string as MEASURE_ID.
	 */
	public static final String DOMAIN_COMMON_ONONTOLOGY_PREFIX = DOMAIN_COMMON_ONONTOLOGY_IRI + "#";

	//Concept short names that are not searchable
	private final static String UNSEARCHABLE_CONCEPT_NAMES[] = {
			"Identifier",
			"Monetary",
			"Measure",
			"Entity",
			"Aggregation",
			"Temporal",
			"Caption",
			"Description",
			"DateOfBirth",
			"DayOfMonth",
			"DayOfYear",
			"EmailAddress", 
			"EntryResult",
			"Time",
			"UnitOfArea",
			"UnitOfLength",
			"UnitOfMeasure",
			"UnitOfTemperature",
			"UnitOfWeight",
			"WebAddress",
			"YearMonth",
			"YearQuarter",
			"Immutable",
			"Mutable",
	};	

	//Common concept short names, expanded to full IRIs in COMMON_CONCEPT_IRI_LIST
	private final static String COMMON_CONCEPT_NAMES[] = {
			"Identifier",
			"RowIdentifier",
			"Measure",
			"Entity",
			"Caption",
			"Description",
			"EntryResult"
	};
	
	/**
	 * Arrays.asList returns a fixed-size view over the array: add or remove throws
	 * UnsupportedOperationException, while set writes through to the array.
	 */
	private final static List<String> UNSEARCHABLE_CONCEPT_NAME_LIST = Arrays.asList(UNSEARCHABLE_CONCEPT_NAMES);
	/**
	 * String.join with an empty separator is plain concatenation, so Identifier becomes the prefix
	 * followed by Identifier, equal to IDENTIFIER_ID. The list holds seven IRIs and is shared by
	 * every caller of getCommonConceptIDs.
	 */
	private final static List<String> COMMON_CONCEPT_IRI_LIST = Stream.of(COMMON_CONCEPT_NAMES).map(cn -> String.join("", DOMAIN_COMMON_ONONTOLOGY_PREFIX, cn)).collect(Collectors.toList());
	
	public static List<String> getCommonConceptIDs() {
		return COMMON_CONCEPT_IRI_LIST;
	}
	
	public static List<String> getUnsearcableConceptShortNames() {
		return UNSEARCHABLE_CONCEPT_NAME_LIST;
	}
	
	
}
