/*
 * Lazily builds, once, a map from each basic type to the concepts of every chart element type that
 * accepts it, skipping the NONE concept. getInstance is synchronized so that concurrent first
 * calls create only one instance.
 */
package com.ibm.smarts.visualization.recommender.internal.modeling;

import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartElementType;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartElementTypes;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BasicTypeAssocConcepts {
	private static BasicTypeAssocConcepts instance = null;
	private final Map<BasicType, Set<String>> basicTypeToConceptsMap;

	protected BasicTypeAssocConcepts() {
		basicTypeToConceptsMap = new EnumMap<BasicType, Set<String>>(BasicType.class);
		for (ChartElementType t : ChartElementTypes.getTypes().values()) {
			String concept = t.getConcept();
			// getConcept must not return null here, or equals throws.
			if (concept.equals("NONE")) {
				continue; // skip NONE CONCEPT
			}
			for (BasicType b : t.getTypes()) {
				// The fresh set from getOrDefault is stored by the put, so later types reuse it. A
				// basic type that no element type lists never gets a key.
				Set<String> concepts = basicTypeToConceptsMap.getOrDefault(b, new HashSet<>());
				concepts.add(concept);
				basicTypeToConceptsMap.put(b, concepts);
			}
		}

	}

	public static synchronized BasicTypeAssocConcepts getInstance() {
		if (instance == null) {
			instance = new BasicTypeAssocConcepts();
		}
		return instance;

	}

	public Map<BasicType, Set<String>> getAssoc() {
		return basicTypeToConceptsMap;
	}

}
