package com.ibm.smarts.semanticsearch.impl;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.qa.api.Interpretation;
import com.ibm.smarts.qa.api.InterpretationUnit;
import com.ibm.smarts.schema.Feature;
import com.ibm.smarts.schema.MatchReason;
import com.ibm.smarts.schema.MatchedEntity;
import com.ibm.smarts.schema.TokenInfo;
import com.ibm.smarts.store.api.query.IRecordResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.MultiMap;
import org.apache.commons.collections.map.MultiValueMap;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Encapsulate a semantic search context including the initial request, the IU
 * list, the tokens, the candidate map (cache and store the matched entity
 * candidates), and the raw search result cache
 */
public class SemanticSearchContext {
	private final RequestContext reqCtx;
	private final String question;
	private final Interpretation interpretation;
	private final String[] assetRefs;
	private final String assetTypes;
	private final List<InterpretationUnit> ius;
	private final List<TokenInfo> tokens;
	// map matched value to its position and concept label
	private final Map<String, MatchedValue> matchedValues;
	// <! --
	// =============================================================================
	// ===================================== Local Caches
	// =============================================================================
	// -->
	/**
	 * Record multiple matched entity candidates for each covered text
	 */
	private final MultiMap matchedCandidateMap;
	/**
	 * Record for raw search results, key is feature id
	 */
	private final Map<String, IRecordResult<Feature>> rawResultCache;
	
	/**
	 * Concepts missing from this table rank 0, so only a "Month" concept can replace a value
	 * already stored under another concept.
	 */
	private static final Map<String, Integer> conceptForValueRank = new HashMap<>();
	static {
		conceptForValueRank.put("Month", 2);
	}

	
	private boolean inDataValue;

	SemanticSearchContext(RequestContext req, String question, Interpretation interpret, String assetTypes,
			String[] assetRefs) {
		this.reqCtx = req;
		this.question = question;
		this.interpretation = interpret;
		// Copies the units into a new list, so dispose can clear it without touching the
		// interpretation.
		this.ius = this.interpretation.getUnits().stream().map(Function.identity()).collect(Collectors.toList());
		// Flattens every token from every unit in unit order; token indexes used elsewhere refer
		// to positions in this list.
		this.tokens = this.ius.stream().flatMap(iu -> iu.getPhraseInfo().getTokens().stream())
				.collect(Collectors.toList());
		this.matchedCandidateMap = new MultiValueMap();
		this.rawResultCache = new HashMap<>();
		this.assetRefs = assetRefs;
		this.assetTypes = assetTypes;
		// Sized by token count as an expected upper bound on matched values.
		this.matchedValues = new HashMap<>(tokens.size());
		
	    // Data value mode is switched on through a request attribute
	    Object attr = req.getAttribute("inDataValue");
	    // A missing attribute leaves data value mode off; a non-String attribute throws
	    // ClassCastException.
	    if (attr != null) {
	      this.setInDataValue(Boolean.parseBoolean((String)attr));
	    }
	}

	/**
	 * Clears the caches and lists so the context can be dropped after the search; the context
	 * should not be used once this has run.
	 */
	void dispose() {
		matchedCandidateMap.clear();
		rawResultCache.clear();
		tokens.clear();
		ius.clear();
		matchedValues.clear();
	}

	/**
	 * For overlapping values, only keep the longest one: a value contained in a
	 * longer existing key is skipped, shorter keys contained in the value are
	 * removed
	 */
	void addMatchedValue(int start, int end, String value, String concept) {
		// take care of longer phrase first
		List<String> keysToRemove = null;

		// Comparisons ignore case, but the keys themselves keep their original case, so "May" and
		// "may" are stored as separate keys.
		for (String key : matchedValues.keySet()) {
			// A longer key holding the value wins and the new value is dropped, e.g. existing "New
			// York City" makes "york" return here.
			if (key.length() > value.length()) {
				if (key.toLowerCase().contains(value.toLowerCase()))
					// longer key already exist, skip the shorter value
					return;
			} else {
				// Equal-length keys are never removed here; the same key is resolved by concept
				// rank in doAddMatchValue.
				if (key.length() < value.length()) {
					if (value.toLowerCase().contains(key.toLowerCase())) {
						// longer value to be added, remove the shorter key
						if (keysToRemove == null)
							keysToRemove = new ArrayList<>();

						keysToRemove.add(key);
					}
				}
			}
		}

		// Removal is deferred until after the loop so the key set is not changed while it is being
		// iterated.
		if (keysToRemove != null)
			matchedValues.keySet().removeAll(keysToRemove);

		doAddMatchValue(start, end, value, concept);
	}

	/**
	 * An existing value is only replaced if the new concept has a higher rank,
	 * otherwise it is kept
	 */
	private void doAddMatchValue(int start, int end, String value, String concept) {
		matchedValues.compute(value, (k, v) -> {
			if (v == null) {
				return new MatchedValue(start, end, value, concept);
			} else {
				// Ties keep the existing entry, so the first value added wins among concepts of
				// equal rank.
				int conceptRank = conceptForValueRank.get(concept)==null ? 0 : conceptForValueRank.get(concept);
				int vConceptRank = conceptForValueRank.get(v.getConcept())==null ? 0 : conceptForValueRank.get(v.getConcept());
				return conceptRank > vConceptRank ? new MatchedValue(start, end, value, concept) : v;
			}
		});

	}

	static class MatchedValue {
		private int start;
		private int end;
		private String value;
		private String concept;

		public MatchedValue(int start, int end, String value, String conceptLabel) {
			this.start = start;
			this.end = end;

			this.value = value;
			this.concept = conceptLabel;
		}

		public int getStart() {
			return start;
		}

		public int getEnd() {
			return end;
		}

		public String getValue() {
			return value;
		}

		public String getConcept() {
			return concept;
		}

		@Override
		public String toString() {
			return "MatchedValue [start=" + start + ", end=" + end + ", value=" + value + ", concept=" + concept + "]";
		}

	}

	void cacheRawSearchResults(List<IRecordResult<Feature>> featureHits) {
		featureHits.forEach(hit -> rawResultCache.put(hit.getRecord().getId(), hit));
	}

	void cacheRawSearchResult(IRecordResult<Feature> featureHit) {
		rawResultCache.put(featureHit.getRecord().getId(), featureHit);
	}

	/**
	 * A hit counts as new only when its record id has not been cached yet; callers must cache it
	 * to stop it counting as new again.
	 */
	boolean isNewHit(IRecordResult<Feature> hit) {
		return rawResultCache.get(hit.getRecord().getId()) == null;
	}

	Object lookupMatchedEntityCandidate(String key) {
		return matchedCandidateMap.get(key);
	}

	void removeMatchedEntityCandidate(String key) {
		matchedCandidateMap.remove(key);
	}

	/**
	 * The covered text is the key; MultiValueMap keeps every candidate under it, and lookup
	 * returns that collection rather than a single candidate.
	 */
	void addMatchedEntityCandiate(MatchedEntityCandidate cand) {
		matchedCandidateMap.put(cand.getCoveredText(), cand);
	}

	MultiMap getMatchedEntityCandidateMap() {
		return matchedCandidateMap;
	}

	Map<String, MatchedValue> getMatchedValues() {
		return matchedValues;
	}

	List<TokenInfo> getTokens() {
		return tokens;
	}

	RequestContext getReqCtx() {
		return reqCtx;
	}

	String getQuestion() {
		return question;
	}

	Interpretation getInterpretation() {
		return interpretation;
	}

	String getAssetTypes() {
		return assetTypes;
	}

	String[] getAssetRefs() {
		return assetRefs;
	}

	List<InterpretationUnit> getIUs() {
		return ius;
	}
	
	public boolean isInDataValue() {
		return inDataValue;
	}

	public void setInDataValue(boolean inDataValue) {
		this.inDataValue = inDataValue;
	}

	/**
	 * Entity candidate carrying a similarity score and the question token indexes it matched.
	 */
	static class MatchedEntityCandidate extends MatchedEntity {
		private float similarityScore;
		/**
		 * question token indexes with their match reasons, taken from the best
		 * matched phrase
		 */
		private List<Pair<Integer, MatchReason>> bestMatchedQTokenVector;

		List<Pair<Integer, MatchReason>> getBestMatchedQTokenVector() {
			return bestMatchedQTokenVector;
		}

		void setBestMatchedQTokenVector(List<Pair<Integer, MatchReason>> best) {
			this.bestMatchedQTokenVector = best;
		}

		void setSimilarityScore(float score) {
			this.similarityScore = score;
		}

		float getSimilarityScore() {
			return similarityScore;
		}

		/**
		 * A full match requires the score to be exactly 1.0; for example 0.9999 is not a full
		 * match.
		 */
		boolean isFullMatch() {
			return Float.compare(similarityScore, 1f) == 0;
		}

		List<Pair<Integer, MatchReason>> getMatchedQTokenVector() {
			return bestMatchedQTokenVector;
		}

		/**
		 * @return a list of indexes of question tokens that are matched
		 */
		List<Integer> getMatchedQTokenIndexes() {
			// Falls back to the inclusive token range, e.g. begin 2 and end 4 give [2, 3, 4].
			if (null == bestMatchedQTokenVector) {
				// no best matched vector, return all token indexes between begin and end
				List<Integer> matchedTokenIndexes = new ArrayList<>(this.tokenEnd - this.tokenBegin + 1);
				for (int i = this.tokenBegin; i <= this.tokenEnd; i++) {
					matchedTokenIndexes.add(i);
				}
				return matchedTokenIndexes;
			}
			return bestMatchedQTokenVector.stream().map(Pair::getLeft).collect(Collectors.toList());
		}

	}

}
