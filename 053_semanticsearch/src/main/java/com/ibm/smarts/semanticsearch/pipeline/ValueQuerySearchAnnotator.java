/*
 * Runs a value search for the concept text found in a question and attaches the matching
 * column-name features to the entity context. accept joins the concept keys into one query string
 * and builds a VALUE query with fixed boost overrides. It keeps only column-name hits that pass
 * the geography filter, then turns each hit into a matched feature. Each feature's confidence
 * blends the hit's normalized store score with the score of a concept the hit shares. The search
 * context supplies the store, request context, asset types and asset refs.
 */
package com.ibm.smarts.semanticsearch.pipeline;

import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.Feature;
import com.ibm.smarts.schema.FeatureType;
import com.ibm.smarts.schema.MatchReason;
import com.ibm.smarts.schema.MatchedFeature;
import com.ibm.smarts.schema.util.JAXBHelper;
import com.ibm.smarts.semanticsearch.impl.NLUEntityContext;
import com.ibm.smarts.semanticsearch.impl.SearchContext;
import com.ibm.smarts.semanticsearch.impl.SemanticQueryType;
import com.ibm.smarts.semanticsearch.util.SemanticSearchHelper;
import com.ibm.smarts.semanticsearch.util.SemanticSearchHelper.QueryFields;
import com.ibm.smarts.store.api.provider.IFeatureStore;
import com.ibm.smarts.store.api.query.IRecordResult;
import com.ibm.smarts.store.api.query.IStoreQuery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValueQuerySearchAnnotator implements IAnnotator {

	private static final Logger LOGGER = LoggerFactory.getLogger(ValueQuerySearchAnnotator.class);
	private SearchContext searchContext;

	// relative importance of the feature confidence to be factored into the final annotation confidence
	private static final float FEATURE_SCORE_WEIGHT = 0.25f;
	private static final String GEOGRAPHY_CONCEPT = "Geography";
	private static final float MAX_CONFIDENCE = 1.0f;
	private static final String SPACE = " ";

	public ValueQuerySearchAnnotator(SearchContext searchContext) {
		this.searchContext = searchContext;
	}

	/**
	 * Checks only hits whose searchable concepts include the geography concept, and keeps those
	 * only when their column info JSON unmarshals to a string data type. Every other hit passes,
	 * and a hit whose column info throws IOException is also kept, because isValid stays true.
	 */
	Predicate<IRecordResult<Feature>> isValidFilter = f1 -> {
		String colInfoString = f1.getRecord().getRecord().getColumnInfo();
		boolean isValid = true;
		try {
			if (f1.getRecord().getRecord().getSearchableConcepts().contains(GEOGRAPHY_CONCEPT)) {
				ColumnInfo columnInfo = JAXBHelper.unmarshalFromJSON(ColumnInfo.class, colInfoString);
				isValid=columnInfo.getDataType().isString();
			}
		} catch (IOException exc) {
			LOGGER.error("Error in geography isString filter");
		}
		return isValid;
	};

	@Override
	public void accept(NLUEntityContext entityContext) {
		
		// The concept keys become one query string, joined by spaces in the map's key order; an
		// empty map gives an empty string, which the blank check stops.
		String text = String.join(SPACE, entityContext.getHighestConceptScoreMap().keySet());
		LOGGER.info("value to question ==> " + text);
		if (StringUtils.isBlank(text)) {
			return;
		}

		// The searchable-concepts field gets boost 2.0 against 1.0 for each feature-key field, so
		// a hit on a concept counts double in the store ranking.
		EnumMap<QueryFields, Float> boostFactorMap = getOverrideBoostFactors();

		IFeatureStore featureStore = searchContext.getStoreProvider().getFeatureStore(searchContext.getReqCtx());
		IStoreQuery query = SemanticSearchHelper.buildQuery(searchContext.getReqCtx(), featureStore, text,
				searchContext.getAssetTypes(), searchContext.isInDataValue(), SemanticQueryType.VALUE,
				searchContext.getAssetRefs(), boostFactorMap);

		// returns Column Name type of features factoring geography isString filter
		List<IRecordResult<Feature>> featureHits = featureStore.executeSearch(query)
				.stream()
				.filter(f -> f.getRecord().getRecord().getFeatureType().equals(FeatureType.COLUMN_NAME)
						&& isValidFilter.test(f))
				.collect(Collectors.toList());

		SemanticSearchHelper.debugRawFeatureHits(featureHits, LOGGER, String.format("querySearch with query: [%s]", text));

		// When no hit survives the filters, the entity context is left unchanged.
		if (featureHits.isEmpty()) {
			return;
		}

		List<MatchedFeature> allMatchedFeatures = new ArrayList<>();

		for (int i = 0; i < featureHits.size(); i++) {
			MatchedFeature aMatch = SemanticSearchHelper.convertToMatchedFeature(featureHits.get(i));
			aMatch.setMatchReason(MatchReason.DATA_VALUE);
			// The raw store score is kept as the score, while the confidence below uses its
			// normalized form.
			aMatch.setScore(featureHits.get(i).getScore());

			aMatch.setConfidence(adjustConfidence(SemanticSearchHelper.normalize(aMatch.getScore()),
              featureHits.get(i).getRecord().getRecord().getSearchableConcepts(),
              entityContext.getHighestConceptScoreMap()));

			allMatchedFeatures.add(aMatch);
		}

		// New matches are appended, so matches already in the context are kept.
		entityContext.getMatchedFeatures().addAll(allMatchedFeatures);

	}

	/**
	 * Only the first of the hit's concepts that is also a key in the map is used. For example, a
	 * normalized score of 0.8 and a concept score of 0.6 give 0.25*0.8 + 0.75*0.6 = 0.65. With no
	 * shared concept, the normalized score is returned unchanged. Either way, the result is capped
	 * at 1.0.
	 */
	private float adjustConfidence(float normalizedHitScore, List<String> searchableConceptsForHit,
			Map<String, Float> highestConceptScoreMap) {

		float adjustedConfidence = normalizedHitScore;

		Optional<String> conceptMatch = searchableConceptsForHit.stream().filter(highestConceptScoreMap::containsKey).findFirst();
		if (conceptMatch.isPresent()) {
			// boost the confidence with some portion of the concept's confidence!
			// weighted blend: 25% of the hit score plus 75% of the matching concept's confidence
			adjustedConfidence = FEATURE_SCORE_WEIGHT * normalizedHitScore
					+ (1.0f - FEATURE_SCORE_WEIGHT) * highestConceptScoreMap.get(conceptMatch.get());
		}

		// cap at the maximum confidence
		return Math.min(adjustedConfidence, MAX_CONFIDENCE);
	}

	/**
	 * Builds a new map on each call. Only the five listed query fields get overrides.
	 */
	private static EnumMap<QueryFields, Float> getOverrideBoostFactors() {
		EnumMap<QueryFields, Float> overrideMap = new EnumMap<>(QueryFields.class);
		overrideMap.put(QueryFields.FEATUREKEY, 1.0f);
		overrideMap.put(QueryFields.FEATUREKEY_TOKENIZED, 1.0f);
		overrideMap.put(QueryFields.FEATUREKEY_LEMMA, 1.0f);
		overrideMap.put(QueryFields.FEATUREKEY_LC, 1.0f);
		overrideMap.put(QueryFields.SEARCHABLE_CONCEPTS, 2.0f);
		return overrideMap;
	}

}
