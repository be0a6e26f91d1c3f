/*
 * Excludes filter resolutions that disagree with those listed in the context's filter resolution
 * map. When the entity has an entry there, a resolution whose feature expression id is not among
 * that entry's ids gets cost Double.MAX_VALUE; entities without an entry pass through unchanged.
 */
package com.ibm.smarts.nlu.resolver.internal.processor;

import com.ibm.smarts.nlu.resolver.internal.resolver.ResolutionContext;
import com.ibm.smarts.nlu.resolver.internal.utils.Pair;
import com.ibm.smarts.nlu.resolver.resolution.entity.EntityResolution;
import com.ibm.smarts.nlu.resolver.resolution.entity.ResolverEntity;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class FilterCombinatorProcessor implements IProcessor {
    @Override public Pair<ResolutionContext, EntityResolution> apply(
        final Pair<ResolutionContext, EntityResolution> pair) {
        Map<ResolverEntity, Set<EntityResolution>> resolutionsMap =
            pair.getLeft().getFilterResolutionMap();
        EntityResolution resolution = pair.getRight();
        if (resolutionsMap.containsKey(resolution.getNluEntity())) {
            // Ids are compared as strings, so any listed resolution with the same expression id
            // counts as a match.
            Set<String> resolutionSet = resolutionsMap.get(pair.getRight().getNluEntity())
                .stream()
                .map(r -> r.getMatchedFeature().getFeature().getIdForExpression())
                .collect(Collectors.toSet());

            if (!resolutionSet.contains(resolution.getMatchedFeature().getFeature().getIdForExpression())) {
                resolution.setCost(Double.MAX_VALUE);
            }
        }
        return pair;
    }
}
