/*
 * Rules out column resolutions that cannot carry the modifiers attached to their entity, by
 * setting their cost to Double.MAX_VALUE. Column info is read from the matched feature's JSON.
 * Aggregations other than counts, and any expression, need a FACT column. A data-value match with
 * no column info is ruled out whenever the entity has any constraint at all. The exclusion only
 * lasts if no later processor overwrites the cost, as both CostEvaluatorProcessor and
 * ConfidenceProcessor call setCost.
 */
package com.ibm.smarts.nlu.resolver.internal.processor;

import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.conversation.nlu.schema.intent.Aggregator;
import com.ibm.smarts.nlu.resolver.internal.resolver.ResolutionContext;
import com.ibm.smarts.nlu.resolver.internal.utils.Pair;
import com.ibm.smarts.nlu.resolver.resolution.entity.EntityResolution;
import com.ibm.smarts.nlu.resolver.resolution.entity.EntityType;
import com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint.Aggregation;
import com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint.Constraint;
import com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint.ConstraintType;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.FeatureType;
import com.ibm.smarts.schema.MatchReason;
import com.ibm.smarts.schema.UsageType;

public class ResolutionWithModifierProcessor implements IProcessor {

    /**
     * Example: SUM on a column whose usage is not FACT is ruled out, while COUNT or COUNT_DISTINCT
     * on the same column keeps its cost.
     */
    private void applyAggregationConstraints(EntityResolution entityResolution,
        Aggregation aggregation, ColumnInfo columnInfo) {
        if (!columnInfo.getUsage().equals(UsageType.FACT) && !aggregation.getAggregator()
            .equals(Aggregator.COUNT_DISTINCT) && !aggregation.getAggregator()
            .equals(Aggregator.COUNT)) {
            entityResolution.setCost(Double.MAX_VALUE);
        }
    }

    private void applyExpressionConstraints(EntityResolution entityResolution,
        ColumnInfo columnInfo) {
        if (columnInfo.getUsage() != UsageType.FACT) {
            entityResolution.setCost(Double.MAX_VALUE);
        }
    }

    @Override
    public Pair<ResolutionContext, EntityResolution> apply(
        Pair<ResolutionContext, EntityResolution> pair) {

        EntityResolution entityResolution = pair.getRight();

        // Only column entities resolved to a column-name feature are checked.
        if (!entityResolution.getNluEntity().getType().equals(EntityType.COLUMN) ||
            !entityResolution.getType().equals(FeatureType.COLUMN_NAME)) {
            return pair;
        }

        String columnInfoJson = entityResolution.getMatchedFeature().getFeature().getColumnInfo();
        if (columnInfoJson != null && !columnInfoJson.isEmpty()) {

            ColumnInfo columnInfo =
                CommonJAXBHelper.unmarshalFromJSON(ColumnInfo.class, columnInfoJson);

            // Every constraint is applied, so one failing constraint is enough to exclude the
            // resolution; constraints of other types are ignored.
            for (Constraint constraint : pair.getLeft()
                .getConstraints(entityResolution.getNluEntity())) {
                if (constraint.getConstraintType().equals(ConstraintType.AGGREGATION) &&
                    constraint instanceof Aggregation) {
                    applyAggregationConstraints(entityResolution, (Aggregation) constraint,
                        columnInfo);
                } else if (constraint.getConstraintType().equals(ConstraintType.EXPRESSION)) {
                    applyExpressionConstraints(entityResolution, columnInfo);
                }
            }
        } else if (entityResolution.getMatchedFeature().getMatchReason() == MatchReason.DATA_VALUE) {
            // Without column info, a data-value match is excluded as soon as its entity has any
            // constraint.
            if (!pair.getLeft().getConstraints(entityResolution.getNluEntity()).isEmpty()) {
                entityResolution.setCost(Double.MAX_VALUE);
            }
        }

        return pair;
    }
}
