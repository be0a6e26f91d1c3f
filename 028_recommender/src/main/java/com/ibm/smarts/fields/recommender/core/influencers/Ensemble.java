package com.ibm.smarts.fields.recommender.core.influencers;

import com.ibm.smarts.fields.recommender.core.AbstractAnalysisStep;
import com.ibm.smarts.schema.FieldRecommendationRecord;
import com.ibm.smarts.schema.FieldsRecommendation;
import com.ibm.smarts.schema.FieldsRecommendationType;
import com.ibm.smarts.schema.util.Builder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * A combination component calculates final IFR score from stats & graph result
 */
public class Ensemble extends AbstractAnalysisStep<InfluencersAnalysisContext> {
	/**
	 * Most records kept after ranking and filtering.
	 */
	private static final int UPPER_LIMIT = 250;

	@Override
	public void execute(@Nonnull InfluencersAnalysisContext rfac) {
		FieldsRecommendation recommendation = Builder.create(FieldsRecommendation.class)
				.with(fr -> fr.setType(FieldsRecommendationType.INFLUENCER)).build();

		// The target field itself is excluded below, so the list may end up one short of the
		// candidate count.
		List<FieldRecommendationRecord> records = new ArrayList<>(rfac.getInfluencersCandidates().size());
		rfac.getInfluencersCandidates().stream().filter(r -> !isTarget(r, rfac)).forEach(r -> {
			// to make stats score comparable to graph result (0~1)
			// scale up the stats score a little with 1-exp(-x) where the x is indeed a
			// normalized score 0~1
			r.setStatsScore((float) (1 - Math.exp(-r.getStatsScore())));
			// Equal weights, so graph score 0.8 with scaled stats 0.39 gives about 0.6.
			r.setConfidence((float) (r.getInfluentialScore() * 0.5 + r.getStatsScore() * 0.5));

			records.add(Builder.create(FieldRecommendationRecord.class)
					.with(frr -> frr.setFieldID(r.getField().getId()))
					.with(frr -> frr.setFieldIDForExpression(r.getField().getIdForExpression()))
					.with(frr -> frr.setTableID(r.getTableID()))
					.with(frr -> frr.setConfidence(r.getConfidence()))
					.build());

		});
		
		// Rank the result by confidence, then by field id
		List<FieldRecommendationRecord> results = records.stream().sorted(Comparator
				.comparing(FieldRecommendationRecord::getConfidence)
				.reversed()
				.thenComparing(FieldRecommendationRecord::getFieldID))
				.collect(Collectors.toList());
		
		// with a positive lower limit, drop fields without any confidence
		if (!rfac.hasNoCorrelationLimit() && Float.compare(rfac.getCorrelationLowerLimit(),0.0f) > 0 
				&& !isMeasureCalculation(rfac.getTargetField())){
			results = results.stream().filter(f-> Float.compare(f.getConfidence(), 0.0f) > 0)
					.collect(Collectors.toList());
		}
		
		if(results.size()>UPPER_LIMIT) {
			// subList is a view over the sorted list; it is copied into the recommendation on the
			// next step.
			results = results.subList(0, UPPER_LIMIT);
		}
		
		recommendation.getRecommendedFields().addAll(results);
		rfac.setRecommendation(recommendation);
	}

	private boolean isTarget(InfluencersAnalysisContext.InfluencerCandidate candidate, InfluencersAnalysisContext rfac) {
		// A candidate is the target only when both table id and field id match.
		return candidate.getTableID().equals(rfac.getTargetFieldTableID())
				&& candidate.getField().getId().equals(rfac.getTargetFieldID());
	}

}
