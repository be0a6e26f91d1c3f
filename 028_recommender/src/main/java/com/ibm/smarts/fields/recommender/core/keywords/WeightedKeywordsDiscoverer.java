/*
 * Turns the text and semantic metadata of a module's datasets into a list of weighted keywords,
 * sorted by weight with the highest first. recommend runs a fixed sequence of steps over one
 * shared list of records. First, words from dataset and column labels and the names of column
 * concepts are collected. Then each record takes the confidence of the recommended field it came
 * from. Next, records are merged per keyword, and finally a weight is computed from the merged
 * scores. The interesting score must be applied before merging, because merged records no longer
 * carry a field expression ID. The weight must come after merging, because only aggregation sets
 * the term-frequency score.
 */
package com.ibm.smarts.fields.recommender.core.keywords;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.FieldRecommendationRecord;
import com.ibm.smarts.schema.FieldsRecommendation;
import com.ibm.smarts.schema.SemanticInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.TextInfo;
import com.ibm.smarts.schema.WeightedKeyword;
import com.ibm.smarts.schema.util.Builder;
import com.ibm.smarts.schema.util.OntologyCommon;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link WeightedKeywordsDiscoverer} composites statistics
 * and contextual insights to determine a weight of a keyword within a dataset
 */

public class WeightedKeywordsDiscoverer {
	/**
	 * A set of POS that are considered unwanted
	 */
	private static final List<String> UNWANTED_POS = Arrays.asList("CD", "SYM");
	private static final Logger LOGGER = LoggerFactory.getLogger(WeightedKeywordsDiscoverer.class);

	/**
	 * Expects the module's dataset list and the recommendation's field list to be non-null, as
	 * both are iterated directly; if no dataset yields a keyword, the result is an empty list.
	 */
	public List<WeightedKeyword> recommend(RequestContext reqCtx, SmartsModule smartsModule,
			FieldsRecommendation interestingFields) {
		// 1. collect keywords and map each keyword to a record
		List<WKRecord> wkRecordList = new LinkedList<>();

		// Records are appended in dataset order: first the dataset's label words, then for each
		// column its concept names followed by its label words. Repeated keywords stay as separate
		// records until aggregation.
		collectWKRecord(reqCtx, wkRecordList, smartsModule.getDatasets());

		// 2. apply interesting score to each record
		applyInterestingScore(wkRecordList, interestingFields);

		// 3. aggregate keywords
		List<WKRecord> aggregatedWKRecords = aggregate(wkRecordList);
		// compute weight
		computeWeight(aggregatedWKRecords);

		if (LOGGER.isDebugEnabled()) {
			aggregatedWKRecords.forEach(rec -> {
				LOGGER.debug(rec.toString());
			});
		}

		return output(aggregatedWKRecords);
	}

	private List<WeightedKeyword> output(List<WKRecord> aggregatedWKRecords) {
		return aggregatedWKRecords.stream().map(rec -> Builder.create(WeightedKeyword.class)
				.with(w -> w.setKeyword(rec.getKeyword())).with(w -> w.setWeight(rec.getWeight())).build())
				.sorted(Comparator.comparing(WeightedKeyword::getWeight).reversed()).collect(Collectors.toList());
	}

	private void collectWKRecord(RequestContext reqCtx, List<WKRecord> wkRecordList, List<DatasetInfo> dataSets) {
		dataSets.forEach(ds -> {
			collectWKRecordFromLabel(reqCtx, wkRecordList, ds.getLabel());
			// Flattened columns may be null, which collectWKRecordFromColumns treats as no
			// columns.
			collectWKRecordFromColumns(reqCtx, wkRecordList, SmartsModuleUtil.getFlattenedColumns(ds));
		});
	}

	private void collectWKRecordFromLabel(RequestContext reqCtx, List<WKRecord> wkRecordList, TextInfo label) {
		// Dataset labels have no semantic score and no field expression ID, so their interesting
		// score is looked up under a null ID and normally falls back to the 0 default.
		collectWKRecordFromLabel(reqCtx, wkRecordList, label, 0.0f, null);
	}

	private void collectWKRecordFromLabel(RequestContext reqCtx, List<WKRecord> wkRecordList, TextInfo label,
			float semanticScore, String idForExp) {
		// collect unique words, and extract from label
		if (Objects.nonNull(label) && Objects.nonNull(label.getPhrases())) {
			label.getPhrases().forEach(p -> {
				// A token becomes a keyword only if its significance exceeds 2, its text has at
				// least two characters and its local part-of-speech tag is not in UNWANTED_POS; a
				// phrase with no such token adds nothing.
				List<WKRecord> records = p.getTokens().stream()
						.filter(t -> t.getSignificance() > 2) // filtered out words with low significance
						.filter(t -> t.getText().length() > 1)// filter out single character terms
						.filter(t -> !UNWANTED_POS.contains(t.getPOSlocal())) // filter out POS in unwanted set
						.map(t -> {
							WKRecord rec = new WKRecord();
							// Lower-casing with the request locale makes, e.g., "Revenue" and
							// "revenue" one keyword when aggregate groups them.
							rec.setKeyword(t.getText().toLowerCase(reqCtx.locale));
							// Lexical score is a tenth of the significance, e.g. significance 5
							// gives 0.5; since significance must exceed 2, label keywords always
							// start above 0.2.
							rec.setLexicalScore(t.getSignificance() * 0.1f);
							rec.setSemanticScore(semanticScore);
							rec.setIdForExpression(idForExp);

							return rec;
						}).collect(Collectors.toList());
				wkRecordList.addAll(records);
			});
		}
	}

	private void collectWKRecordFromColumns(RequestContext reqCtx, List<WKRecord> wkRecordList,
			List<ColumnInfo> flattenedColumns) {
		if (flattenedColumns == null)
			return;

		flattenedColumns.forEach(col -> {
			// A column without semantic info, or without any qualifying concept, keeps 0 as the
			// semantic score for its label words.
			float semanticScore = 0.0f;
			SemanticInfo semanticInfo = col.getSemanticInfo();
			if (Objects.nonNull(semanticInfo)) {
				// Keeps concepts of the one common-domain ontology ID that are not in the common
				// concept ID set, ordered by confidence descending so the first element is the
				// strongest.
				List<ConceptInfo> conceptList = semanticInfo.getConcepts().stream()
						.filter(concept -> ConceptsUtil.getOntologyId(concept)
								.equals("http://www.ibm.com/ontologies/waca/domain/common")) // get high quality
																								// concepts
						.filter(concept -> !OntologyCommon.getCommonConceptIDs().contains(concept.getConceptID()))
						.sorted(Comparator.comparing(ConceptInfo::getConfidence).reversed()) // find the concept with
																								// maximum strength
						.collect(Collectors.toList()); // get high quality concepts
				
				if (!conceptList.isEmpty()) {
					// The column's label words inherit the highest concept confidence, e.g.
					// concepts at 0.9 and 0.4 give each label word 0.9, while each concept-name
					// record keeps its own confidence.
					semanticScore = conceptList.get(0).getConfidence();
					coolectWKRecordFromConcepts(reqCtx, wkRecordList, conceptList, col.getIdForExpression());
				}
			}
			collectWKRecordFromLabel(reqCtx, wkRecordList, col.getLabel(), semanticScore, col.getIdForExpression());
		});

	}

	/**
	 * Adds one record per concept, keyed by its lower-cased concept name; its lexical score stays
	 * at the default 0, so its weight comes from semantic, interesting and frequency scores.
	 */
	private void coolectWKRecordFromConcepts(RequestContext reqCtx, List<WKRecord> wkRecordList,
			List<ConceptInfo> conceptList, String idForExp) {
		conceptList.forEach(conceptInfo -> {
			WKRecord rec = new WKRecord();
			rec.setKeyword(ConceptsUtil.getConceptName(conceptInfo).toLowerCase(reqCtx.locale));
			rec.setSemanticScore(conceptInfo.getConfidence());
			rec.setIdForExpression(idForExp);
			wkRecordList.add(rec);
		});
	}

	private void applyInterestingScore(List<WKRecord> wkRecordList, FieldsRecommendation interestingFields) {
		// Maps each recommended field's expression ID to its confidence; Collectors.toMap throws
		// IllegalStateException if two records share an ID, so the IDs must be unique.
		final Map<String, Float> interestingScore = interestingFields.getRecommendedFields().stream()
				.collect(Collectors.toMap(FieldRecommendationRecord::getFieldIDForExpression,
						FieldRecommendationRecord::getConfidence));

		wkRecordList.forEach(wkRec -> {
			wkRec.setInterstingScore(interestingScore.getOrDefault(wkRec.getIdForExpression(), 0.0f));
		});

	}

	private void computeWeight(List<WKRecord> recordList) {
		recordList.forEach(rec -> {
			// Weight is 1 - e^-(sum of the four scores), which stays below 1 and grows with
			// diminishing returns; e.g. scores 0.5, 0.3, 0.9 and 0.2 sum to 1.9 and give about
			// 0.85.
			rec.setWeight((float) (1.0f - Math.exp(-(rec.getInterstingScore() + rec.getLexicalScore()
					+ rec.getSemanticScore() + rec.getTfScore()))));
		});
	}

	/**
	 * Builds one new record per lower-cased keyword holding the maximum of each score over its
	 * group; the expression ID is not carried over, and because each maximum starts at 0, no
	 * merged score is negative.
	 */
	private List<WKRecord> aggregate(List<WKRecord> wkRecordList) {
		Map<String, List<WKRecord>> wkRecordGroups = wkRecordList.stream()
				.collect(Collectors.groupingBy(WKRecord::getKeyword));

		List<WKRecord> consolidatedWKRecords = new ArrayList<>(wkRecordGroups.size());
		
		wkRecordGroups.values().forEach(recList -> {
			WKRecord rec = new WKRecord();
			float maxLexicalScore = 0.0f;
			float maxSemanticScore = 0.0f;
			float maxInterstingScore = 0.0f;
			
			for (WKRecord aRec:recList) {
				maxLexicalScore = Float.max(maxLexicalScore, aRec.getLexicalScore());
				maxSemanticScore = Float.max(maxSemanticScore, aRec.getSemanticScore());
				maxInterstingScore = Float.max(maxInterstingScore, aRec.getInterstingScore());
			}
			
			rec.setKeyword(recList.get(0).getKeyword());
			// Term frequency is the group's share of all collected records times 10, capped at 1:
			// 3 occurrences among 50 records give 0.6, while 6 would give 1.2 and are capped to
			// 1.0. The total is non-zero whenever a group exists.
			rec.setTfScore(Float.min(1.0f, recList.size() * 1.0f / wkRecordList.size() * 10.0f));
			rec.setLexicalScore(maxLexicalScore);
			rec.setSemanticScore(maxSemanticScore);
			rec.setInterstingScore(maxInterstingScore);

			consolidatedWKRecords.add(rec);
		});

		return consolidatedWKRecords;
	}

	/**
	 * Mutable holder for one keyword occurrence or, after aggregate, one merged keyword; every
	 * score is 0 until set.
	 */
	private static class WKRecord {
		String keyword;
		String idForExpression;
		float interstingScore;
		float lexicalScore;
		float semanticScore;
		float tfScore;
		private float weight;

		public String getKeyword() {
			return keyword;
		}

		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}

		public String getIdForExpression() {
			return idForExpression;
		}

		public void setIdForExpression(String idForExpression) {
			this.idForExpression = idForExpression;
		}

		float getInterstingScore() {
			return interstingScore;
		}

		void setInterstingScore(float interstingScore) {
			this.interstingScore = interstingScore;
		}

		float getLexicalScore() {
			return lexicalScore;
		}

		void setLexicalScore(float lexicalScore) {
			this.lexicalScore = lexicalScore;
		}

		float getSemanticScore() {
			return semanticScore;
		}

		void setSemanticScore(float semanticScore) {
			this.semanticScore = semanticScore;
		}

		float getTfScore() {
			return tfScore;
		}

		void setTfScore(float tfScore) {
			this.tfScore = tfScore;
		}

		public float getWeight() {
			return weight;
		}

		public void setWeight(float weight) {
			this.weight = weight;
		}

		@Override
		public String toString() {
			return "WKRecord [keyword=" + keyword + ", interstingScore=" + interstingScore + ", lexicalScore="
					+ lexicalScore + ", semanticScore=" + semanticScore + ", tfScore=" + tfScore + ", weight=" + weight
					+ ", idForExpression=" + idForExpression + "]";
		}
	}
}
