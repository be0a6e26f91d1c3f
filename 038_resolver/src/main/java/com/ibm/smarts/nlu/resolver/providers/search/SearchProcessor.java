package com.ibm.smarts.nlu.resolver.providers.search;

import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.nlu.resolver.internal.resolver.ResolutionContext;
import com.ibm.smarts.nlu.resolver.internal.utils.Pair;
import com.ibm.smarts.nlu.resolver.resolution.entity.EntityResolution;
import com.ibm.smarts.nlu.resolver.resolution.entity.ResolverEntity;
import com.ibm.smarts.schema.MatchReason;
import com.ibm.smarts.schema.MatchedEntity;
import com.ibm.smarts.schema.MatchedFeature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class SearchProcessor implements ISearchProcessor {
    private final static float MAX_CONFIDENCE = 1.0f;
    /**
     * A split happens only when the first matched feature's confidence is at least this value.
     */
    private final static float FILTER_SPLIT_THRESHOLD = 0.7f;

    /**
     * An entity matches when its text equals the covered text exactly, or its span encloses the
     * match offsets.
     */
    private List<ResolverEntity> findNluEntity(List<ResolverEntity> nluEntities, String coveredText,
                                               int startCoverText, int endCoverText) {
        return nluEntities
                .stream()
                .filter(entity ->  entity.getText().equals(coveredText) ||
                        (entity.getStart() <= startCoverText && entity.getEnd() >= endCoverText))
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Case-insensitive only when coveredText is already lower case, as every caller passes it.
     */
    private List<ResolverEntity> findContainingNluEntity(List<ResolverEntity> nluEntities, String coveredText) {
        return nluEntities
                .stream()
                .filter(entity ->  entity.getText().toLowerCase().contains(coveredText))
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * One-many mappings of LexicalEntity to filters can result in an entity that is part entity, part lexical.
     *
     * For example, "blue bag" can be replaced with "blue" and then filtered by "bag".
     *
     * @param context              Context to work with
     * @param match                Filter match to split the entity with
     * @param processedEntities    Entities that were already mapped
     * @return true if an entity was split
     */
    private boolean splitEntityUsingFilterMatch(ResolutionContext context, MatchedEntity match,
                                                List<ResolverEntity> processedEntities) {
        // NLP may choose less token words of a composite entity, for example "kitchen soup" vs "soup"
        String matchTextLC = match.getCoveredText().toLowerCase();
        // Only the first containing entity is checked against processedEntities. A match with no
        // features skips the threshold test.
        List<ResolverEntity> entities = findContainingNluEntity(context.getSearchableEntities(), matchTextLC);

        // if none, or entity already mapped, or not above threshold, we shouldn't split
        if (entities.isEmpty() ||
                processedEntities.contains(entities.get(0)) ||
                (!match.getMatchedFeatures().isEmpty() && match.getMatchedFeatures().get(0).getConfidence() < FILTER_SPLIT_THRESHOLD)) return false;

        for (ResolverEntity entity : entities) {
            List<Pair<EntityResolution, ResolverEntity>> splitPairs =
                    context.getEntityToFilterSplitCandidates().getOrDefault(entity, Collections.emptyList());

            for (Pair<EntityResolution, ResolverEntity> pair : splitPairs) {
                ResolverEntity filterEntity = pair.getRight();
                if (filterEntity.getText().equalsIgnoreCase(matchTextLC)) {
                    EntityResolution partialLexicalMatch = pair.getLeft();

                    // "blue bag", search phrase is "bag", get "bag"; "blue bag" v "bag". Need "Blue"
                    String coveredTextLC = entity.getText().toLowerCase();
                    // When the match is in the middle, only the text before it is kept. When the
                    // match starts the entity, the text after it is kept and startOffset moves
                    // past it. An index of -1 leaves lexicalCoveredText null, so there is no
                    // split.
                    int index = coveredTextLC.indexOf(matchTextLC);
                    String lexicalCoveredText = null;
                    long startOffset = 0L;
                    if (index > 0) {
                        lexicalCoveredText = coveredTextLC.substring(0, index).trim();
                        startOffset = entity.getStart();
                    } else if (index == 0) {
                        lexicalCoveredText = coveredTextLC.substring(matchTextLC.length()).trim();
                        startOffset = entity.getStart() + matchTextLC.length();
                    }

                    if (lexicalCoveredText != null) {
                        // Replace entity with Lexical entity
                        ResolverEntity lexicalEntity = new ResolverEntity(new Entity(entity.getEntity().getId(),
                                lexicalCoveredText,
                                startOffset,
                                startOffset + lexicalCoveredText.length(),
                                entity.getEntity().getExtractor())
                        );

                        // The old entity's candidates are dropped before the lexical and filter
                        // entries are added, so stale resolutions do not survive the split.
                        context.getEntityCandidateMap().remove(entity);

                        List<EntityResolution> lexicalResolutions =
                                context.getEntityCandidateMap().computeIfAbsent(lexicalEntity, k -> new ArrayList<>());
                        lexicalResolutions.add(partialLexicalMatch);
                        partialLexicalMatch.setNluEntity(lexicalEntity); // attach the lexical entity to the partial match

                        List<EntityResolution> filterResolutions =
                                context.getEntityCandidateMap().computeIfAbsent(filterEntity, k -> new ArrayList<>());
                        filterResolutions.addAll(match.getMatchedFeatures().stream()
                                .map(f -> new EntityResolution(filterEntity, f)).collect(Collectors.toList()));

                        // Remove the entity and put in the lexical entity and filter
                        context.getNluEntities().remove(entity);

                        // Only add the lexical entity when no filter resolution already covers its text
                        if (filterResolutions.stream()
                                .map(r -> r.getMatchedFeature().getFeature().getIdForExpression().toLowerCase())
                                .noneMatch(f -> f.contains(lexicalEntity.getText().toLowerCase()))) {
                            context.getNluEntities().add(lexicalEntity);
                        }

                        context.getNluEntities().add(filterEntity);


                        // The entity list changed, so the position map must be rebuilt before
                        // later matches are looked up.
                        context.buildEntityPositionMap();
                        // The first successful split ends the search for this match.
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * Processes returned matches for filters. Adds the filter map to the context.
     *
     * @param matchedEntities   Matches from searching the index
     * @param context           Context to work with
     */
    @Override
    public void accept(List<MatchedEntity> matchedEntities, ResolutionContext context) {
        // Taken once before the loop, so later matches still see the entities as they were before
        // any split or replacement.
        List<ResolverEntity> nluEntities = context.getSearchableEntities();

        if(matchedEntities == null) return;

        // Sort descending on the (1) max confidence (2) length
        matchedEntities.sort(Comparator
                .comparingDouble((MatchedEntity m) -> {
                            Optional<Double> confidence = m.getMatchedFeatures().stream().map(f -> (double)f.getConfidence())
                                    .max(Comparator.comparingDouble(d -> d));
                            if(confidence.isPresent()) {
                                return confidence.get();
                            }

                            // A match with no features sorts as confidence zero.
                            return 0;
                        }
                ).thenComparing(m -> m.getCoveredText().length()).reversed()
        );

        List<ResolverEntity> processed = new ArrayList<>();

        for (MatchedEntity match : matchedEntities) {
            // A split match is not also attached as a plain resolution.
            if(splitEntityUsingFilterMatch(context, match, processed)) continue;

            String coveredText = match.getCoveredText();
            List<ResolverEntity> entities = findNluEntity(nluEntities, coveredText,
                    match.getCharOffsetBegin(), match.getCharOffsetEnd());

            // Recorded so that a later, lower-ranked match cannot split these entities.
            processed.addAll(entities);
            // Attach each matched feature to the entities matching the covered text
            for(ResolverEntity nluEntity: entities) {

                for(MatchedFeature matchedFeature : match.getMatchedFeatures()) {

                    // A full-confidence data-value match whose text differs from the entity
                    // replaces the entity with the covered text and offsets. Existing candidates
                    // are moved to the new entity.
                    if(matchedFeature.getMatchReason() == MatchReason.DATA_VALUE &&
                            matchedFeature.getConfidence() == MAX_CONFIDENCE &&
                            !nluEntity.getText().equals(coveredText)) {
                        // Replace the covered text
                        ResolverEntity resolverEntity = new ResolverEntity(new Entity(nluEntity.getEntity().getId(),
                                coveredText,
                                match.getCharOffsetBegin(),
                                match.getCharOffsetEnd(),
                                nluEntity.getEntity().getExtractor())
                        );
                        List<EntityResolution> currentMatches = context.getEntityCandidateMap()
                                .getOrDefault(nluEntity, new ArrayList<>());
                        currentMatches.forEach(m -> m.setNluEntity(resolverEntity));
                        currentMatches.add(new EntityResolution(resolverEntity, matchedFeature));

                        // Remove the old entity and add the new one
                        context.getEntityCandidateMap().remove(nluEntity);
                        context.getEntityCandidateMap().put(resolverEntity, currentMatches);

                        context.getNluEntities().remove(nluEntity);
                        context.getNluEntities().add(resolverEntity);
                        // Later features for this match attach to the replacement entity.
                        nluEntity = resolverEntity;
                    } else {
                        // Any other case adds the feature as a candidate for the unchanged entity.
                        EntityResolution resolution = new EntityResolution(nluEntity, matchedFeature);
                        context.addEntityResolution(nluEntity, resolution);
                    }

                }
            }
        }
    }
}
