package com.ibm.smarts.nlu.resolver.internal.processor;

import com.ibm.smarts.conversation.nlu.schema.intent.Aggregator;
import com.ibm.smarts.nlu.resolver.internal.resolver.ResolutionContext;
import com.ibm.smarts.nlu.resolver.internal.utils.Pair;
import com.ibm.smarts.nlu.resolver.resolution.entity.EntityResolution;
import com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint.Aggregation;
import com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint.Constraint;
import com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint.ConstraintType;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Optional;

/**
 * Lexical checks processor for {@link Aggregation}
 * <p>
 * This processor checks if the matched column name contains a synonym of the aggregator
 * applied to the entity. For eg, for a aggregation of COUNT, a column named like
 *
 * <pre>
 * num_count
 * </pre>
 * <p>
 * is a better match than a plain partial lexical match ({@link ProcessingRules#PART_LEXICAL_MATCH}).
 * Such a resolution gets the rule {@link ProcessingRules#PART_LEXICAL_AGGREGATOR_FIELD_MATCH}.
 */
public class AggregationLexicalProcessor implements IProcessor {

    /**
     * Keyed by aggregator; an aggregator with no entry here (for example COUNT_DISTINCT) never
     * earns the aggregator field rule, because lookups fall back to an empty list.
     */
    private static EnumMap<Aggregator, List<String>> aggregatorSynonymMap = new EnumMap<>(Aggregator.class);

    static {
        aggregatorSynonymMap.put(Aggregator.AVG, Arrays.asList("average", "avg"));
        aggregatorSynonymMap.put(Aggregator.COUNT, Arrays.asList("count", "count of", "how many", "number of"));
        aggregatorSynonymMap.put(Aggregator.MIN, Arrays.asList("min", "minimal", "minimum"));
        aggregatorSynonymMap.put(Aggregator.MAX, Arrays.asList("max", "maximal", "maximum"));
        aggregatorSynonymMap.put(Aggregator.SUM, Arrays.asList("sum", "total"));
    }

    @Override public Pair<ResolutionContext, EntityResolution> apply(
        Pair<ResolutionContext, EntityResolution> pair) {

        EntityResolution entityResolution = pair.getRight();
        ResolutionContext context = pair.getLeft();

        Optional<Constraint> aggregationOpt =
            context.getConstraints(entityResolution.getNluEntity()).stream()
                .filter(c -> (c.getConstraintType() == ConstraintType.AGGREGATION)).findFirst();

        // Only the first AGGREGATION constraint on the entity is considered. An entity without one
        // passes through unchanged.
        if (aggregationOpt.isPresent()) {
            Aggregation aggregation = (Aggregation) aggregationOpt.get();
            Aggregator aggregator = aggregation.getAggregator();
            String featureName = entityResolution.getMatchedFeature().getFeature().getFeatureKeyLC();

            if (featureName != null) {
                // Plain substring test on the lower-cased feature key, so "num_count" matches
                // "count", and "maximum" also matches "max". Multi-word synonyms such as "number
                // of" only match keys that contain the space.
                if (aggregatorSynonymMap.getOrDefault(aggregator, Collections.emptyList()).stream()
                    .anyMatch(featureName::contains)) {
                    // The rule is only added here, never removed, so earlier partial-match rules
                    // stay on the resolution alongside it.
                    entityResolution.addRule(ProcessingRules.PART_LEXICAL_AGGREGATOR_FIELD_MATCH);
                }
            }
        }

        return pair;
    }
}
