/*
 * Greedily picks up to maxNum influencer field ids to act as drivers, walking the influencers in
 * their given order. A field is kept only if it is a measure in its dataset and no bivariate
 * statistic links it to an already-kept field above 0.5. Earlier influencers therefore take
 * priority, and the result keeps their order.
 */
package com.ibm.smarts.content.recommender.internal.context.drivers;

import com.ibm.smarts.content.recommender.internal.util.QuickAccessSmartsModule;
import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.FieldRecommendationRecord;
import com.ibm.smarts.schema.Statistic;
import com.ibm.smarts.schema.util.ColumnIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DriverSelectorUtil {

    private static final float OBVIOUS_CORRELATION = 0.5f;

    public static List<String> execute(QuickAccessSmartsModule indexedSM, List<FieldRecommendationRecord> influencers,
                                       String targetFieldId, int maxNum) {
        List<String> columnIds = new ArrayList<>();
        for (FieldRecommendationRecord influencer : influencers) {
            // Example: influencers A, B and C are all measures, maxNum is 2, and B has a statistic
            // of 0.7 with A; then B is dropped and the result is [A, C].
            if (isMeasure(indexedSM, influencer.getFieldIDForExpression()) && !isHighlyCorrelatedWith(indexedSM, influencer.getFieldIDForExpression(), columnIds)) {
                columnIds.add(influencer.getFieldIDForExpression());
                // A maxNum of zero or less never equals the size, so every qualifying influencer
                // is kept.
                if (columnIds.size() == maxNum)
                    break;
            }
        }
        return columnIds;
    }

    /**
     * Finds the dataset that owns the column, then scans that dataset's measures for a matching
     * expression id.
     */
    private static boolean isMeasure(QuickAccessSmartsModule indexedSM, String columnIdForExpr) {
        DatasetInfo ds = indexedSM.getDatasetInfo(columnIdForExpr);
        List<ColumnInfo> measures = indexedSM.getAllMeasures(ds.getId());
        return measures.stream().anyMatch(c -> c.getIdForExpression().equals(columnIdForExpr));
    }

    /**
     * With nothing kept yet the list is empty, so the first measure is always accepted.
     */
    private static boolean isHighlyCorrelatedWith(QuickAccessSmartsModule indexedSM, String columnIdForExpr, List<String> columnIds) {
        return columnIds.stream().anyMatch(c ->
                isHighlyCorrelated(indexedSM, columnIdForExpr, c));
    }


    // Check if two columns are highly (obviously) correlated
    private static boolean isHighlyCorrelated(QuickAccessSmartsModule quickAccess, String ci1Id, String ci2Id) {
        // Only bivariates stored under the first column are looked up, for the pair in that
        // direction; a missing map or pair counts as not correlated.
        ColumnIdentifier ci1Identifier = quickAccess.getColumnIdentifier(ci1Id);
        Map<ColumnIdentifier, BivariateStatistics> bivs = quickAccess.getBivariates(ci1Identifier);
        if (bivs != null) {
            ColumnIdentifier ci2Identifier = quickAccess.getColumnIdentifier(ci2Id);
            if (bivs.containsKey(ci2Identifier)) {
                BivariateStatistics biv = bivs.get(ci2Identifier);
                if (isObvious(biv)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One statistic of any kind above 0.5 is enough; exactly 0.5 does not count, and values are
     * compared as floats.
     */
    private static boolean isObvious(BivariateStatistics biv) {
        for (Statistic stat : biv.getStatistics()) {
            if (stat.getValue().floatValue() > OBVIOUS_CORRELATION)
                return true;
        }
        return false;
    }

}
