package com.ibm.smarts.similarity.classifier.api;

import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.ColumnEmbedding;
import com.ibm.smarts.model.builder.SampleExtraFeatures;
import com.ibm.smarts.nlp.embedding.WordEmbedding;
import com.ibm.smarts.schema.Feature;
import com.ibm.smarts.schema.FeatureType;
import com.ibm.smarts.schema.MatchReason;
import com.ibm.smarts.schema.MatchedEntity;
import com.ibm.smarts.schema.MatchedFeature;
import com.ibm.smarts.similarity.classifier.common.api.WordEmbeddingProvider;
import com.ibm.smarts.similarity.classifier.common.core.BigramEncoder;
import com.ibm.smarts.similarity.classifier.common.core.IEncoder;
import com.ibm.smarts.similarity.classifier.common.core.IOovEncoder;
import com.ibm.smarts.similarity.classifier.common.core.KMeansEncoder;
import com.ibm.smarts.similarity.classifier.common.core.NlpUtility;
import com.ibm.smarts.similarity.classifier.common.core.PreProcessor;
import com.ibm.smarts.similarity.classifier.common.core.Token;
import com.ibm.smarts.similarity.classifier.common.core.Tokenizer;
import com.ibm.smarts.similarity.classifier.common.core.VectorUtility;
import com.ibm.smarts.similarity.classifier.common.core.WordEmbeddingUtility;
import com.ibm.smarts.similarity.classifier.common.provider.ISimilarityClassifierProvider;
import com.ibm.smarts.similarity.classifier.core.ScoredColumnEmbedding;
import com.ibm.smarts.similarity.classifier.provider.SimilarityClassifierProvider;
import com.ibm.smarts.store.api.provider.IPersistenceProvider;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValueToColumnClassifier {

	private static final String SPACE = " ";

	private static final Logger LOGGER = LoggerFactory.getLogger(ValueToColumnClassifier.class);

	private static final String JOIN_TOKENS_PATTERN = ".*(\\s+(or|and)[,;]*\\s+|[,;]+(?!$)).*";

	private static final float EPS = 1.0e-3f;
	private static final float LENGTH_PENALTY = 0.1f;
	private static final double LENGTH_MARGIN = 0.5;
	private static final float OUTLIER_PENALTY = 0.2f;
	private static final int TOP_N = 250;
	// if two successive span merge doesn't improve the span score by minimum
	// MIN_INCREASE, we don't merge them
	private static final float MIN_INCREASE = 0.07f;

	private static final float CONFIDENCE_THR = .5f;
	private static final float CONFIDENCE_THR_MERGE = .85f;
	private static final float EXACT_MATCH_THRESHOLD = 0.98f;

	private ValueToColumnClassifier() {
		super();
	}

	@Deprecated
	public static List<MatchedEntity> classify(RequestContext requestContext, IPersistenceProvider persistenceProvider,
			String smartsModuleId, String query) {
		WordEmbedding wordEmbedding = WordEmbeddingProvider.getWordEmbedding();
		if (wordEmbedding == null) {
			LOGGER.error("Failed to classify query. Similarity Classifier may not have been initialized properly");
			return Collections.emptyList();
		}
		SimilarityClassifierProvider provider = new SimilarityClassifierProvider(requestContext, persistenceProvider);
		IEncoder kMeansEncoder = getEncoder(wordEmbedding);
		return classify(provider, kMeansEncoder, smartsModuleId, query);
	}

	public static List<MatchedEntity> classify(RequestContext requestContext, IPersistenceProvider persistenceProvider,
			String smartsModuleId, List<Entity> nluEntities) {
		WordEmbedding wordEmbedding = WordEmbeddingProvider.getWordEmbedding();
		if (wordEmbedding == null) {
			LOGGER.error("Failed to classify query. Similarity Classifier may not have been initialized properly");
			return Collections.emptyList();
		}
		SimilarityClassifierProvider provider = new SimilarityClassifierProvider(requestContext, persistenceProvider);
		IEncoder kMeansEncoder = getEncoder(wordEmbedding);
		return classify(provider, kMeansEncoder, smartsModuleId, nluEntities);
	}

	/**
	 *
	 * @param provider The SimilarityClassifierProvider that gives access to the column
	 *                 embeddings
	 * @param encoder  The Encoder that represents the encoder to be used to encode
	 *                 tokens
	 * @param query    The String query that needs classification
	 * @return the list of columns in the query that have a matching value,
	 *         represented as a MatchedEntity
	 */
	@Deprecated
	public static List<MatchedEntity> classify(ISimilarityClassifierProvider provider, IEncoder encoder,
			String smartsModuleId, String query) {
		long startTime = System.currentTimeMillis();
		List<ColumnEmbedding> col2vec = provider.getColumnEmbeddings(smartsModuleId);
		List<Token> tokenizedQuery = Tokenizer.tokenize(query, true);
		// Outliers are encoded once per call and shared by every token and merge comparison below.
		Map<String, float[]> outlierEmbeddings = encodeOutliers(encoder, col2vec);
		Deque<IntermediateMatch> intermediateMatchesStack = new ArrayDeque<>();
		for (Token token : tokenizedQuery) {
			float[] tokenEmbedding = encoder.encodeQuery(token.getText());
			int len = token.getText().length();
			List<ScoredColumnEmbedding> tokenMatches = findSimilarColumnsTopN(encoder, tokenEmbedding, len, col2vec,
					outlierEmbeddings, TOP_N);
			intermediateMatchesStack.add(new IntermediateMatch(token, tokenMatches));
		}

		List<IntermediateMatch> refinedMatches = new ArrayList<>();
		// Entries are merged pairwise from the front. A successful merge replaces both entries
		// with the merged one at the head, so a run of three or more tokens can grow into one span
		// step by step.
		while (intermediateMatchesStack.size() >= 2) {
			IntermediateMatch firstEntry = intermediateMatchesStack.pollFirst();
			IntermediateMatch refinedMatch = forwardMerge(encoder, col2vec, outlierEmbeddings, query, firstEntry,
					intermediateMatchesStack.peekFirst());
			if (refinedMatch != null) {
				refinedMatches.add(refinedMatch);
				// Discards the second entry, which is now covered by the merged span; the merged
				// match was already recorded in refinedMatches.
				intermediateMatchesStack.pollFirst();
				// put the merged match back so it can be merged further with the next entry
				if (!intermediateMatchesStack.isEmpty()) {
					// When the merged match is pushed back and later fails to merge, it is already
					// in refinedMatches; the contains check below stops it from being added twice.
					// When the stack is empty the merge is final and is not pushed back.
					intermediateMatchesStack.addFirst(refinedMatch);
				}
				continue;
			}

			// do not add the original match if it is already covered in a better deep merge
			// can have nested merges when you have three or more intermediate matches
			if (!refinedMatches.contains(firstEntry)) {
				refinedMatches.add(firstEntry);
			}
		}
		// The last remaining entry could not be merged forward, so it is kept as is. If the last
		// step was a merge that emptied the stack, nothing is left here.
		if (!intermediateMatchesStack.isEmpty()) {
			refinedMatches.add(intermediateMatchesStack.pollFirst());
		}

		List<MatchedEntity> result = pruneMatches(refinedMatches).stream().map(ValueToColumnClassifier::createMatchedEntity)
				.collect(Collectors.toList());

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Query=[{}]\nClassified in [{}]ms", query, System.currentTimeMillis() - startTime);
		}
		return result;
	}

	public static List<MatchedEntity> classify(ISimilarityClassifierProvider provider, IEncoder encoder,
			String smartsModuleId, List<Entity> nluEntities) {
		long startTime = System.currentTimeMillis();
		List<ColumnEmbedding> col2vec = provider.getColumnEmbeddings(smartsModuleId);
		Map<String, float[]> outlierEmbeddings = encodeOutliers(encoder, col2vec);
		// The entity start offset is cast to int, so offsets above Integer.MAX_VALUE would not be
		// kept exactly.
		List<Token> nluEntitiesFiltered = nluEntities.stream().map(e -> new Token((int) e.getStart(), e.getText()))
				.collect(Collectors.toList());
		List<IntermediateMatch> intermediateMatches = new ArrayList<>();
		for (Token q : nluEntitiesFiltered) {
			IntermediateMatch subQueryMatches = getSubQueryMatches(q, encoder, col2vec, outlierEmbeddings);
			if (subQueryMatches != null) {
				intermediateMatches.add(subQueryMatches);
			}
		}

		List<MatchedEntity> result = pruneMatches(intermediateMatches).stream().map(ValueToColumnClassifier::createMatchedEntity)
				.collect(Collectors.toList());

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("[{}] entities were classified in [{}]ms\nThese are the entities:\n", nluEntities.size(),
					System.currentTimeMillis() - startTime);
			nluEntities.forEach(entity -> LOGGER.debug("Entity: [{}]\n", entity.getText()));
		}

		return result;
	}

	private static IntermediateMatch getSubQueryMatches(Token subQuery, IEncoder encoder, List<ColumnEmbedding> col2vec,
			Map<String, float[]> outlierEmbeddings) {
		// the ne sub query might have preceding stop words, e.g., 'the account number'
		// or 'all technicians'
		subQuery = PreProcessor.removeTrailingAndLeadingStopWords(subQuery);

		String subQueryText = subQuery.getText();
		// check if the last word contains the column name
		int lastWordIndex = subQueryText.lastIndexOf(SPACE);
		// A value must come before the last space; a single-word or leading-space sub query skips
		// the column-name check and goes to normal processing.
		if (lastWordIndex > 0) {
			String colName = subQueryText.substring(lastWordIndex + 1);
			String filter = subQueryText.substring(0, lastWordIndex);
			float[] filterEmbedding = encoder.encodeQuery(filter);
			List<ScoredColumnEmbedding> subQueryMatches = findSimilarColumnsTopN(encoder, filterEmbedding, filter.length(),
					col2vec, outlierEmbeddings, TOP_N);
			if (!subQueryMatches.isEmpty()) {
				String queryColumnName = subQueryMatches.get(0).getColumnEmbedding().getId();
				// The whole sub query is matched only if the trailing word is not the name, or the
				// plural of the name, of the top column for the filter part. Otherwise just the
				// filter part is matched and the column name is dropped from the covered text.
				if (colName.equalsIgnoreCase(queryColumnName) || NlpUtility.isPluralOf(colName, queryColumnName)) {
					// if the last word is the column name, use the highest scoring match from the
					// first part of the sub query as the sub query match
					Token token = new Token(subQuery.getStartCharIndex(), filter);
					return new IntermediateMatch(token, subQueryMatches);
				}
			}
		}

		// normal processing
		float[] subQueryEmbedding = encoder.encodeQuery(subQueryText);
		int len = subQuery.getText().length();
		List<ScoredColumnEmbedding> subQueryMatches = findSimilarColumnsTopN(encoder, subQueryEmbedding, len, col2vec,
				outlierEmbeddings, TOP_N);
		Token subQueryToken = new Token(subQuery.getStartCharIndex(), subQuery.getText());
		return new IntermediateMatch(subQueryToken, subQueryMatches);
	}

	private static List<IntermediateMatch> pruneMatches(List<IntermediateMatch> iMatches) {
		// Matches are kept only if their best score passes CONFIDENCE_THR; then each kept match
		// has its column list reduced to columns above the threshold. The lists are replaced in
		// place, so the IntermediateMatch objects passed in are changed too.
		List<IntermediateMatch> matchesWithHighScores = iMatches.stream()
				.filter(im -> im.getMatches() != null)
				.filter(im -> getHighestScoringMatch(im) > CONFIDENCE_THR)
				.collect(Collectors.toList());
		for (IntermediateMatch match : matchesWithHighScores) {
			match.setMatches(match.getMatches().stream()
					.filter(im -> im.getScore() > CONFIDENCE_THR)
					.collect(Collectors.toList()));
		}
		return matchesWithHighScores;
	}

	private static float getHighestScoringMatch(IntermediateMatch iMatch) {
		if (iMatch == null) {
			return 0;
		}
		List<ScoredColumnEmbedding> matches = iMatch.getMatches();
		if (matches == null || matches.isEmpty()) {
			return 0f;
		}
		return matches.get(0).getScore();
	}

	private static List<String> getMatchedColumnIds(IntermediateMatch iMatch) {
		if (iMatch == null) {
			return Collections.emptyList();
		}
		List<ScoredColumnEmbedding> matches = iMatch.getMatches();
		if (matches == null || matches.isEmpty()) {
			return Collections.emptyList();
		}
		return matches.stream()
				.map(m -> m.getColumnEmbedding().getIdForExpression())
				.collect(Collectors.toList());
	}

	/**
	 * Merge two adjacent matches if the result is considered better than either of
	 * the individual matches
	 * 
	 * @param m1: first match
	 * @param m2: second match
	 * 
	 * @return IntermediateMatch: merged match
	 */
	@SuppressWarnings("PMD.NPathComplexity")
	private static IntermediateMatch forwardMerge(IEncoder encoder, List<ColumnEmbedding> col2vec,
			Map<String, float[]> outlierEmbeddings, String query, IntermediateMatch m1, IntermediateMatch m2) {
		// Without candidates for both sides there is no score to compare with, so no merge is
		// attempted.
		if (m1.getMatches().isEmpty() || m2.getMatches().isEmpty()) {
			return null;
		}

		float m1Score = getHighestScoringMatch(m1);
		float m2Score = getHighestScoringMatch(m2);
		List<String> m1MatchedColumns = getMatchedColumnIds(m1);
		List<String> m2MatchedColumns = getMatchedColumnIds(m2);

		// Uses the original query text between the two token offsets, so the whitespace and
		// punctuation between tokens are part of the merged span and are checked by
		// JOIN_TOKENS_PATTERN.
		String mergedQuery = query.substring(m1.getToken().getStartCharIndex(), m2.getToken().getEndCharIndex());

		// Spans joined by "or", "and", or an inner comma or semicolon are separate values and are
		// never merged. A trailing comma or semicolon at the end of the span does not block the
		// merge.
		if (mergedQuery.matches(JOIN_TOKENS_PATTERN)) {
			return null;
		}

		float[] mergedQueryEmbedding = encoder.encodeQuery(mergedQuery);
		int mergedQueryLen = mergedQuery.length();
		if (LOGGER.isDebugEnabled() && (null == mergedQueryEmbedding || VectorUtility.norm(mergedQueryEmbedding) < EPS)) {
			LOGGER.debug(
					"The encoder returned a trivial vector for the query [{}]. "
							+ "The query may have been comprised of OOVs and stop words, which resulted in a null embedding.",
					mergedQuery);
		}

		List<ScoredColumnEmbedding> mergedQueryMatches = findSimilarColumnsTopN(encoder, mergedQueryEmbedding,
				mergedQueryLen, col2vec, outlierEmbeddings, TOP_N);

		if (mergedQueryMatches.isEmpty()) {
			return null;
		}

		float topMergedQueryScore = mergedQueryMatches.get(0).getScore();
		String topMergedQueryColumn = mergedQueryMatches.get(0).getColumnEmbedding().getIdForExpression();

		// do not merge values from two different columns if one of them is column name,
		// e.g., motor type
		// this may cause big false positives, e.g.,
		// `unassigned equipment and unassigned request` should probably remain two
		// separate matches
		// even though the merged one `unassigned equipment and unassigned request` has
		// good embeding.
		if (!isColumnName(m1, m2) && (
				// if merged score is higher than stored merged match threshold
				topMergedQueryScore >= CONFIDENCE_THR_MERGE
						||
						// or merged score is better than max of the two
						topMergedQueryScore >= Math.max(m1Score, m2Score) + MIN_INCREASE
						||
						// or merged score is comparable to max of two and top hit is
						// from one of the two columns
						topMergedQueryScore >= Math.max(m1Score, m2Score) - MIN_INCREASE
								&& (m1MatchedColumns.contains(topMergedQueryColumn)
										|| m2MatchedColumns.contains(topMergedQueryColumn)))) {
			Token mergedToken = new Token(m1.getToken().getStartCharIndex(), mergedQuery);
			return new IntermediateMatch(mergedToken, mergedQueryMatches);
		}
		return null;
	}

	private static MatchedEntity createMatchedEntity(IntermediateMatch iMatch) {
		MatchedEntity entity = new MatchedEntity();
		entity.setCharOffsetBegin(iMatch.getToken().getStartCharIndex());
		entity.setCharOffsetEnd(iMatch.getToken().getEndCharIndex());
		entity.setCoveredText(iMatch.getToken().getText());

		iMatch.getMatches().forEach(match -> {
			MatchedFeature matchedFeature = new MatchedFeature();
			matchedFeature.setFeatureType(FeatureType.COLUMN_NAME);
			matchedFeature.setMatchReason(MatchReason.DATA_VALUE);
			matchedFeature.setConfidence(match.getScore());

			Feature feature = new Feature();
			ColumnEmbedding matchColumnEmbedding = match.getColumnEmbedding();
			feature.setIdForExpression(matchColumnEmbedding.getIdForExpression());
			feature.setDatasetRef(matchColumnEmbedding.getDatasetId());
			feature.setColumnInfoRef(matchColumnEmbedding.getId());
			matchedFeature.setFeature(feature);

			entity.getMatchedFeatures().add(matchedFeature);
		});

		return entity;
	}

	/**
	 * @param encoder: encoder to consider
	 * @param v:       query embedding vector to match against each column
	 *                 embeddings in col2vec
	 * @param col2vec: all available column embeddings for a dataset
	 * @return the topN columns in dataset with their corresponding similarity scores
	 */
	public static List<ScoredColumnEmbedding> findSimilarColumnsTopN(IEncoder encoder, float[] v, int len,
			List<ColumnEmbedding> col2vec, Map<String, float[]> outlierEmbeddings, int topN) {
		if (v == null) {
			return Collections.emptyList();
		}
		List<ScoredColumnEmbedding> result = new ArrayList<>();
		for (ColumnEmbedding col : col2vec) {
			// Each column is scored by its best centroid, so a column with many centroids is
			// matched if any one of them is close. A column with no centroids keeps
			// -Float.MAX_VALUE before penalties.
			float maxScorePerCol = -Float.MAX_VALUE;
			for (float[] centroid : col.getEmbedding()) {
				float score = (float) WordEmbeddingUtility.cosine(centroid, v);
				if (score > maxScorePerCol) {
					maxScorePerCol = score;
				}
			}
			// The length penalty is applied before the outlier comparison, so an outlier hit is
			// never reduced by it and can lift a column whose centroids scored poorly.
			maxScorePerCol -= lengthPenalty(col, len);
			List<String> outliers = col.getOutlier();
			if (outliers != null && !outliers.isEmpty() && outlierEmbeddings != null && !outlierEmbeddings.isEmpty()) {
				float outlierScore = findSimilarOutlier(v, outliers, outlierEmbeddings);
				maxScorePerCol = Math.max(outlierScore, maxScorePerCol);
			}
			ScoredColumnEmbedding scoredColumnEmbedding = new ScoredColumnEmbedding(col, maxScorePerCol);
			result.add(scoredColumnEmbedding);
		}

		// Scores are sorted descending, so index 0 of every match list is the best column;
		// forwardMerge, isColumnName, getSubQueryMatches and getHighestScoringMatch all rely on
		// this. The subList is a view of the sorted copy; with topN larger than the column count
		// all columns are returned.
		return result.stream()
				.sorted(Comparator.comparing(ScoredColumnEmbedding::getScore).reversed())
				.collect(Collectors.toList())
				.subList(0, Math.min(topN, result.size()));

	}

	private static float findSimilarOutlier(float[] v, List<String> outliers, Map<String, float[]> outlierEmbeddings) {
		float maxOutlierScore = -Float.MAX_VALUE;
		for (String outlier : outliers) {
			if (outlierEmbeddings.containsKey(outlier)) {
				float score = (float) WordEmbeddingUtility.cosine(outlierEmbeddings.get(outlier), v);
				if (score > maxOutlierScore) {
					maxOutlierScore = score;
				}
			}
		}
		// only near-exact outlier matches escape the penalty
		if (maxOutlierScore < EXACT_MATCH_THRESHOLD) {
			maxOutlierScore -= OUTLIER_PENALTY;
		}
		return maxOutlierScore;
	}

	// penalize queries whose length falls outside the column's sampled value length range
	private static float lengthPenalty(ColumnEmbedding col, int len) {
		SampleExtraFeatures extraFeatures = col.getExtraFeatures();
		if (extraFeatures != null) {
			// Example: sampled lengths 4..10 give an allowed range of 2..15 (10*1.5, 4*0.5,
			// truncated to int); a 16-character query loses 0.1 from the centroid score.
			int maxL = (int) (extraFeatures.getMaxLength() * (1.0 + LENGTH_MARGIN));
			int minL = (int) (extraFeatures.getMinLength() * (1.0 - LENGTH_MARGIN));
			if (len > maxL || len < minL) {
				return LENGTH_PENALTY;
			}
		}
		return 0;
	}

	private static boolean isColumnName(IntermediateMatch m1, IntermediateMatch m2) {
		// Compares the second token's text with the id of m1's top column, case-insensitively, to
		// detect "value column-name" pairs such as "motor type".
		String colName = m1.matches.get(0).getColumnEmbedding().getId();
		String token = m2.getToken().getText();
		return colName.equalsIgnoreCase(token);
	}

	/**
	 * Without a bigram encoder instance, the k-means encoder is built without out-of-vocabulary
	 * support.
	 */
	private static IEncoder getEncoder(WordEmbedding wordEmbedding) {
		BigramEncoder instance = BigramEncoder.getInstance();
		if (instance == null) {
			LOGGER.debug(
					"Failed to get embedding for oov words. Similarity Classifier may "
							+ "not have been initialized properly or oov embedding is disabled");
			return new KMeansEncoder(wordEmbedding);
		} else {
			return new KMeansEncoder(wordEmbedding, (IOovEncoder) instance);
		}
	}

	/**
	 * Given an Encoder and column embeddings, this method encodes all the outliers
	 *
	 * @param encoder  The Encoder to use
	 * @param col2vec  The column embeddings which have outliers
	 * @return A Map of outlier strings to their embeddings
	 */
	public static Map<String, float[]> encodeOutliers(IEncoder encoder, List<ColumnEmbedding> col2vec) {
		Map<String, float[]> outliersEmbeddings = new HashMap<>();
		for (ColumnEmbedding col : col2vec) {
			List<String> outliers = col.getOutlier();
			if (outliers != null && !outliers.isEmpty()) {
				for (String oulier : outliers) {
					float[] encodeQuery = encoder.encodeQuery(oulier);
					// Outliers the encoder cannot embed are left out of the map, so
					// findSimilarOutlier skips them.
					if (encodeQuery != null) {
						outliersEmbeddings.put(oulier, encodeQuery);
					}
				}
			}
		}
		return outliersEmbeddings;
	}

	static class IntermediateMatch {

		private Token token;

		private List<ScoredColumnEmbedding> matches;

		public IntermediateMatch(Token token, List<ScoredColumnEmbedding> matches) {
			super();
			this.token = token;
			this.matches = matches;
		}

		public Token getToken() {
			return token;
		}

		public List<ScoredColumnEmbedding> getMatches() {
			return matches;
		}

		public void setMatches(List<ScoredColumnEmbedding> matches) {
			this.matches = matches;
		}

	}

}
