/*
 * Scores the influencer candidates on statistics. Candidates carrying a degenerate concept are
 * removed first. Candidates in the target table then gain points from their bivariate statistics
 * with the target field. Every remaining candidate gains 0.5 for an outlier concept and then loses
 * its null ratio, floored at zero. Purging comes before scoring, so removed candidates are never
 * scored. The null penalty is applied last, so it reduces the bonuses already added.
 */
package com.ibm.smarts.fields.recommender.core.influencers;

import com.ibm.smarts.fields.recommender.core.AbstractAnalysisStep;
import com.ibm.smarts.fields.recommender.core.BaseFieldsAnalysisContext;
import com.ibm.smarts.ontology.util.Pair;
import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.Statistic;
import com.ibm.smarts.schema.StatisticType;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NumericMetadataEvaluation extends AbstractAnalysisStep<InfluencersAnalysisContext> {

    private static final String OUTLIER_ID = "http://www.ibm.com/ontologies/waca/application#HasOutlier";

    private static final Logger LOGGER = LoggerFactory.getLogger(NumericMetadataEvaluation.class);

    @Override
    public void execute(@Nonnull InfluencersAnalysisContext rfac) {
        // Candidates are collected first and removed afterwards, because removing them during the
        // forEachRemaining pass over the same collection would break its iterator.
        List<InfluencersAnalysisContext.InfluencerCandidate> toPurge = new ArrayList<>(rfac.getInfluencersCandidates().size());
        rfac.getInfluencersCandidates().iterator().forEachRemaining(r -> {
            if (isDegenerated(r)) {
                toPurge.add(r);
                LOGGER.info("purged candidate [{}] in dataset [{}]", r.getField().getId(), r.getTableID());
            }
        });
        rfac.getInfluencersCandidates().removeAll(toPurge);
        adjustScoreViaCorr(rfac);
        rfac.getInfluencersCandidates().iterator().forEachRemaining(r -> {
            if (r.getField().getSemanticInfo().getConcepts()
                    .stream()
                    .anyMatch(c -> OUTLIER_ID.equals(c.getConceptID()))) {
                // The outlier bonus is added before adjustScoreViaDataQuality, so the null penalty
                // is taken from the total including this bonus.
                r.setStatsScore(r.getStatsScore() + 0.5f);
            }
            adjustScoreViaDataQuality(r);
        });
    }

    private boolean isDegenerated(InfluencersAnalysisContext.InfluencerCandidate r) {
        return r.getField().getSemanticInfo().getConcepts().stream().anyMatch(this::isDegenerated);
    }

    private void adjustScoreViaCorr(InfluencersAnalysisContext rfac) {
        DatasetInfo targetTable = getTargetTable(rfac);

        // Without bivariate statistics on the target table, the correlation bonuses are skipped
        // entirely and only a warning is logged.
        if (Optional.ofNullable(targetTable.getBivariateStatistics()).isPresent()) {
            Map<Pair<String, String>, BivariateStatistics> bvMap = getBVMapAndStoreIfAbsent(rfac, targetTable);
            List<BivariateStatistics> targetBVs = new ArrayList<>();
            SmartsModuleUtil.getFlattenedColumns(targetTable)
                    .forEach(col -> {
                        BivariateStatistics bv = getBivariate(bvMap, rfac.getTargetFieldID(), col.getId());
                        // A pairing of the target field with a column is kept when its
                        // CORR_MEASURE value is in range, or when the other column already has a
                        // positive influential score.
                        if (bv != null && (valueInRange(bv, rfac, CORR_MEASURE) || isInfluential(bv, rfac)))
                            targetBVs.add(bv);
                    });

            // Only candidates in the target table receive correlation bonuses. Candidates from
            // joined tables keep their current stats score.
            rfac.getInfluencersCandidates()
                    .stream()
                    .filter(can -> can.getTableID().equals(targetTable.getId()))
                    .forEach(can -> adjustScoreViaCorr(can, targetBVs, rfac));

        } else {
            LOGGER.warn("The target dataset [{}] doesn't have bivariates", targetTable.getName());
        }
    }


    private boolean isInfluential(BivariateStatistics bv, InfluencersAnalysisContext rfac) {
        // Takes whichever column of the pair is not the target and looks it up as a candidate of
        // the target table. It returns true only when that candidate exists and its influential
        // score is above zero.
        String otherField = rfac.getTargetFieldID()
                .equals(bv.getColumn1()) ?
                bv.getColumn2() :
                bv.getColumn1();
        InfluencersAnalysisContext.InfluencerCandidate influencerCandidate = rfac.getCandidatesMap().get(toFieldUID(otherField, rfac.getTargetFieldTableID()));
        if (null == influencerCandidate) {
            return false;
        }
        return Float.compare(influencerCandidate.getInfluentialScore(), 0.0f) > 0;
    }

    private void adjustScoreViaCorr(InfluencersAnalysisContext.InfluencerCandidate can,
                                    List<BivariateStatistics> bvs,
                                    BaseFieldsAnalysisContext rfac
    ) {
        // Each kept bivariate involving the candidate adds 1.0 when it is within the correlation
        // limit and 0.5 otherwise. For example, one pairing within the limit plus one outside it
        // adds 1.5.
        bvs.stream()
                .filter(bv -> hasFieldInBivarite(can.getField().getId(), bv))
                .forEach(bv -> {
                    if (isWithinCorrelationLimit(bv, rfac, CORR_MEASURE)) {
                        can.setStatsScore(can.getStatsScore() + 1.0f);
                    } else {
                        can.setStatsScore(can.getStatsScore() + 0.5f);
                    }
                });
    }


    private void adjustScoreViaDataQuality(InfluencersAnalysisContext.InfluencerCandidate r) {
        // The penalty applies only when the field has a statistics list. For example, a score of
        // 1.5 with 200 nulls in 1000 rows becomes 1.3, and a score of 0.5 on an all-null column
        // becomes 0.
        if (Optional.ofNullable(r.getField().getStatistics()).isPresent()) {
            float f = computeNullScore(r);
            float stats = r.getStatsScore() - f;
            r.setStatsScore(Float.compare(stats, 0.0f) > 0 ? stats : 0.0f);
        }
    }

    private float computeNullScore(InfluencersAnalysisContext.InfluencerCandidate r) {
        List<Statistic> stats = r.getField().getStatistics();
        Optional<Statistic> totalCnt = stats.stream().filter(st -> st.getType() == StatisticType.TOTAL_COUNT).findFirst();
        Optional<Statistic> nullCnt = stats.stream().filter(st -> st.getType() == StatisticType.NULL_COUNT).findFirst();

        // Missing either count gives no penalty. A zero total, or a column with every value null,
        // gives the full 1.0. Otherwise the result is nulls divided by total, with the cast to
        // float preventing integer division, so 250 of 1000 gives 0.25.
        if (totalCnt.isPresent() && nullCnt.isPresent()) {
            long totalCount = totalCnt.get().getValue().longValue();
            long nullCount = nullCnt.get().getValue().longValue();
            return totalCount == 0L || nullCount == totalCount ? 1.0f : (float) nullCount / totalCount;
        }
        return 0.0f;
    }

}
