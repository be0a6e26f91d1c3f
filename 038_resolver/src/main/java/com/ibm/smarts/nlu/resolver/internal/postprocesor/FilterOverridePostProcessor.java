/*
 * Ensures every NLU entity resolved by data value has an entry in the filter resolution map,
 * seeding a missing entry with a set holding only its current resolution.
 */
package com.ibm.smarts.nlu.resolver.internal.postprocesor;

import com.ibm.smarts.nlu.resolver.internal.resolver.ResolutionContext;
import com.ibm.smarts.nlu.resolver.resolution.entity.EntityResolution;
import com.ibm.smarts.nlu.resolver.resolution.entity.ResolverEntity;
import com.ibm.smarts.schema.MatchReason;

import java.util.HashSet;
import java.util.Set;

public class FilterOverridePostProcessor implements IPostProcessor {

    @Override
    public ResolutionContext apply(ResolutionContext resolutionContext) {

        resolutionContext.getNluEntities().stream()
              .filter(e-> {
                  final EntityResolution resolution = resolutionContext.getEntityResolutionMap().get(e);
                  // Entities with no resolution are skipped, and existing filter entries are kept
                  // as they are, because computeIfAbsent builds a set only for a missing key.
                  return resolution != null && resolution.getMatchReason().equals(MatchReason.DATA_VALUE);
                  } )
              .forEach( e-> {
                  final Set<EntityResolution> set = resolutionContext.getFilterResolutionMap().computeIfAbsent(e,
                          k -> {
                            final Set<EntityResolution> set1 = new HashSet<>();
                            final EntityResolution resolution = resolutionContext.getEntityResolutionMap().get(k);
                            set1.add(resolution);
                              return set1;
                  });
              });
        return resolutionContext;
    }
}
