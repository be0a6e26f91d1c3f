/*
 * Merges the matched features of several entities into the first one, then groups those features
 * by dataset reference into MatchedDataset objects, sorted by score from highest to lowest. Each
 * group also carries an NLP description of the entity's covered text, requested once per group. If
 * that request fails, the failure is logged and the group gets an empty description. The score
 * rewards a dataset-name match and adds weighted counts of column match reasons.
 */
package com.ibm.smarts.modelling.designer;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.nlp.api.SmartNLP;
import com.ibm.smarts.schema.FeatureType;
import com.ibm.smarts.schema.MatchReason;
import com.ibm.smarts.schema.MatchedEntity;
import com.ibm.smarts.schema.MatchedFeature;
import com.ibm.smarts.schema.TextInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchedEntityPkg {

	private final Logger LOGGER = LoggerFactory.getLogger(MatchedEntityPkg.class);

	private MatchedEntity matchedEntity;
	private List<MatchedDataset> groups;

	public MatchedEntityPkg(List<MatchedEntity> matchedEntities, RequestContext ctx, SmartNLP nlp) {
		// get(0) throws on an empty list, and the first entity is changed in place because its
		// feature list receives every other entity's features.
		this.matchedEntity = matchedEntities.get(0);

		// merge the matched features of all entities into the first one
		for(int i = 1; i < matchedEntities.size(); i++) {
			matchedEntity.getMatchedFeatures().addAll(matchedEntities.get(i).getMatchedFeatures());
		}
		groups = groupByQuerySubject(matchedEntity, ctx, nlp);
	}

	private List<MatchedDataset> groupByQuerySubject(MatchedEntity matchedEntity, RequestContext ctx, SmartNLP nlp) {
		// Features without a dataset reference are dropped. groupingBy gives no order, so the
		// descending sort on score below sets the final order.
		return matchedEntity.getMatchedFeatures().stream()
				.filter(f -> f.getFeature().getDatasetRef() != null)
				.collect(Collectors.groupingBy(f -> f.getFeature().getDatasetRef()))
				.entrySet().stream()
				.map(e -> {
					List<TextInfo> textInfos = Collections.emptyList();
					try {
						// The same covered text is sent for every group, so the NLP service is
						// called once per dataset.
						textInfos = nlp.describeText(ctx, new String[] {matchedEntity.getCoveredText()});
					} catch (Exception ex) {
						LOGGER.error(String.format("nlp could not understand the text {%s} :-( ", matchedEntity.getCoveredText()));
					}
					return new MatchedDataset(e.getKey(), aggregateFeatureScore(e.getValue()), matchedEntity.getCoveredText(), textInfos, e.getValue());
				})
				.sorted(Comparator.comparing(MatchedDataset::getScore).reversed())
				.collect(Collectors.toList());
	}

	private Float aggregateFeatureScore(List<MatchedFeature> features) {
		Float score = 0f;
		Map<FeatureType, List<MatchedFeature>> byType = features.stream().collect(Collectors.groupingBy(MatchedFeature::getFeatureType));

		// Only the first DATASET_NAME feature counts. With confidence 0.8, a FULL match adds
		// 50*1.8=90, a partial name or lemma adds 20*1.8=36, and any other reason adds 1.8.
		List<MatchedFeature> dsFeature = byType.getOrDefault(FeatureType.DATASET_NAME, Collections.emptyList());
		// if it a datasetName we give more credit
		if (!dsFeature.isEmpty()) {
			if (dsFeature.get(0).getMatchReason().equals(MatchReason.FULL)) {
				score+=50 * (1 + dsFeature.get(0).getConfidence());
			} else if (dsFeature.get(0).getMatchReason().equals(MatchReason.PARTIAL_NAME) || dsFeature.get(0).getMatchReason().equals(MatchReason.PARTIAL_LEMMA)) {
				score+=20 * (1 + dsFeature.get(0).getConfidence());
			} else {
				score+=1 + dsFeature.get(0).getConfidence();
			}
		}

		// - a calculate score based on feature's matchReason first
		Map<String, Map<MatchReason, Long>> featureMatchReasons = byType.getOrDefault(FeatureType.COLUMN_NAME, Collections.emptyList())
				.stream()
				.collect(Collectors.groupingBy(f -> f.getFeature().getColumnInfoRef(), Collectors.groupingBy(MatchedFeature::getMatchReason, Collectors.counting())));

		Map<String, Long> featureScores = new HashMap<>();
		// Each column scores 10 per FULL, 3 per PARTIAL_NAME, 2 per PARTIAL_LEMMA and 1 per
		// PARTIAL_CONCEPT feature; any other reason adds nothing.
		featureMatchReasons.forEach((k,v) -> {
			Long s = 0L;
			for(MatchReason k1: v.keySet()) {
				Long v1 = v.get(k1);
				if(k1.equals(MatchReason.FULL)) {
					s = s + 10 * v1;
				} else if(k1.equals(MatchReason.PARTIAL_NAME)) {
					s = s + 3 * v1;
				} else if(k1.equals(MatchReason.PARTIAL_LEMMA)) {
					s = s + 2 * v1;
				} else if(k1.equals(MatchReason.PARTIAL_CONCEPT)) {
					s = s + 1 * v1;
				}
			}
			featureScores.put(k, s);
		});

		// - take the top 3 features with their full score and the rest divided by their rank index
		List<Long> scoreList = featureScores.values().stream().sorted(Comparator.reverseOrder()).collect(Collectors.toList());
		// Column scores are taken in descending order. The first three are added in full, and each
		// later one is divided by its index in long division, so [10,10,3,3,2] gives
		// 10+10+3+3/3+2/4 = 24.
		for(int i = 0; i < scoreList.size(); i++) {
			if(i > 2) {
				score+=scoreList.get(i)/i;
			} else {
				score+=scoreList.get(i);
			}
		}
		// - finally normalize
		if(scoreList.size() > 10) {
			// With more than ten columns, the total is scaled by 10/n; for example, 12 columns
			// multiply it by about 0.833.
			score = score * (10.0f / scoreList.size());
		}
		return score;
	}

	public MatchedEntity getMatchedEntity() {
		return matchedEntity;
	}

	public List<MatchedDataset> getGroups() {
		return groups;
	}

}
