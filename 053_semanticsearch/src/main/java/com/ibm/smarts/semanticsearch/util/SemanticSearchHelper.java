/*
 * Helpers that turn interpreted question phrases and their semantic annotations into feature-store
 * and data-clue-store queries, and then classify and score the returned feature hits. Annotations
 * are first screened for searchable concepts, query text is built and expanded, and a query
 * builder adds the same text to several key fields with per-field boosts plus asset-type, tenant
 * and asset-reference filters. Hits are then labelled with a match reason, and their scores are
 * mapped into the 0 to 1 range. The class keeps no mutable state; every member is static.
 */
package com.ibm.smarts.semanticsearch.util;

import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.qa.api.InterpretationUnit;
import com.ibm.smarts.qa.api.SemanticAnnotation;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.Feature;
import com.ibm.smarts.schema.MatchReason;
import com.ibm.smarts.schema.MatchedFeature;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.TokenInfo;
import com.ibm.smarts.schema.util.OntologyCommon;
import com.ibm.smarts.semanticsearch.impl.SearchContext;
import com.ibm.smarts.semanticsearch.impl.SemanticQueryType;
import com.ibm.smarts.store.api.provider.IDataClueStore;
import com.ibm.smarts.store.api.provider.IFeatureStore;
import com.ibm.smarts.store.api.query.IRecordResult;
import com.ibm.smarts.store.api.query.IStoreQuery;
import com.ibm.smarts.store.api.query.IStoreQueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SemanticSearchHelper {
	private static final String SPACE = " ";
	/**
	 * Regular expression rather than a literal, because it is passed to replaceAll, where an
	 * unescaped period would match every character.
	 */
	private static final String PERIOD = "\\.";
	private static final String COMMA = ",";
	private static final String VALUE_FIELD = "value";
	private static final String ONTOLOGYID_FIELD = "ontologyID";
	/**
	 * Compared strictly in getAcceptableConcepts, so a concept whose confidence is exactly 0.5 is
	 * rejected.
	 */
	private static final float CONFIDENCE_THRESHOLD = 0.5F;
	private static final int MAX_SEARCH_RESULTS = 500;
	private static final Logger LOGGER = LoggerFactory.getLogger(SemanticSearchHelper.class);

	/**
	 * An annotation with several concepts is always kept. A single concept is dropped when its
	 * name equals the phrase text, ignoring case, or when it is on the unsearchable list. For
	 * example, phrase "Revenue" with the sole concept "revenue" yields empty.
	 */
	private static Optional<SemanticAnnotation> getSignificantSemanticAnnotation(SemanticAnnotation sa) {
		if (sa.getConcepts().isEmpty())
			return Optional.empty();
		if (sa.getConcepts().size() == 1) {
			ConceptInfo conceptInfo = sa.getConcepts().get(0);
			String saConcept = ConceptsUtil.getConceptName(conceptInfo);
			if (sa.getPhraseInfo().getText().equalsIgnoreCase(saConcept)
					|| OntologyCommon.getUnsearcableConceptShortNames().contains(saConcept))
				return Optional.empty();
		}
		return Optional.of(sa);
	}

	public static boolean hasSearchableConcept(InterpretationUnit iu) {
		return iu.getSemanticAnnotations().stream().anyMatch(sa -> getSignificantSemanticAnnotation(sa).isPresent());
	}

	public static List<SemanticAnnotation> getSearchableSemanticAnnotations(InterpretationUnit iu) {
		return iu.getSemanticAnnotations().stream()
				.filter(sa -> getSignificantSemanticAnnotation(sa).isPresent())
				.collect(Collectors.toList());
	}

	/**
	 * Unsearchable concept names are removed before joining. An annotation whose concepts are all
	 * unsearchable therefore yields an empty string.
	 */
	public static String toSearchableQuery(SemanticAnnotation sa) {
		return sa.getConcepts().stream()
				.filter(c -> !OntologyCommon.getUnsearcableConceptShortNames()
						.contains(ConceptsUtil.getConceptName(c)))
				.map(ConceptsUtil::getConceptName)
				.collect(Collectors.joining(" "));
	}

	/**
	 * Each constant pairs a store field name with its default boost. The exact feature key weighs
	 * most (2.0), and the lowercase key and searchable concepts weigh least (1.0).
	 */
	public enum QueryFields {
		FEATUREKEY("featureKey", 2.0f),
		FEATUREKEY_TOKENIZED("featureKeyTokenized", 1.7f),
		FEATUREKEY_LEMMA("featureKeyLemma", 1.6f),
		FEATUREKEY_LC("featureKeyLC", 1.0f),
		SEARCHABLE_CONCEPTS("searchableConcepts", 1.0f);

		private String name;
		private float boost;

		public float boost() {
			return boost;
		}

		QueryFields(String name, float boost) {
			this.name = name;
			this.boost = boost;
		}

		public String getName() {
			return name;
		}
	}

	private enum FilterFields {
		SMARTSMODULEREF("smartsModuleRef"),
		ASSETREF("assetRef"),
		ASSETTYPES("assetTypes"),
		TENANTID("tenantID");

		private String name;

		FilterFields(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public static IStoreQuery buildQuery(RequestContext requestContext, IFeatureStore featureStore, String text, String assetTypes, boolean inDataValue, SemanticQueryType queryType, String[] assetRefs) {
		return buildQuery(requestContext, featureStore, text, assetTypes, inDataValue, queryType, assetRefs, null);
	}

	/**
	 * When inDataValue is set, the asset-reference filter is applied only for VALUE and CONCEPT
	 * query types. Otherwise it is applied whenever asset references are given. A null or empty
	 * boost map selects the default boosts.
	 */
	public static IStoreQuery buildQuery(RequestContext requestContext, IFeatureStore featureStore, String text, String assetTypes, boolean inDataValue, SemanticQueryType queryType, String[] assetRefs, Map<QueryFields, Float> boostFactorMap) {
		IStoreQueryBuilder queryBuilder;
		if (boostFactorMap != null && !boostFactorMap.isEmpty()) {
			queryBuilder = featureQueryBuilder(requestContext, featureStore, text, assetTypes, boostFactorMap);
		} else {
			queryBuilder = featureQueryBuilder(requestContext, featureStore, text, assetTypes);
		}
		if (inDataValue) {
			if (SemanticQueryType.VALUE == queryType || SemanticQueryType.CONCEPT == queryType) {
				if (ArrayUtils.isNotEmpty(assetRefs))
					applyAssetRefFilter(assetRefs, queryBuilder);
			}
		} else {
			if (ArrayUtils.isNotEmpty(assetRefs))
				applyAssetRefFilter(assetRefs, queryBuilder);
		}
		return queryBuilder.build();
	}

	/**
	 * Adds the same text to all five QueryFields fields, each with its enum default boost.
	 */
	private static IStoreQueryBuilder getDefaultStoreQueryBuilder(IFeatureStore featureStore, String text) {
		return featureStore.getQueryBuilder().addQuery(QueryFields.FEATUREKEY.getName(), text, QueryFields.FEATUREKEY.boost())
				.addQuery(QueryFields.FEATUREKEY_TOKENIZED.getName(), text, QueryFields.FEATUREKEY_TOKENIZED.boost())
				.addQuery(QueryFields.FEATUREKEY_LEMMA.getName(), text, QueryFields.FEATUREKEY_LEMMA.boost())
				.addQuery(QueryFields.SEARCHABLE_CONCEPTS.getName(), text, QueryFields.SEARCHABLE_CONCEPTS.boost())
				.addQuery(QueryFields.FEATUREKEY_LC.getName(), text, QueryFields.FEATUREKEY_LC.boost());
	}

	/**
	 * Boosts missing from the map fall back to the enum default. For example, a map holding only
	 * FEATUREKEY=3.0 changes that field and leaves the other four at 1.7, 1.6, 1.0 and 1.0.
	 */
	public static IStoreQueryBuilder featureQueryBuilder(RequestContext requestContext, IFeatureStore featureStore, String text, String assetTypes, Map<QueryFields, Float> boostFactorMap) {
		IStoreQueryBuilder queryBuilder;
		if (boostFactorMap != null && !boostFactorMap.isEmpty()) {
			queryBuilder = featureStore.getQueryBuilder().addQuery(QueryFields.FEATUREKEY.getName(), text, boostFactorMap.getOrDefault(QueryFields.FEATUREKEY, QueryFields.FEATUREKEY.boost()))
					.addQuery(QueryFields.FEATUREKEY_TOKENIZED.getName(), text, boostFactorMap.getOrDefault(QueryFields.FEATUREKEY_TOKENIZED, QueryFields.FEATUREKEY_TOKENIZED.boost()))
					.addQuery(QueryFields.FEATUREKEY_LEMMA.getName(), text, boostFactorMap.getOrDefault(QueryFields.FEATUREKEY_LEMMA, QueryFields.FEATUREKEY_LEMMA.boost()))
					.addQuery(QueryFields.SEARCHABLE_CONCEPTS.getName(), text, boostFactorMap.getOrDefault(QueryFields.SEARCHABLE_CONCEPTS, QueryFields.SEARCHABLE_CONCEPTS.boost()))
					.addQuery(QueryFields.FEATUREKEY_LC.getName(), text, boostFactorMap.getOrDefault(QueryFields.FEATUREKEY_LC, QueryFields.FEATUREKEY_LC.boost()));
		} else {
			queryBuilder = getDefaultStoreQueryBuilder(featureStore, text);
		}
		addFilterToQueryBuilder(requestContext, assetTypes, queryBuilder);
		return queryBuilder;
	}

	public static IStoreQueryBuilder featureQueryBuilder(RequestContext requestContext, IFeatureStore featureStore, String text, String assetTypes) {
		IStoreQueryBuilder queryBuilder = getDefaultStoreQueryBuilder(featureStore, text);
		addFilterToQueryBuilder(requestContext, assetTypes, queryBuilder);
		return queryBuilder;
	}

	/**
	 * The asset types string is passed as one filter value, not split on commas. The tenant filter
	 * is added only when the request context carries credentials with a non-blank tenant ID.
	 */
	private static void addFilterToQueryBuilder(RequestContext requestContext, String assetTypes, IStoreQueryBuilder queryBuilder) {
		if (assetTypes != null && !assetTypes.isEmpty()) {
			queryBuilder.addFilter(FilterFields.ASSETTYPES.getName(), new String[] { assetTypes });
		}
		if (requestContext != null && requestContext.getCredentials() != null && StringUtils.isNotBlank(requestContext.getCredentials().getTenantId())) {
			queryBuilder.addFilter(FilterFields.TENANTID.getName(), new String[] { requestContext.getCredentials().getTenantId() });
		}
	}

	/**
	 * Blank references are removed before the filter is added, so {"a", " ", null} filters on
	 * {"a"} alone.
	 */
	public static void applyAssetRefFilter(String[] assetRefs, IStoreQueryBuilder queryBuilder) {
		queryBuilder.addFilter(FilterFields.ASSETREF.getName(), Arrays.stream(assetRefs).filter(
				assetRef -> !StringUtils.isBlank(assetRef)).toArray(String[]::new));
	}

	/**
	 * Only the concept names are lowercased. Token text and lemma are compared exactly as given,
	 * and both comparisons are whole-string list membership tests.
	 */
	public static boolean hasMatchedByConcept(Feature feature, TokenInfo t) {
		if (feature.getSearchableConcepts().isEmpty())
			return false;

		List<String> conceptsLC = feature.getSearchableConcepts().stream()
				.map(String::toLowerCase)
				.collect(Collectors.toList());
		return conceptsLC.contains(t.getText()) || conceptsLC.contains(t.getLemma());
	}

	/**
	 * Uses substring containment against both the tokenized key and the lemma key. A lemma "car"
	 * therefore also matches a key containing "carpet".
	 */
	public static boolean hasMatchedByLemma(Feature feature, String lemma) {
		return (!StringUtils.isBlank(feature.getFeatureKeyTokenized()) && feature.getFeatureKeyTokenized().contains(lemma))
				|| (!StringUtils.isBlank(feature.getFeatureKeyLemma()) && feature.getFeatureKeyLemma().contains(lemma));
	}

	public static boolean hasMatchedByToken(Feature feature, String token) {
		return (!StringUtils.isBlank(feature.getFeatureKeyTokenized()) && feature.getFeatureKeyTokenized().contains(token));
	}

	/**
	 * The message is built and each record marshalled to JSON only when debug logging is enabled,
	 * so the cost is not paid otherwise. Each hit adds a line with its score and ID, followed by
	 * its JSON.
	 */
	public static void debugRawFeatureHits(List<IRecordResult<Feature>> featureHits, Logger logger, String msg) {
		if (logger.isDebugEnabled()) {
			StringBuilder sbd = new StringBuilder().append(msg);
			for (IRecordResult<Feature> f : featureHits) {
				sbd.append(String.format("\n[Score: %s | ID: %s]\n", f.getScore(), f.getRecord().getId()));
				sbd.append(CommonJAXBHelper.marshalToJSON(f.getRecord().getRecord(), true));
			}
			logger.debug("\n" + sbd.toString());
		}
	}

	/**
	 * The feature type is copied from the wrapped feature record so it can be read directly on the
	 * match.
	 */
	public static MatchedFeature convertToMatchedFeature(IRecordResult<Feature> hit) {
		MatchedFeature aMatch = new MatchedFeature();
		aMatch.setFeature(hit.getRecord().getRecord());
		aMatch.setFeatureType(aMatch.getFeature().getFeatureType());
		return aMatch;
	}

	/**
	 * Checks run in order of strength: a whole-phrase match against the feature key ignoring case
	 * gives FULL, then a token found in the tokenized key, then a lemma, then a concept. A null
	 * phrase, or no match at all, falls back to PARTIAL_NAME.
	 */
	public static MatchReason evaluateMatchReason(PhraseInfo phraseInfo, Feature feature) {
		if (phraseInfo == null)
			return MatchReason.PARTIAL_NAME;
		if (!StringUtils.isBlank(phraseInfo.getText()) && phraseInfo.getText().equalsIgnoreCase(feature.getFeatureKey()))
			return MatchReason.FULL;
		if (phraseInfo.getTokens().stream().anyMatch(t -> hasMatchedByToken(feature, t.getText())))
			return MatchReason.PARTIAL_NAME;
		if (phraseInfo.getTokens().stream().anyMatch(t -> hasMatchedByLemma(feature, t.getLemma())))
			return MatchReason.PARTIAL_LEMMA;
		if (phraseInfo.getTokens().stream().anyMatch(t -> hasMatchedByConcept(feature, t)))
			return MatchReason.PARTIAL_CONCEPT;
		return MatchReason.PARTIAL_NAME;
	}

	/**
	 * Only acceptable concepts count, and the comparison is case-insensitive. If the feature holds
	 * ["revenue","region"], NLU ["Revenue"] gives SINGLE_CONCEPT and ["revenue","region"] gives
	 * FULL_MULTIPLE_CONCEPT. Adding a third absent concept, or having no acceptable concepts at
	 * all, gives PARTIAL_CONCEPT.
	 */
	public static MatchReason evaluateConceptMatchReason(List<ConceptInfo> cList, Feature feature) {
		List<ConceptInfo> concepts = SemanticSearchHelper.getAcceptableConcepts(cList);
		List<String> nluConcepts = concepts.stream()
				.map(concept -> ConceptsUtil.getConceptName(concept).toLowerCase())
				.collect(Collectors.toList());
		List<String> featureConcepts = feature.getSearchableConcepts().stream()
				.map(String::toLowerCase)
				.collect(Collectors.toList());

		if (nluConcepts.size() == 1 && featureConcepts.containsAll(nluConcepts))
			return MatchReason.SINGLE_CONCEPT;
		else if (nluConcepts.size() > 1 && featureConcepts.containsAll(nluConcepts))
			return MatchReason.FULL_MULTIPLE_CONCEPT;
		else
			return MatchReason.PARTIAL_CONCEPT;
	}

	public static IStoreQuery buildValueQuery(IDataClueStore dataClueStore, String question) {
		// Periods and commas become spaces, so "sales, 2.5" is sent as "sales  2 5".
		question = question.replaceAll(PERIOD, SPACE)
				.replaceAll(COMMA, SPACE);
		IStoreQueryBuilder queryBuilder = dataClueStore.getQueryBuilder()
				.addQuery(VALUE_FIELD, question);

		// Restricts value hits to data clues from the common domain ontology.
		queryBuilder.addFilter(ONTOLOGYID_FIELD, new String[] {
				"http://www.ibm.com/ontologies/waca/domain/common" });
		return queryBuilder.build();
	}

	/**
	 * Maps any non-negative score into [0, 1) while keeping the order of scores: 0 gives 0, 1
	 * gives about 0.632, and 3 gives about 0.950.
	 */
	public static float normalize(float featureScore) {
		// 1 - e ^ -score
		return (float) (1.0 - Math.exp(-featureScore));
	}

	// Normalized to 0-1, z = (x - mu)/sigma
	public static List<Float> normalizeScore(List<Float> scores) {
		// The population standard deviation is used, dividing by the list size rather than size
		// minus one.
		List<Float> normalizedScores = new ArrayList<>();
		float mean = (float) scores.stream().mapToDouble(s -> s).average().orElse(0);
		float temp = 0;
		for (float num : scores) {
			temp += Math.pow(num - mean, 2);
		}
		float std = (float) Math.sqrt(temp / scores.size());
		for (float score : scores) {
			if (std == 0) {
				normalizedScores.add(score / score);
			} else {
				// The z-score is clamped to [-2, 2], divided by 5 and shifted by 0.5, so results
				// lie in [0.1, 0.9]. With mean 2 and std 1, score 4 gives z = 2 and 0.9, while
				// score 1.5 gives z = -0.5 and 0.4.
				float zScore = (score - mean) / std;
				if (zScore < -2) {
					zScore = -2;
				} else if (zScore > 2) {
					zScore = 2;
				}
				zScore /= 5;
				zScore += 0.5;
				normalizedScores.add(zScore);
			}
		}
		return normalizedScores;
	}

	/**
	 * Returns an empty list both for null or empty input and when every concept is filtered out.
	 */
	public static List<ConceptInfo> getAcceptableConcepts(List<ConceptInfo> conceptInfoList) {
		if (conceptInfoList == null || conceptInfoList.isEmpty()) {
			return Collections.emptyList();
		}
		// Filter out application ontology concepts, concepts with confidence not above 0.5 and unsearchable concepts
		List<ConceptInfo> conceptList = conceptInfoList.stream().filter(
				c -> !"http://www.ibm.com/ontologies/waca/application".equals(ConceptsUtil.getOntologyId(c)))
				.filter(c -> Float.compare(c.getConfidence(), CONFIDENCE_THRESHOLD) > 0)
				.filter(c -> !OntologyCommon.getUnsearcableConceptShortNames().contains(ConceptsUtil.getConceptName(c)))
				.collect(Collectors.toList());

		if (!conceptList.isEmpty()) {
			return conceptList;
		}
		return Collections.emptyList();
	}

	/**
	 * Mutates the caller's list in place, so it must be modifiable. Runs only for in-data-value
	 * searches with asset references, and only when the hit list size equals MAX_SEARCH_RESULTS
	 * exactly.
	 */
	public static void appendQueryByAssetRefsHitsIfInDataValue(List<IRecordResult<Feature>> featureHits,
			SearchContext searchContext, IFeatureStore featureStore, String queryString) {
		// Because the value search per searchContext may reach the maximum search result
		// so if the value search is used as filter, need to combine both hits list to be more precisely
		if (searchContext.isInDataValue() && featureHits.size() == MAX_SEARCH_RESULTS
				&& ArrayUtils.isNotEmpty(searchContext.getAssetRefs())) {
			// Reruns the same text with the asset-reference filter so the filtered hits can be
			// merged into the existing list.
			IStoreQueryBuilder queryBuilder = featureQueryBuilder(searchContext.getReqCtx(),
					featureStore, queryString, searchContext.getAssetTypes());
			applyAssetRefFilter(searchContext.getAssetRefs(), queryBuilder);
			List<IRecordResult<Feature>> filteredFeatureHits = featureStore.executeSearch(queryBuilder.build());
			SemanticSearchHelper.debugRawFeatureHits(filteredFeatureHits, LOGGER,
					String.format("querySearch with query: [%s]", queryString));
			// Keeps only hits whose record ID is not already in the list, so no feature is added
			// twice. The check compares every pair of hits.
			List<IRecordResult<Feature>> uniqueHits = filteredFeatureHits.stream()
					.filter(filtered -> !featureHits.stream().anyMatch(unFiltered ->
							unFiltered.getRecord().getId().equals(filtered.getRecord().getId())))
					.collect(Collectors.toList());
			featureHits.addAll(uniqueHits);
		}
	}

	/**
	 * Words are added in this order: the phrase text, then tokens not already in it, then lemmas
	 * that differ from their token. For "Sales Regions" with lemmas "sale" and "region", no tokens
	 * are added, since both occur in the phrase, and the result is "Sales Regions sale region".
	 */
	public static String expandQuery(PhraseInfo phrase, SearchContext searchContext) {
		List<String> words = new ArrayList<>();
		words.add(phrase.getText());

		String phraseTextLC = phrase.getText().toLowerCase(searchContext.getReqCtx().locale);
		addTokensIfRequired(words, phraseTextLC, phrase, searchContext.getReqCtx());
		addLemmaIfRequired(words, phrase);

		// Reducing from an empty seed leaves a leading space, which trim removes.
		return words.stream().reduce("", (s1, s2) -> String.join(" ", s1, s2)).trim();
	}

	private static void addLemmaIfRequired(List<String> words, PhraseInfo phrase) {
		// Case is ignored when comparing, so a token whose lemma differs only in case adds
		// nothing.
		phrase.getTokens().stream()
				.filter(t -> !t.getText().equalsIgnoreCase(t.getLemma()))
				.forEach(t -> words.add(t.getLemma()));
	}

	private static void addTokensIfRequired(List<String> words, String phraseTextLC, PhraseInfo phrase, RequestContext reqCtx) {
		// Uses a locale-aware lowercase substring test, so a token is skipped when it appears
		// anywhere in the phrase text, even inside another word.
		phrase.getTokens().stream()
				.filter(t -> !phraseTextLC.contains(t.getText().toLowerCase(reqCtx.locale)))
				.forEach(t -> words.add(t.getText()));
	}

	//Dynamic programming to find Longest Common Subsequence in two sequences of characters
	private static int findLCS(String str1, String str2) {
		// dp[i][j] holds the subsequence length for the first i characters of str1 and the first j
		// characters of str2. Row and column zero stay 0 as the base case.
		int[][] dp = new int[str1.length() + 1][str2.length() + 1];
		for (int i = 1; i <= str1.length(); i++) {
			for (int j = 1; j <= str2.length(); j++) {
				if (str1.charAt(i - 1) == str2.charAt(j - 1)) {
					dp[i][j] = dp[i - 1][j - 1] + 1;
				} else {
					dp[i][j] = Math.max(dp[i - 1][j], dp[i][j - 1]);
				}
			}
		}
		return dp[str1.length()][str2.length()];
	}

	//0.2 edit distance means that (edits/totalchars) is at most 0.2
	public static float findEditDistance(String str1, String str2) {
		// Counts the characters outside the common subsequence in both strings, divided by the
		// total length, so the value lies between 0 and 1. For "cat" and "cart" the LCS is 3,
		// giving (3 + 4 - 6) / 7, about 0.143.
		int lcs = findLCS(str1, str2);
		return (float) (str1.length() + str2.length() - 2 * lcs) / (str1.length() + str2.length());
	}
}
