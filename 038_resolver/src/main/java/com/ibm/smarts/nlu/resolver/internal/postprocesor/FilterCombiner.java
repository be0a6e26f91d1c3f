/*
 * Merges filter entities whose current resolutions point at the same feature into one entry of the
 * context's filter combination map. Filters are grouped by the expression id of their resolved
 * feature. Within a group, the earliest-starting filter that already heads a combination absorbs
 * the others together with their own combined lists, and their entries are removed. The context is
 * changed in place and returned.
 */
package com.ibm.smarts.nlu.resolver.internal.postprocesor;

import com.ibm.smarts.nlu.resolver.internal.resolver.ResolutionContext;
import com.ibm.smarts.nlu.resolver.resolution.entity.EntityResolution;
import com.ibm.smarts.nlu.resolver.resolution.entity.ResolverEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class FilterCombiner implements IPostProcessor {

    @Override
    public ResolutionContext apply(ResolutionContext resolutionContext) {

        final Set<ResolverEntity> filters = resolutionContext.getFilterResolutionMap().keySet();

        // Filters without an entity resolution are left out of the grouping.
        final Map<String, List<ResolverEntity>> resolutionFilterMap = filters.stream()
                .filter(f -> resolutionContext.getEntityResolutionMap().containsKey(f))
                .collect(Collectors.groupingBy(f -> resolutionContext.getEntityResolutionMap().get(f)
                        .getMatchedFeature().getFeature().getIdForExpression()));

        final Set<ResolverEntity> filterCombinationKeys = resolutionContext.getFilterCombinationMap().keySet();

        //Merge filters resolved to the same feature into the earliest combination head
        final Collection<List<ResolverEntity>> combinations = resolutionFilterMap.values();
        combinations.forEach(list -> {
            // Sorting by start offset makes the head the earliest filter in the text among those
            // already in the combination map; a group with no such filter is left unchanged.
            list.sort(Comparator.comparingLong(ResolverEntity::getStart));
            final Optional<ResolverEntity> headFilterOpt = list.stream()
                    .filter(filterCombinationKeys::contains).findFirst();
            headFilterOpt.ifPresent(headFilter ->
            {
                final List<ResolverEntity> combined = resolutionContext.getFilterCombinationMap()
                        .computeIfAbsent(headFilter, f -> new ArrayList<>());

                for (ResolverEntity filter : list) {
                    // Skips the head itself and filters already merged, so a member is not added
                    // twice.
                    if (!filter.equals(headFilter) && !combined.contains(filter)) {
                        combined.add(filter);
                        combined.addAll(resolutionContext.getFilterCombinationMap()
                                .getOrDefault(filter, Collections.emptyList()));
                        resolutionContext.getFilterCombinationMap().remove(filter);
                    }
                }
            });

        });

        return resolutionContext;
    }
}
