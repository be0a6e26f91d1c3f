/*
 * Turns an augmented visualization action into two string keys and adds a score to each key in a
 * user action store. The score goes to both a shared global user and the acting user. One key
 * joins the most significant label lemma of each related column. The other key joins one concept
 * per column, preferring the most confident concept that has parents and otherwise using a clump
 * of parentless concepts plus a domain-size class. Both lists drop repeats and are then sorted, so
 * the same columns in any order yield the same key.
 */
package com.ibm.smarts.useractions.consumers;

import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.ontology.registry.Concept;
import com.ibm.smarts.ontology.registry.ConceptsRegistry;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.StatisticType;
import com.ibm.smarts.schema.TokenInfo;
import com.ibm.smarts.schema.util.StatisticsUtil;
import com.ibm.smarts.store.api.provider.IUserActionStore;
import com.ibm.smarts.useractions.actions.IGenericUserAction;
import com.ibm.smarts.useractions.actions.UserLearningDirective;
import com.ibm.smarts.useractions.actions.VisualizationAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Consumer of user actions associated with Visualization 
 */
public class RelatedVisualizationConsumer  {
	

	/**
	 * Pseudo user id under which every user's scores accumulate together, alongside each user's
	 * own id.
	 */
	public static final String GLOBAL_USER = "GlobalUser";

	private static final String SEPARATOR = "-";
	private static final String APPENDER = "|";
	
	/**
	 * An explicit like or dislike weighs five times as much as a use or unuse.
	 */
	private static final int PLUS_ONE = 1;
	private static final int MINUS_ONE = -1;

	private static final int PLUS_FIVE = 5;
	private static final int MINUS_FIVE = -5;
	
	/**
	 * Width of the confidence band within which parentless concepts are kept together in one
	 * clump.
	 */
	private static final float CLOSE_GENERIC_CONCEPT_TOLERANCE = 0.2f;
	
	/**
	 * Names for the distinct-value count bands that genericDomainSize returns.
	 */
	private static final String DOMAIN_SIZE_ONE = "DomainMonotone";
	private static final String DOMAIN_SIZE_TWO = "DomainBivalue";
	private static final String DOMAIN_SIZE_FEW = "DomainFew";
	private static final String DOMAIN_SIZE_MODERATE = "DomainModerate";
	private static final String DOMAIN_SIZE_CONSIDERABLE = "DomainConsiderable";
	private static final String DOMAIN_SIZE_LARGE = "DomainLarge";
	private static final String DOMAIN_SIZE_IMMENSE = "DomainImmense";
	
	
	/**
	 * Fails with ClassCastException unless the action is a VisualizationAction. It makes four
	 * increments, adding the same adjustment to the lemma key and then the concept key, each for
	 * the global user and then for userId.
	 */
	public void store(IGenericUserAction genericAction, IUserActionStore userActionStore, UserLearningDirective learningDirective, String userId) {
		VisualizationAction action = (VisualizationAction)genericAction;
		int scoreAdjustment = getScoreAdjustment(learningDirective);
		String key = getLemmaKey(action);
		userActionStore.increment(GLOBAL_USER,key,scoreAdjustment);
		userActionStore.increment(userId,key,scoreAdjustment);
		key = getConceptKey(action);
		userActionStore.increment(GLOBAL_USER,key,scoreAdjustment);
		userActionStore.increment(userId,key,scoreAdjustment);
	}

	private int getScoreAdjustment(UserLearningDirective learningDirective) {
	    int scoreAdjustment = MINUS_ONE;
		// A null directive makes the enum switch throw NullPointerException. Each listed case
		// overwrites the initial value, so the default branch is reached only by constants added
		// later.
		switch (learningDirective) {
			case DISLIKE:
				scoreAdjustment = MINUS_FIVE;
				break;
			case LIKE:
				scoreAdjustment = PLUS_FIVE;
				break;
			case USE:
				scoreAdjustment = PLUS_ONE;
				break;
			case UNUSE:
				scoreAdjustment = MINUS_ONE;
				break;
			default:
				scoreAdjustment = PLUS_ONE;
		}
		return scoreAdjustment ;
	}

	/**
	 * Sorting makes the key independent of column order, so the lemmas "sales" and "region" give
	 * "region-sales-".
	 */
	public String getLemmaKey(VisualizationAction action) {
		List<String> lemmaList = getLemmaList(action);
		Collections.sort(lemmaList);
		
		return expressAsKey(lemmaList, SEPARATOR);
	}

	public String getConceptKey(VisualizationAction action) {
		List<String> conceptList = getConceptList(action);
		Collections.sort(conceptList);
		
		return expressAsKey(conceptList, SEPARATOR);
	}

	/**
	 * Each element is followed by the separator, including the last one, so ["a","b"] gives "a-b-"
	 * and an empty list gives "".
	 */
	private String expressAsKey(List<String> strList, String separator) {
		StringBuilder sb = new StringBuilder();
		for (String  lemma:strList) {
			sb.append(lemma);
			sb.append(separator);
		}

		return sb.toString();
	}

	private List<String> getConceptList(VisualizationAction action) {
		List<String> conceptList = new ArrayList<String>();
		HashSet<String> conceptSet = new HashSet<String>(); // because lists do not enforce uniqueness
		
		// The related columns must be non-null, as augment sets them. The HashSet keeps the first
		// occurrence of each concept key.
		for (ColumnInfo relatedColumnInfo:action.getRelatedColumnInfos()) {
			
			String conceptId = getSpecficConcept(relatedColumnInfo);
			// The generic fallback always ends with a domain class, so it never returns an empty
			// string.
			if (conceptId.isEmpty()) {
				conceptId = getGenericConcept(relatedColumnInfo);
			}
			if (!conceptId.isEmpty()) {
				if (!conceptSet.contains(conceptId)) {
					conceptList.add(conceptId);
					conceptSet.add(conceptId);
				}
			}
		}

		return conceptList;
	}

	// Boils down to finding most confident concept
	private String getSpecficConcept(ColumnInfo ci1) {
		List<ConceptInfo> concepts1 = ci1.getSemanticInfo().getConcepts();
		String rep = "";
		float highConf = 0.0f;
		for (ConceptInfo ci:concepts1) {
			Concept concept = ConceptsRegistry.instance().getConcept(ci.getConceptID().trim());
			if (concept != null && !concept.getParents().isEmpty() && (ci.getConfidence() > highConf)) {
				highConf = ci.getConfidence();
				rep = ConceptsUtil.getConceptName(ci);
			}
		}
		
		return rep;
	}
	
	// Groups parentless concepts of close confidence and appends the column's domain size class
	private String getGenericConcept(ColumnInfo ci1) {
		List<ConceptInfo> concepts1 = ci1.getSemanticInfo().getConcepts();
		List<String> clumpOfGenericConcepts = new ArrayList<String>();
		float highConf = 0.0f;
		for (ConceptInfo ci:concepts1) {
			Concept concept = ConceptsRegistry.instance().getConcept(ci.getConceptID().trim());
			if (concept != null && (concept.getParents().isEmpty())) {
				// Keeps any concept above, or less than 0.2 below, the running maximum. The clump resets
				// when a concept beats that maximum by more than 0.2. For example, confidences 0.5
				// then 0.9 leave only the 0.9 concept, while 0.5 then 0.6 keep both.
				if ((ci.getConfidence() > highConf) || ((highConf-ci.getConfidence()) < CLOSE_GENERIC_CONCEPT_TOLERANCE)) {
					if (ci.getConfidence() > (highConf + CLOSE_GENERIC_CONCEPT_TOLERANCE)) {
						clumpOfGenericConcepts.clear();
					}
					if (ci.getConfidence() > highConf) {
						highConf = ci.getConfidence();
					}
					clumpOfGenericConcepts.add(ConceptsUtil.getConceptName(ci));
				}
			}
		}
		// Sorts before the domain class is appended, so that class always comes last, for example
		// "Amount|Count|DomainFew|".
		Collections.sort(clumpOfGenericConcepts);

		Value distinctCountValue = StatisticsUtil.getStatisticValue(ci1, StatisticType.DISTINCT_COUNT);
	    // A missing distinct-count statistic is treated as 999, which classifies as DomainImmense.
	    int distinctCount = distinctCountValue == null ?  999 : distinctCountValue.intValue();
	    clumpOfGenericConcepts.add(genericDomainSize(distinctCount));
	    
	    return expressAsKey(clumpOfGenericConcepts,APPENDER);
	}

	/**
	 * Values below 1, such as 0, fall through to DomainFew. For example, 13 gives
	 * DomainConsiderable and 101 gives DomainImmense.
	 */
	private String genericDomainSize(int distinctCount) {
		if (distinctCount == 1) {
	    	return DOMAIN_SIZE_ONE;
	    }
	    else if (distinctCount == 2) {
	    	return DOMAIN_SIZE_TWO;
	    }
	    else if (distinctCount <= 6) {
	    	return DOMAIN_SIZE_FEW;
	    }
	    else if (distinctCount <= 12) {
	    	return DOMAIN_SIZE_MODERATE;
	    }
	    else if (distinctCount <= 24) {
	    	return DOMAIN_SIZE_CONSIDERABLE;
	    }
	    else if (distinctCount <= 100) {
	    	return DOMAIN_SIZE_LARGE;
	    }
	    else {
	    	return DOMAIN_SIZE_IMMENSE;
	    }
	}

	private List<String> getLemmaList(VisualizationAction action) {
		List<String> lemmaList = new ArrayList<String>();
		HashSet<String> lemmaSet = new HashSet<String>(); // because lists do not enforce uniqueness
		
		// Each column's label must be non-null. A column whose label has no token with positive
		// significance adds nothing.
		for (ColumnInfo relatedColumnInfo:action.getRelatedColumnInfos()) {
			List<PhraseInfo> phrasesInLabel = relatedColumnInfo.getLabel().getPhrases();
			String mostSigLemma = getMostSignificantLemma(phrasesInLabel);
			if (!mostSigLemma.isEmpty()) {
				if (!lemmaSet.contains(mostSigLemma)) {
					lemmaList.add(mostSigLemma);
					lemmaSet.add(mostSigLemma);
				}
			}
		}

		return lemmaList;
	}

	/**
	 * Picks the lemma of the most significant token across all phrases. Significance is compared
	 * against the highest value seen so far. The result is "" if no token's significance
	 * exceeds 0.
	 */
	private String getMostSignificantLemma(List<PhraseInfo> phrasesInLabel) {
		double mostSig = 0;
		String mostSigLemma = "";
		for (PhraseInfo phrase:phrasesInLabel) {
			List<TokenInfo> tokens = phrase.getTokens();
			for (TokenInfo token:tokens) {
				if (token.getSignificance() > mostSig) {
					mostSig = token.getSignificance();
					mostSigLemma = token.getLemma();
				}
			}
		}
		return mostSigLemma;
	}


}
