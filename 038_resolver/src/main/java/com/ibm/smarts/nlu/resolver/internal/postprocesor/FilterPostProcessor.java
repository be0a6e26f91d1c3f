/*
 * Moves a filter's resolution onto a feature that some column entity already projects, when a
 * close enough data-value candidate exists. The projected expression ids are collected once from
 * column resolutions. Each filter entity resolved to an unprojected feature is then compared with
 * its cheapest projected data-value candidate, and the entity resolution map is updated in place.
 */
package com.ibm.smarts.nlu.resolver.internal.postprocesor;

import com.ibm.smarts.nlu.resolver.internal.resolver.ResolutionContext;
import com.ibm.smarts.nlu.resolver.resolution.entity.EntityResolution;
import com.ibm.smarts.nlu.resolver.resolution.entity.EntityType;
import com.ibm.smarts.nlu.resolver.resolution.entity.ResolverEntity;
import com.ibm.smarts.schema.MatchReason;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

public class FilterPostProcessor implements UnaryOperator<ResolutionContext> {

	//Maximum confidence gap allowed when switching to a projected candidate
    private static final double FILTER_ALLOW_THRESHOLD = 0.10D;

    @Override
    public ResolutionContext apply(ResolutionContext resolutionContext) {
        final List<ResolverEntity> filters = resolutionContext.getNluEntities().stream()
                .filter(e -> e.getType().equals(EntityType.FILTER))
                .collect(Collectors.toList());

        final Map<ResolverEntity, EntityResolution> resolution = resolutionContext.getEntityResolutionMap();
        final Map<ResolverEntity, List<EntityResolution>> candidatesMap = resolutionContext.getEntityCandidateMap();

        // Only resolutions of COLUMN entities count as projected.
        final Set<String> projectionSet = resolution.entrySet()
                .stream()
                .filter(e -> e.getKey().getType().equals(EntityType.COLUMN))
                .map(e -> e.getValue().getMatchedFeature().getFeature().getIdForExpression())
                .collect(Collectors.toSet());

        for (ResolverEntity filter : filters) {
			final EntityResolution selected = resolution.get(filter);
           
			// Filters without a resolution, or already on a projected feature, are left unchanged.
			if (selected == null || projectionSet.contains(selected.getMatchedFeature().getFeature().getIdForExpression())) {
				continue;
			}

                    //Okay we have filter which is not projected
                    final Optional<EntityResolution> candidateOpt = candidatesMap.get(filter).stream()
                            .filter(r-> r.getMatchReason().equals(MatchReason.DATA_VALUE))
                            .filter(r -> projectionSet.contains(r.getMatchedFeature().getFeature().getIdForExpression()))
                            .min(Comparator.comparingDouble(EntityResolution::getCost));

                    // Only data-value candidates on a projected feature qualify, and the cheapest
                    // of them is the one tested.
                    candidateOpt.ifPresent( candidate-> {

                        //Only important if the filter field is not projected, then examine how close is it with respect to alternate
                        if (selected.getCost() > 0) {
                            // When the current pick has positive cost, the filter switches if the
                            // two confidences differ by less than 0.10 in either direction; for
                            // example, 0.80 and 0.86 differ by 0.06, so the filter switches.
                            double ratio = Math.abs(candidate.getMatchConfidence() - selected.getMatchConfidence());
                            if (ratio < FILTER_ALLOW_THRESHOLD) {
                                resolution.put(filter, candidate);
                            }
                        } else if (candidate.getCost() == 0) {
                            // A current pick with zero or lower cost is replaced only by a
                            // candidate whose cost is exactly zero.
                            resolution.put(filter, candidate);
                        }
            });



        }

        return resolutionContext;
    }
}
