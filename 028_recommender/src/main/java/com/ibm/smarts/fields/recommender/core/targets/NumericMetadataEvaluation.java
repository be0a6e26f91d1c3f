package com.ibm.smarts.fields.recommender.core.targets;

import com.ibm.smarts.fields.recommender.core.AnalysisStep;
import com.ibm.smarts.fields.recommender.core.BaseFieldsAnalysisContext;
import com.ibm.smarts.ontology.util.Pair;
import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.Statistic;
import com.ibm.smarts.schema.StatisticType;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Does score calculation based on bivariates and existing metadata of numeric
 * statistics of each of remaining candidates.
 */
public class NumericMetadataEvaluation implements AnalysisStep<TargetsAnalysisContext> {
    /**
     * A field carrying this concept gets 0.5 added to its stats score.
     */
    private static final String OUTLIER_ID = "http://www.ibm.com/ontologies/waca/application#HasOutlier";
    private static final Logger LOGGER = LoggerFactory.getLogger(NumericMetadataEvaluation.class);

    @Override
    public void execute(@Nonnull TargetsAnalysisContext tac) {
        // Steps run in order: the degenerate mark, the bivariate score, the outlier bonus, then
        // the null penalty.
        tac.getTargetCandidates().iterator().forEachRemaining(t -> {
            if (isDegenerated(t.getField())) {
                LOGGER.debug("{} is degenerated", t.getField().getId());
                // A degenerated field keeps this mark and skips the scoring steps below.
                t.setStatsScore(-1.0f);
                return;
            }

            // getSemanticInfo is read without a null check here; candidate discovery only admits
            // columns with semantic info.
            setStatsScore(t, tac);

            // adjust score based on existence of outlier concept.
            if (t.getField().getSemanticInfo().getConcepts().stream().anyMatch(c -> OUTLIER_ID.equals(c.getConceptID()))) {
                LOGGER.debug("{} has outlier", t.getField().getId());
                t.setStatsScore(t.getStatsScore() + 0.5f);
            }

            adjustScoreViaDataQuality(t);


        });
    }

    private void setStatsScore(TargetsAnalysisContext.TargetCandidate t, BaseFieldsAnalysisContext tac) {
        // check bivariates if they're present
        DatasetInfo targetTable = tac.getSmartsModule().getDatasets().stream()
                .filter(ds -> ds.getId().equals(t.getTableID())).findFirst().get();
        // This score reuses the candidate's shared counter, so running it twice on the same
        // candidate would count twice.
        Map<Pair<String, String>, BivariateStatistics> bvMap = getBVMapAndStoreIfAbsent(tac, targetTable);

        // If bvs aren't available,
        // we assume that the statistical score will be 1/(number of columns in the table);
        if (bvMap == null && targetTable.getBivariateStatistics().isEmpty()) {
            LOGGER.info("The target dataset [{}] doesn't have bivariates.", targetTable.getName());
            // A table with no flattened columns gives division by zero, which for floats yields
            // Infinity.
            t.setStatsScore(1.0f / SmartsModuleUtil.getFlattenedColumns(targetTable).size());
            return;
        }
        if (bvMap != null) {
            // count the columns whose bivariate with this field is within range
            SmartsModuleUtil.getFlattenedColumns(targetTable).forEach(col -> {
                BivariateStatistics bv = getBivariate(bvMap, t.getField().getId(), col.getId());
                if (bv != null && valueInRange(bv, tac, CORR_MEASURE)) {
                    t.getCounter().incrementAndGet();
                }
            });
            // Gives the fraction of the table's columns whose bivariate with this field is in
            // range; for example 3 of 12 gives 0.25.
            t.setStatsScore((float) t.getCounter().get()
                    / SmartsModuleUtil.getFlattenedColumns(targetTable).size());

        }
    }




    private boolean isDegenerated(ColumnInfo col) {
        // a column is degenerated if any of its concepts is degenerated, such as ID
        return col.getSemanticInfo().getConcepts().stream().anyMatch(this::isDegenerated);
    }


    /**
     * Get a score about the quality of data for a field so that an empty or all-null field shall not be recommended
     * as an interesting field
     */
    private void adjustScoreViaDataQuality(TargetsAnalysisContext.TargetCandidate tc) {
        if (Optional.ofNullable(tc.getField().getStatistics()).isPresent()) {
            float nullScore = computeNullScore(tc);
            float stats = tc.getStatsScore() - nullScore;
            // Subtracts the null fraction and floors at 0, so a field whose values are all null or
            // that has no rows ends at 0.
            tc.setStatsScore(Float.compare(stats, 0.0f) > 0 ? stats : 0.0f);
        }
    }

    private float computeNullScore(TargetsAnalysisContext.TargetCandidate tc) {
        List<Statistic> stats = tc.getField().getStatistics();
        Optional<Statistic> totalCnt = stats.stream().filter(st -> st.getType() == StatisticType.TOTAL_COUNT)
                .findFirst();
        Optional<Statistic> nullCnt = stats.stream().filter(st -> st.getType() == StatisticType.NULL_COUNT)
                .findFirst();

        if (totalCnt.isPresent() && nullCnt.isPresent()) {
            long totalCount = totalCnt.get().getValue().longValue();
            long nullCount = nullCnt.get().getValue().longValue();

            // An empty field or an all-null field counts as fully null.
            return (totalCount == 0 || nullCount == totalCount) ? 1.0f : nullCount * 1.0f / totalCount;
        }

        // Without both counts no penalty is applied.
        return 0.0f;
    }
}
