package com.ibm.smarts.nlu.resolver.internal.resolver;

import com.ibm.bi.platform.moser.common.utils.JoinGraph;
import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.conversation.nlu.schema.intent.Aggregator;
import com.ibm.smarts.nlu.resolver.internal.postprocesor.FilterCombiner;
import com.ibm.smarts.nlu.resolver.internal.postprocesor.FilterOverridePostProcessor;
import com.ibm.smarts.nlu.resolver.internal.postprocesor.FilterPostProcessor;
import com.ibm.smarts.nlu.resolver.internal.postprocesor.MinDatasetsPostProcessor;
import com.ibm.smarts.nlu.resolver.internal.processor.AggregationLexicalProcessor;
import com.ibm.smarts.nlu.resolver.internal.processor.CostEvaluatorProcessor;
import com.ibm.smarts.nlu.resolver.internal.processor.FilterCombinatorProcessor;
import com.ibm.smarts.nlu.resolver.internal.processor.LexicalMatchProcessor;
import com.ibm.smarts.nlu.resolver.internal.processor.MatchTypeProcessor;
import com.ibm.smarts.nlu.resolver.internal.processor.NERConformanceProcessor;
import com.ibm.smarts.nlu.resolver.internal.processor.ProcessingRules;
import com.ibm.smarts.nlu.resolver.internal.processor.ResolutionWithModifierProcessor;
import com.ibm.smarts.nlu.resolver.internal.resolver.strategies.DropFiltersStrategy;
import com.ibm.smarts.nlu.resolver.internal.resolver.strategies.IConstraintSatisfactionStrategy;
import com.ibm.smarts.nlu.resolver.internal.resolver.strategies.ReplaceUnknownsStrategy;
import com.ibm.smarts.nlu.resolver.internal.utils.Pair;
import com.ibm.smarts.nlu.resolver.internal.utils.ResolverUtil;
import com.ibm.smarts.nlu.resolver.internal.utils.graph.Graph;
import com.ibm.smarts.nlu.resolver.internal.utils.graph.Node;
import com.ibm.smarts.nlu.resolver.providers.search.IColumnSearch;
import com.ibm.smarts.nlu.resolver.providers.search.IFilterSearch;
import com.ibm.smarts.nlu.resolver.providers.search.SearchProcessor;
import com.ibm.smarts.nlu.resolver.resolution.INluResolver;
import com.ibm.smarts.nlu.resolver.resolution.entity.EntityResolution;
import com.ibm.smarts.nlu.resolver.resolution.entity.EntityType;
import com.ibm.smarts.nlu.resolver.resolution.entity.ResolverEntity;
import com.ibm.smarts.nlu.resolver.schema.IJoinGraphProvider;
import com.ibm.smarts.nlu.resolver.schema.IRequestConfig;
import com.ibm.smarts.nlu.resolver.schema.IUnknownEntityResolver;
import com.ibm.smarts.nlu.resolver.schema.UnknownEntityResponse;
import com.ibm.smarts.nlu.resolver.schema.resolution.Resolution;
import com.ibm.smarts.nlu.resolver.schema.resolution.ResolutionResponse;
import com.ibm.smarts.nlu.resolver.schema.resolution.SentenceResolution;
import com.ibm.smarts.nlu.resolver.schema.resolution.UnResolvedEntity;
import com.ibm.smarts.nlu.resolver.schema.resolution.UnResolvedReason;
import com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint.Aggregation;
import com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint.Constraint;
import com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint.ConstraintType;
import com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint.Membership;
import com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint.OrderBy;
import com.ibm.smarts.schema.FeatureType;
import com.ibm.smarts.schema.MatchReason;
import com.ibm.smarts.schema.MatchedEntity;
import com.ibm.smarts.schema.UsageType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class performs resolution of nlu entities.
 *
 */
public class NluResolver implements INluResolver {
    private final List<IFilterSearch> filterSearchers = new ArrayList<>();
    private final List<IColumnSearch> columnSearchers = new ArrayList<>();
    /**
     * Resolves unknown entities
     */
    private IUnknownEntityResolver unknownEntityResolver;
    /**
     * Provides access to the graph with possible joins for a dataset
     */
    private IJoinGraphProvider joinGraphProvider;
    private final Function<Pair<ResolutionContext, EntityResolution>, Pair<ResolutionContext, EntityResolution>> processorsPipeline;
    private final Function<ResolutionContext, ResolutionContext> postProcessorsPipeline;
    private final SearchProcessor searchProcessor;
    /**
     * Resolution strategies to use if it fails to obtain the optimal resolution on the first attempts
     */
    private List<IConstraintSatisfactionStrategy> resolutionStrategies = new ArrayList<>();
    /**
     * Pick the top 30 entity candidates
     */
    private static final int MAX_CANDIDATE_SIZE = 30;
    private static final double FILTER_CONFIDENCE_THRESHOLD = 0.9;

    private static final Logger LOGGER = LoggerFactory.getLogger(NluResolver.class);

    /**
     * @param columnSearchers      Service that retrieve candidates for entities representing columns
     * @param filterSearchers      Service that retrieve candidates for entities representing filters
     * @param unknownEntityResolver Service that can resolve unknowns
     * @param iJoinGraphProvider   Service that returns the join graph
     */
    public NluResolver(List<IColumnSearch> columnSearchers, List<IFilterSearch> filterSearchers, IUnknownEntityResolver unknownEntityResolver, IJoinGraphProvider iJoinGraphProvider) {
        this.filterSearchers.addAll(filterSearchers);
        this.columnSearchers.addAll(columnSearchers);
        this.joinGraphProvider = iJoinGraphProvider;
        this.searchProcessor = new SearchProcessor();
        this.processorsPipeline = new LexicalMatchProcessor()
                .andThen(new NERConformanceProcessor())
                .andThen(new MatchTypeProcessor())
                .andThen(new AggregationLexicalProcessor())
                .andThen(new FilterCombinatorProcessor())
                .andThen(new CostEvaluatorProcessor())
                .andThen(new ResolutionWithModifierProcessor());
        this.postProcessorsPipeline = new MinDatasetsPostProcessor()
                .andThen(new FilterPostProcessor())
                .andThen(new FilterOverridePostProcessor())
                .andThen(new FilterCombiner());

        this.unknownEntityResolver = unknownEntityResolver;
        if (unknownEntityResolver != null)
            this.resolutionStrategies.add(new ReplaceUnknownsStrategy(unknownEntityResolver));
        this.resolutionStrategies.add(new DropFiltersStrategy());

    }

    private static boolean isMultipleSearchableEntity(List<Entity> entities) {
        long searchableEntitiesNum = entities.stream().filter(e -> e.getId().equals("column") || e.getId().equals("filter")).count();
        return searchableEntitiesNum > 1;
    }

    @Override
    public ResolutionResponse resolve(Locale locale, String moduleId, String sentence, List<Entity> entities, IRequestConfig requestConfig, boolean checkJoins) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("\n The moduleId is {}, Before processEntities\n{}", moduleId, entities.stream().map(Entity::toString).collect(Collectors.joining("\n")));
        }
        List<Entity> processedEntities = processEntities(entities, sentence);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("\n The moduleId is {}, After processEntities\n{}", moduleId, processedEntities.stream().map(Entity::toString).collect(Collectors.joining("\n")));
        }
        List<ResolverEntity> nluEntities = processedEntities.stream().map(ResolverEntity::new).collect(Collectors.toList());

        Map<String, ResolutionContext> contextResolutionsMap = new HashMap<>();
        // The join graph is only fetched when joins are requested and at least two column or
        // filter entities exist, because a single entity needs no joins.
        Optional<SentenceResolution> optimalSolutionOpt = findOptimalSolution(locale, moduleId, sentence, nluEntities, contextResolutionsMap,
                () -> checkJoins && isMultipleSearchableEntity(processedEntities) ? joinGraphProvider.getJoinGraph(moduleId) : null);

        Optional<ResolutionContext> specificContextOpt = Optional.ofNullable(contextResolutionsMap.get(moduleId));
        // Strategies run when no solution exists or the best one still has unresolved entities.
        if (!optimalSolutionOpt.isPresent() || !optimalSolutionOpt.get().getUnresolved().isEmpty()) {
            // A fresh context without a join graph stands in when the search found no candidate
            // for this module.
            ResolutionContext context = specificContextOpt.orElseGet(() -> new ResolutionContext(locale, moduleId, sentence, nluEntities, null));
            contextResolutionsMap.put(context.getModule(), context);
            // Strategies read the context from the map by module, so it must be stored before this
            // call.
            Optional<SentenceResolution> strategySolutionOpt = runResolutionStrategies(context.getModule(), requestConfig, contextResolutionsMap);
            if (strategySolutionOpt.isPresent()) {
                optimalSolutionOpt = strategySolutionOpt;
            }
        }
        List<Entity> unsupportedList = Collections.emptyList();
        Collection<ResolutionContext> globalContexts = contextResolutionsMap.values();
        // Unsupported entities are taken from whichever context the map iterates first, since
        // HashMap order is not defined; this assumes every context holds the same list.
        if (!globalContexts.isEmpty()) {
            unsupportedList = globalContexts.iterator().next().getUnsupportedEntities().stream().map(ResolverEntity::getEntity).collect(Collectors.toList());
        }
        List<SentenceResolution> globalResolutions = contextResolutionsMap.entrySet().stream()
                .filter(e -> !e.getKey().equals(moduleId))
                .map(Map.Entry::getValue)
                .map(context -> {
                    // Filter entities are removed before resolving other modules, so alternatives
                    // are built from columns alone; this changes the stored context lists.
                    context.getNluEntities().removeIf(e -> e.getType().equals(EntityType.FILTER));
                    return getOptimalSolution(resolveContext(context));
                }).filter(Optional::isPresent)
                .map(Optional::get)
                .filter(res -> res.getResolutions().stream().anyMatch(r -> r.getResolutionType().equals("column")))
                .sorted(Comparator.comparingInt((SentenceResolution sol) -> sol.getUnresolved().size())
                        .thenComparing(SentenceResolution::getConfidence))
                .collect(Collectors.toList());

        // Read again because the strategies may have replaced the module's context.
        specificContextOpt = Optional.ofNullable(contextResolutionsMap.get(moduleId));
        ResolutionContext specificContext = specificContextOpt.orElseGet(() -> new ResolutionContext(locale, moduleId, sentence, nluEntities, null));

        SentenceResolution sentenceResolution;
        if (optimalSolutionOpt.isPresent()) {
            sentenceResolution = optimalSolutionOpt.get();
            if (!sentenceResolution.getResolutions().isEmpty()) {
                // Resolutions are ordered by the start offset of their first entity, which assumes
                // every resolution has at least one entity.
                sentenceResolution.getResolutions().sort(Comparator.comparingLong(r -> r.getEntities().get(0).getStart()));
                // Dropped entities are added after the unresolved ones built during resolution;
                // those already in this list are skipped.
                sentenceResolution.getUnresolved().addAll(specificContext.getDroppedEntities()
                        .stream()
                        .map(ResolverEntity::getEntity)
                        .filter(e -> sentenceResolution.getUnresolved().stream().noneMatch(u -> e.equals(u.getUnresolvedEntity())))
                        .map(this::mapDroppedEntities)
                        .collect(Collectors.toList()));
            }
        } else {
            sentenceResolution = new SentenceResolution(specificContext.getModule(), specificContext.getSentence(),
                    specificContext.getNluEntities().stream().map(ResolverEntity::getEntity).collect(Collectors.toList()), 0d);
            // This list comes from the context, so the unknowns are appended to the context's
            // dropped list itself.
            List<ResolverEntity> unresolved = specificContext.getDroppedEntities();
            unresolved.addAll(getUnknowns(specificContext));
            // When nothing is dropped or unknown, every entity is reported as unresolved.
            if (unresolved.isEmpty())
                unresolved = specificContext.getNluEntities();
            sentenceResolution.setUnresolved(unresolved.stream()
                    .map(ResolverEntity::getEntity)
                    .map(this::mapDroppedEntities)
                    .collect(Collectors.toList()));
        }

        ResolutionResponse nluResolutionResponse = new ResolutionResponse(moduleId,
                processedEntities, sentenceResolution, globalResolutions, unsupportedList);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("\n NLU resolver resolution response when moduleId is {}\n{}", moduleId, nluResolutionResponse.toJSON());
        }
        return nluResolutionResponse;
    }

    @Override
    public ResolutionResponse resolve(Locale locale, String sentence, List<Entity> entities, IRequestConfig requestConfig, boolean checkJoins) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("\n The moduleId is null, Before processEntities\n{}", entities.stream().map(Entity::toString).collect(Collectors.joining("\n")));
        }
        entities = processEntities(entities, sentence);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("\n The moduleId is null, After processEntities\n{}", entities.stream().map(Entity::toString).collect(Collectors.joining("\n")));
        }
        List<ResolverEntity> nluEntities = entities.stream().map(ResolverEntity::new).collect(Collectors.toList());
        //perform initial search
        Map<String, ResolutionContext> moduleToResolutionContext = new LinkedHashMap<>(doInitialSearch(locale, null, sentence, nluEntities, () -> null));
        // An entity is unknown in a context when it has no candidates or an empty candidate list
        // there.
        BiPredicate<ResolutionContext, ResolverEntity> unknownInContext = (context, entity) -> context.getEntityCandidateMap().getOrDefault(entity, Collections.emptyList()).isEmpty();
        List<ResolverEntity> columnEntities = nluEntities.stream().filter(e -> e.getType().equals(EntityType.COLUMN) || e.getType().equals(EntityType.FILTER)).collect(Collectors.toList());
        // Only entities unknown in every module are worth replacing; an entity that any module can
        // resolve is kept as is.
        List<ResolverEntity> commonUnknowns = columnEntities.stream()
                .filter(column -> moduleToResolutionContext.values().stream().allMatch(context -> unknownInContext.test(context, column)))
                .collect(Collectors.toList());
        //check for unknowns
        if (!commonUnknowns.isEmpty() && unknownEntityResolver != null) {
            UnknownEntityResponse response = ResolverUtil.doReplaceUnknowns(unknownEntityResolver, commonUnknowns, sentence, requestConfig);
            // The new context holds only the replacement entities from the unknown resolver, so
            // entities other than the common unknowns are not part of this second search unless
            // the response returns them.
            List<ResolverEntity> updatedColumnEntities = new ArrayList<>(response.getNewEntities().stream().map(ResolverEntity::new).collect(Collectors.toList()));
            moduleToResolutionContext.clear();
            moduleToResolutionContext.putAll(doInitialSearch(locale, null, sentence, updatedColumnEntities, () -> null));
        }
        //pick the best resolution for each module
        Map<String, SentenceResolution> contextResolutionsMap = new LinkedHashMap<>();
        moduleToResolutionContext.values()
                .forEach(context -> {
                    Optional<SentenceResolution> bestResolutionOpt = resolveContext(context)
                            .stream()
                            .filter(res -> res.getResolutions().stream().anyMatch(r -> r.getResolutionType().equals("column")))
                            .min(
                                    Comparator.comparingInt((SentenceResolution r) -> r.getUnresolved().size())
                                            .thenComparing(SentenceResolution::getConfidence)
                            );
                    if (bestResolutionOpt.isPresent()) {
                        SentenceResolution bestResolution = contextResolutionsMap.put(context.getModule(), bestResolutionOpt.get());
                    }
                });
        // Double.MIN_VALUE is the smallest positive double, not the most negative, so a confidence
        // of exactly 0 never wins a tie here.
        double maxConfidene = Double.MIN_VALUE;
        int minUnresolved = Integer.MAX_VALUE;
        SentenceResolution bestResolution = null;
        for (Map.Entry<String, SentenceResolution> entry : contextResolutionsMap.entrySet()) {
            Predicate<SentenceResolution> isCandidate = sentenceResolution -> entry.getValue().getUnresolved().stream().allMatch(e -> e.getUnresolvedEntity().getId().equals("filter"));
            // A module is taken when all its unresolved entities are filters and it has fewer of
            // them, or when it ties the current minimum with higher confidence; the tie branch
            // does not require the all-filters check.
            if ((isCandidate.test(entry.getValue()) && entry.getValue().getUnresolved().size() < minUnresolved)
                    || (entry.getValue().getUnresolved().size() == minUnresolved && entry.getValue().getConfidence() > maxConfidene)) {
                minUnresolved = entry.getValue().getUnresolved().size();
                maxConfidene = entry.getValue().getConfidence();
                bestResolution = entry.getValue();
            }
        }
        SentenceResolution sentenceResolution = null;
        if (bestResolution != null) {
            ResolutionContext topContext = moduleToResolutionContext.get(bestResolution.getModuleId());
            // The winner is removed so the remaining modules become the alternative resolutions.
            contextResolutionsMap.remove(topContext.getModule());
            // The winning module is resolved again from scratch with its own join graph; the
            // resolution picked above only chooses the module.
            sentenceResolution = createSentenceResolution(topContext, checkJoins && isMultipleSearchableEntity(entities));
        }

        List<SentenceResolution> globalResolutions = new ArrayList<>(contextResolutionsMap.values());

        ResolutionResponse nluResolutionResponse = new ResolutionResponse(null,
                entities, sentenceResolution, globalResolutions, Collections.emptyList());
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("\n NLU resolver resolution response when moduleId is null\n{}", nluResolutionResponse.toJSON());
        }
        return nluResolutionResponse;
    }

    private SentenceResolution createSentenceResolution(ResolutionContext topContext, boolean checkJoins) {
        JoinGraph joinGraph = checkJoins ? joinGraphProvider.getJoinGraph(topContext.getModule()) : null;
        // A new context is built so the join graph can be attached, and the candidates found
        // earlier are copied in instead of searching again.
        ResolutionContext mainContext = new ResolutionContext(topContext.getLocale(), topContext.getModule(), topContext.getSentence(), topContext.getNluEntities(), joinGraph);
        mainContext.addEntityCandidateResolutions(topContext.getEntityCandidateMap());
        Optional<SentenceResolution> optimalSolutionOpt = getOptimalSolution(doCompleteResolution(mainContext));
        SentenceResolution sentenceResolution;
        if (optimalSolutionOpt.isPresent()) {
            sentenceResolution = optimalSolutionOpt.get();
            if (!sentenceResolution.getResolutions().isEmpty()) {
                sentenceResolution.getResolutions().sort(Comparator.comparingLong(r -> r.getEntities().get(0).getStart()));
                // As in resolve with a module id, dropped entities not already listed are added to
                // the unresolved list.
                sentenceResolution.getUnresolved().addAll(mainContext.getDroppedEntities().stream().map(ResolverEntity::getEntity)
                        .filter(e -> sentenceResolution.getUnresolved().stream().noneMatch(u -> e.equals(u.getUnresolvedEntity())))
                        .map(this::mapDroppedEntities).collect(Collectors.toList()));
            }
        } else {
            sentenceResolution = new SentenceResolution(mainContext.getModule(), mainContext.getSentence(),
                    mainContext.getNluEntities().stream().map(ResolverEntity::getEntity).collect(Collectors.toList()), 0d);
            List<ResolverEntity> unresolved = mainContext.getDroppedEntities();
            unresolved.addAll(getUnknowns(mainContext));
            sentenceResolution.setUnresolved(unresolved.stream()
                    .map(ResolverEntity::getEntity)
                    .map(this::mapDroppedEntities)
                    .collect(Collectors.toList()));
        }
        return sentenceResolution;
    }
    /**
     * it filters out contained entities
     * it adds a column entity spanning the whole sentence if no entities are present
     * @param inEntities list of input entities
     * @param sentence the input string sentence used for querying
     * @return filtered list of entities
     */
    private List<Entity> processEntities(List<Entity> inEntities, String sentence) {
        //create a column entity for the entire sentence if there aren't any entities
        if (inEntities.isEmpty()) {
            // With no entities, the whole sentence becomes one column entity spanning offsets 0 to
            // its length.
            Entity column = new Entity("column", sentence, 0, sentence.length(), null);
            List<Entity> entities = new ArrayList<>();
            entities.add(column);
            return entities;
        }
        //sort input entities by start location
        inEntities.sort(Comparator.comparing(Entity::getStart).thenComparing(Entity::getEnd, Comparator.reverseOrder()));
        //filter out contained entities
        Set<Entity> containedEntities = Collections.newSetFromMap(new IdentityHashMap<>());
        for (int i = 0; i < inEntities.size(); i++) {
            for (int j = i + 1; j < inEntities.size(); j++) {
                // Only later entities are tested; equal starts are sorted longest first, so a
                // contained entity always comes after its container.
                if (inEntities.get(j).getStart() >= inEntities.get(i).getStart() &&
                        inEntities.get(j).getEnd() <= inEntities.get(i).getEnd() &&
                        Objects.equals(inEntities.get(j).getExtractor(), inEntities.get(i).getExtractor())) {
                    containedEntities.add(inEntities.get(j));
                }
            }
        }
        // The set compares by identity, so of two equal entities only the later one is removed.
        inEntities.removeAll(containedEntities);
        return inEntities;
    }
    /**
     * Retrieves unresolved ResolverEntities in this context.
     *
     * @param context NLU resolution context for the sentence
     * @return unresolved entities
     */
    private List<ResolverEntity> getUnknowns(ResolutionContext context) {
        // A candidate list that exists but is empty does not count as unknown here, unlike the
        // check in the module-less resolve.
        return context.getSearchableEntities().stream().filter(e -> context.entityCandidateMap.get(e) == null).collect(Collectors.toList());
    }
    /**
     * Runs through all the resolution strategies to find an optimal solution to the list of resolver entities.
     *
     * @param moduleId           The module id to run strategy on.
     * @param requestConfig      request configuration
     * @param contextResolutionsMap map of module to {@link ResolutionContext}
     * @return the best resolution candidate from the strategies
     */
    private Optional<SentenceResolution> runResolutionStrategies(String moduleId, IRequestConfig requestConfig, Map<String, ResolutionContext> contextResolutionsMap) {
        Optional<SentenceResolution> optimalSolutionOpt = Optional.empty();
        // Strategies run in order; the first one that yields a solution stops the loop.
        for (IConstraintSatisfactionStrategy strategy : resolutionStrategies) {
            // The context is read again each round so a strategy builds on the result of the one
            // before.
            ResolutionContext context = contextResolutionsMap.get(moduleId);
            Map<Boolean, List<ResolverEntity>> entityPart = context.getSearchableEntities().stream()
                    .collect(Collectors.partitioningBy(r -> r.getType().equals(EntityType.COLUMN)));
            List<ResolverEntity> unknowns = getUnknowns(context);
            ResolutionContext updatedContext = strategy.apply(context, requestConfig, unknowns, entityPart.get(true), entityPart.get(false));
            // A strategy returning an equal context made no change, so the costly search and
            // resolution are skipped.
            if (updatedContext.equals(context)) continue;
            // The updated context is stored before findOptimalSolution so that call sees it and
            // only searches again if it still has unknowns.
            contextResolutionsMap.put(moduleId, updatedContext);
            optimalSolutionOpt = findOptimalSolution(updatedContext.getLocale(), updatedContext.getModule(), updatedContext.getSentence(),
                    updatedContext.getNluEntities(), contextResolutionsMap, updatedContext::getJoinGraph);
            if (optimalSolutionOpt.isPresent())
                break;
        }
        return optimalSolutionOpt;
    }
    /**
     * It iterates the list of ColumnSearcher interface and finds the matches of the column entities.
     *
     * @param context current context for given sentence
     * @param searchableEntities list of column entities for a module
     */
    private void doColumnSearch(ResolutionContext context, List<ResolverEntity> searchableEntities) {
        for (IColumnSearch searcher : columnSearchers) {
            List<MatchedEntity> results = searcher.search(context.getModule(),
                    searchableEntities.stream().map(ResolverEntity::getEntity).collect(Collectors.toList()));
            searchProcessor.accept(results, context);
        }
    }
    /**
     *  The combined cost of two candidates is the sum of their costs.
     *
     * @param candidate1 first resolution candidate
     * @param candidate2 second resolution candidate
     * @return A relative measure of how well these two entities can represent the required entity expression.
     * If the resolution is not possible, the method returns Double.MAX_VALUE.
     */
    private double calculateCombinedResolutionCost(EntityResolution candidate1, EntityResolution candidate2) {
        // MAX_VALUE marks an impossible candidate, and the check stops the sum from hiding that.
        if (candidate1.getCost() == Double.MAX_VALUE || candidate2.getCost() == Double.MAX_VALUE) return Double.MAX_VALUE;
        return candidate1.getCost() + candidate2.getCost();
    }

    /**
     * This function extracts candidates with the top confidence such that:
     * 1. its feature type is 'column'
     * 2. its match reason used to identify the match is 'data_value'
     * 3. its match confidence is the highest in the list.
     *
     * @param resolutions list of entity resolution candidates suggested from the search for an entity
     * @return Best match candidate for an entity
     */
    private Optional<EntityResolution> getTopCandidate(List<EntityResolution> resolutions) {
        // Only value matches inside a column name count as top candidates, so an entity with none
        // of them has no top candidate.
        return resolutions.stream()
                .filter(r -> r.getMatchReason() == MatchReason.DATA_VALUE && r.getMatchedFeature().getFeatureType() == FeatureType.COLUMN_NAME)
                .max(Comparator.comparingDouble(EntityResolution::getMatchConfidence));
    }

    /**
     * Determines if an entity should be treated as a filter or not
     *
     * @param context         NLU context for given sentence
     * @param entity candidate entity
     * @param topCandidate    top entity candidate to represent given candidate entity
     * @return true if filter, else not
     */
    private boolean isFilterEntity(ResolutionContext context, ResolverEntity entity, EntityResolution topCandidate) {
        List<EntityResolution> candidates = context.getEntityCandidateMap().getOrDefault(entity, Collections.emptyList());
        Predicate<List<EntityResolution>> hasFullLexicalMatch = resolutions -> resolutions.stream()
                .anyMatch(r -> r.getMatchReason() == MatchReason.FULL && r.getMatchedFeature().getFeatureType() == FeatureType.COLUMN_NAME);
        // A tagged filter stays a filter unless some candidate fully matches a column name, and
        // another entity becomes a filter when its best value match reaches 0.9 or all its
        // candidates are value matches.
        return (entity.getType().equals(EntityType.FILTER) && !hasFullLexicalMatch.test(candidates)) ||
                (!entity.getType().equals(EntityType.FILTER) && (topCandidate.getMatchConfidence() >= NluResolver.FILTER_CONFIDENCE_THRESHOLD ||
                        candidates.stream().allMatch(c -> c.getMatchReason() == MatchReason.DATA_VALUE)));
    }

    /**
     * Filter out the entities manually tagged as a FILTER, and those we have arrived to identify as filters as well
     *
     * @param context         NLU context for given sentence
     * @return list of true NLU ResolverEntities i.e. this excludes any entities we have identified as Filters
     */
    private List<ResolverEntity> getTrueColumns(ResolutionContext context) {
        Map<Boolean, List<ResolverEntity>> partition = context.getSearchableEntities().stream()
                .collect(Collectors.groupingBy(e -> {
                    List<EntityResolution> candidates = context.getEntityCandidateMap().getOrDefault(e, Collections.emptyList());
                    Optional<EntityResolution> topCandidateOpt = getTopCandidate(candidates);
                    // With no value match the entity's own tag decides: filters are excluded and
                    // everything else counts as a column.
                    return topCandidateOpt.map(entityResolution -> isFilterEntity(context, e, entityResolution)).orElseGet(() -> e.getType() == EntityType.FILTER);
                }));
        // Entities judged as filters fall in the true group and are not returned.
        return partition.getOrDefault(false, Collections.emptyList());
    }

    /**
     * Construct a graph that is used for reducing the total number of ColumnEntityResolutions to a single path
     * that describes the best way to represent this sentence. We only consider column entities and filter entities captured.
     *
     * @param context local context used for resolving the sentence
     * @return a graph with combination of column resolutions for entities in a sentence
     */
    private Graph<EntityResolution> buildGraph(ResolutionContext context) {
        List<ResolverEntity> columns = getTrueColumns(context);
        List<ResolverEntity> entities = context.getSearchableEntities().stream()
                .filter(e -> columns.contains(e) || context.getFilterCombinationMap().containsKey(e))
                .sorted(Comparator.comparingLong(ResolverEntity::getStart))
                .collect(Collectors.toList());
        Graph<EntityResolution> graph = new Graph<>();
        //iterate through each entity and extract the corresponding column resolutions
        for (ResolverEntity entity : entities) {
            for (EntityResolution resolution : context.getColumnEntityResolutions(entity)) {
                String id = resolution.getMatchedFeature().getFeature().getIdForExpression();
                // The node key joins text and start offset so repeated words at different
                // positions stay separate nodes.
                graph.addNode(new Node<>(entity.getText() + entity.getStart(), id, resolution, resolution.getCost()));
            }
        }
        BiConsumer<ResolverEntity, ResolverEntity> connectEntities = (source, destination) -> {
            for (EntityResolution candidate1 : context.getColumnEntityResolutions(source)) {
                for (EntityResolution candidate2 : context.getColumnEntityResolutions(destination)) {
                    List<String> ids = new ArrayList<>();
                    String id1 = candidate1.getMatchedFeature().getFeature().getIdForExpression();
                    String id2 = candidate2.getMatchedFeature().getFeature().getIdForExpression();
                    //make sure the same column combination can be joined and also avoid connection filters to the column they are referring
                    if (id1.equals(id2) && context.getEntityConstraintMap().getOrDefault(candidate2.getNluEntity(), Collections.emptyList()).stream().noneMatch(c -> c.getConstraintType() == ConstraintType.EXPRESSION) &&
                            !context.getFilterResolutionMap().containsKey(candidate2.getNluEntity()))
                        continue;
                    //if measure resolution can be joined, connect the two vertices to the resolved entity
                    ids.add(id1);
                    ids.add(id2);
                    // Edges are only added between candidates whose columns can be joined in the
                    // join graph.
                    if (ResolverUtil.isJoined(context.getJoinGraph(), ids)) {
                        double cost = calculateCombinedResolutionCost(candidate1, candidate2);
                        if (cost < Double.MAX_VALUE) {
                            graph.addEdge(graph.getVertex(candidate1),
                                    graph.getVertex(candidate2), candidate1.getCost(), candidate2.getCost());
                        }
                    }
                }
            }
        };
        //iterate through text and connect every text with the one that succeeds immediately to build the final graph
        for (int i = 0; i < entities.size() - 1; i++) {
            connectEntities.accept(entities.get(i), entities.get(i + 1));
        }
        return graph;
    }

    /**
     * Given a Filter entityResolution candidate, build final Resolution for the filter
     *
     * @param context       context object for the given sentence
     * @param entityResolution A filter entity candidate
     * @param combinedInclusions   List of filters that fall under the same constraint type as the given filter
     * @param combinedExclusions List of filters that fall under a different constraint type from the given filter
     * @return Final Resolution describing a filter
     */
    private Resolution createFilterResolution(ResolutionContext context, EntityResolution entityResolution, List<ResolverEntity> combinedInclusions, List<ResolverEntity> combinedExclusions) {
        List<Entity> entities = new ArrayList<>();
        Membership inclConstraint = null;
        Membership exclConstraint = null;
        if (!combinedInclusions.isEmpty()) {
            List<String> inclMembers = new ArrayList<>();
            List<Entity> inclEntities = combinedInclusions.stream()
                    .map(ResolverEntity::getEntity)
                    .collect(Collectors.toList());
            combinedInclusions.forEach(m -> inclMembers.add(m.getText()));
            inclConstraint = new Membership(inclEntities, context.getSentence(), inclMembers);
            entities.addAll(inclEntities);
        }
        if (!combinedExclusions.isEmpty()) {
            List<String> exclMembers = new ArrayList<>();
            List<Entity> exclEntities = combinedExclusions.stream()
                    .map(ResolverEntity::getEntity)
                    .collect(Collectors.toList());
            combinedExclusions.forEach(m -> exclMembers.add(m.getText()));
            exclConstraint = new Membership(exclEntities, context.getSentence(), exclMembers);
            entities.addAll(exclEntities);
        }
        // An entity in both lists is kept once in the resolution.
        Resolution resolution = new Resolution(entities.stream().distinct().collect(Collectors.toList()), context.getModule(), entityResolution.getDatasetId(),
                entityResolution.getColInfo(), EntityType.FILTER.getId());
        resolution.setColId(entityResolution.getMatchedFeature().getFeature().getIdForExpression());
        if (inclConstraint != null) resolution.addConstraint(inclConstraint);
        if (exclConstraint != null) resolution.addConstraint(exclConstraint);

        return resolution;
    }

    /**
     * Combines filter entities to build filters that will be part of this extraction.
     *
     * @param context         local context used for resolving given sentence
     * @param filters list of filter resolutions
     * @return list of final filter resolutions
     */
    private List<Resolution> buildFilterResolutions(ResolutionContext context, List<EntityResolution> filters) {
        Function<EntityResolution, Stream<Resolution>> getFilterResolutions = filter -> {
            List<ResolverEntity> combinedInclusions = new ArrayList<>();
            List<ResolverEntity> combinedExclusions = new ArrayList<>();
            List<Resolution> resolutions = new ArrayList<>();
            List<ResolverEntity> combinedFilters = new ArrayList<>();
            combinedFilters.add(filter.getNluEntity());

            // The filter and every entity combined with it are sorted into inclusion and exclusion
            // membership by how the sentence refers to them.
            combinedFilters.addAll(context.getFilterCombinationMap().getOrDefault(filter.getNluEntity(), Collections.emptyList()));
            combinedFilters.forEach(f -> {
                if (Membership.isInclusionMembership(context.getSentence(), f.getEntity())) {
                    combinedInclusions.add(f);
                } else {
                    combinedExclusions.add(f);
                }
            });
            if (!combinedInclusions.isEmpty() || !combinedExclusions.isEmpty()) {
                resolutions.add(createFilterResolution(context, filter, combinedInclusions, combinedExclusions));
            }
            return resolutions.stream();
        };
        //find associated filter entities that should be combined
        return filters.stream()
                .filter(f -> context.getFilterCombinationMap().containsKey(f.getNluEntity()))
                .flatMap(getFilterResolutions)
                .collect(Collectors.toList());
    }

    /**
     * Given a column EntityResolution, build final individual Resolution
     *
     * @param context local context used to resolve a sentence
     * @param target the target EntityResolution
     * @return Final Resolution describing a column
     */
    private Resolution buildColumnResolution(ResolutionContext context, EntityResolution target) {
        List<Entity> nluEntities = new ArrayList<>();
        ResolverEntity nluEntity = target.getNluEntity();
        nluEntities.add(nluEntity.getEntity());
        List<Constraint> constraints = context.getConstraints(target.getNluEntity());
        //include aggregation
        Optional<Constraint> aggregationOpt = constraints.stream().filter(c -> c.getConstraintType().equals(ConstraintType.AGGREGATION)).findFirst();
        // The aggregation's entities join the column only when the aggregator word was part of the
        // lexical column match.
        if (aggregationOpt.isPresent() && target.getApplicableRules().contains(ProcessingRules.PART_LEXICAL_AGGREGATOR_FIELD_MATCH)) {
            Aggregation aggregation = (Aggregation) aggregationOpt.get();
            // The constraint list may be the one stored in the context, so removing the
            // aggregation here may also change what the next getConstraints call returns.
            constraints.remove(aggregation);
            nluEntities.addAll(aggregation.getEntities());
        }
        //include modifiers e.g top N constraint
        Resolution resolution = new Resolution(nluEntities, context.getModule(), target.getDatasetId(),
                target.getColInfo(), EntityType.COLUMN.getId());
        resolution.setColId(target.getMatchedFeature().getFeature().getIdForExpression());
        // Constraints are fetched again after the aggregation is removed.
        resolution.setConstraints(context.getConstraints(nluEntity));
        return resolution;
    }

    /**
     * Builds final Resolutions for all the column constraints in this extraction.
     *
     * @param context         NLU context for sentence
     * @param columns list of column resolution entities
     * @return list of Final Resolutions
     */
    private List<Resolution> buildColumnResolutions(ResolutionContext context, List<EntityResolution> columns) {
        Map<String, Aggregator> colsWithChangedAggregation = new HashMap<>();
        //adjust aggregation where applicable
        for(EntityResolution column: columns) {
            List<Constraint> constraints = context.getConstraints(column.getNluEntity());
            Optional<Constraint> isAggregationConstraint = constraints.stream().filter(c -> c.getConstraintType().equals(ConstraintType.AGGREGATION)).findAny();
            if (isAggregationConstraint.isPresent()) {
                Aggregation aggregation = (Aggregation)isAggregationConstraint.get();
                boolean adjustedAggregation = ModifierExpressionAssociator.adjustAggregation(column, aggregation);
                // Columns whose aggregation was adjusted are recorded as COUNT_DISTINCT by column
                // id so order-by constraints can follow them.
                if (adjustedAggregation) colsWithChangedAggregation.put(column.getColInfo().getIdForExpression(), Aggregator.COUNT_DISTINCT);
            }
        }
        // Every order-by constraint pointing at an adjusted column takes its new aggregator, so
        // ranking matches the changed measure.
        context.getEntityConstraintMap().values().stream()
                .flatMap(list -> list.stream()
                        .filter(c -> c.getConstraintType().equals(ConstraintType.ORDER)))
                .forEach(order -> {
                    OrderBy orderBy = (OrderBy) order;
                    if (orderBy.getOrderedById() != null) {
                        Aggregator byColAggr = colsWithChangedAggregation.get(orderBy.getOrderedById());
                        if (byColAggr != null) {
                            orderBy.setOrderByAggregator(byColAggr);
                        }
                    }
                });
        return columns.stream().map(c -> buildColumnResolution(context, c)).collect(Collectors.toList());
    }

    /**
     * Construct UnresolvedEntity, a wrapper for an unresolved entity with additional reason information to
     * aid building the NLU client experience.
     *
     * @param context          resolution context for given sentence
     * @param entity  unresolved entity
     * @param trueColumns set of candidate entity resolutions representing a measure
     * @return an UnResolvedEntity representing a given unresolved entity
     */
    private UnResolvedEntity createUnresolvedEntity(ResolutionContext context, ResolverEntity entity, List<EntityResolution> trueColumns) {
        if (entity.getType() == EntityType.MODIFIER || entity.getType() == EntityType.OPERATOR) {
            ResolverEntity relatedEntity = ModifierExpressionAssociator.getClosestEntity(context, entity);
            UnResolvedReason reason = UnResolvedReason.MODIFIED_ENTITY_NOT_FOUND;
            // A percent limit is checked first, then an aggregator, then an order, then an
            // operator; the first that applies sets the reason.
            if (entity.getLimit() != null && entity.getLimit().isPercent()) {
                reason = UnResolvedReason.INVALID_PERCENTAGE_ORDER_CONSTRAINT;
            } else if (entity.getAggregator() != null) {
                reason = UnResolvedReason.INVALID_AGGREGATION_CONSTRAINT;
            } else if (entity.getOrder() != null && relatedEntity != null) {
                EntityResolution resolution = context.getEntityResolutionMap().get(relatedEntity);
                if (resolution != null && resolution.getColInfo() != null) {
                    // Ordering by a column that is not a measure means the order-by target is
                    // missing.
                    if (resolution.getColInfo().getUsage() != UsageType.FACT) {
                        reason = UnResolvedReason.MISSING_ORDER_BY_ENTITY_ORDER_CONSTRAINT;
                    } else if (trueColumns.size() == 1) {
                        reason = UnResolvedReason.INVALID_SINGLE_MEASURE_ORDER_CONSTRAINT;
                    } else {
                        reason = UnResolvedReason.MISSING_ORDER_BY_ENTITY_ORDER_CONSTRAINT;
                    }
                }
            } else if (entity.getType() == EntityType.OPERATOR && relatedEntity != null) {
                reason = UnResolvedReason.INVALID_MEASURE_EXPRESSION_CONSTRAINT;
            }
            // When no related entity was found this looks up a null key.
            EntityResolution relatedEntityResolution = context.getEntityResolutionMap().get(relatedEntity);
            String relatedEntityResolutionId = null;
            if (relatedEntityResolution != null) {
                relatedEntityResolutionId = relatedEntityResolution.getMatchedFeature().getFeature().getIdForExpression();
                if (relatedEntityResolution.getColInfo() != null) {
                    // The column name is preferred over the expression id when column info exists.
                    relatedEntityResolutionId = relatedEntityResolution.getColInfo().getName();
                }
            }
            return new UnResolvedEntity(entity.getEntity(),
                    relatedEntity != null ? relatedEntity.getEntity() : null, relatedEntityResolutionId, reason);
        }
        return new UnResolvedEntity(entity.getEntity());
    }

    /**
     * Final processing stage that combines all the resolutions to form a SentenceResolution object with all the necessary attributes.
     *
     * @param context  local context used to resolve the sentence
     * @return SentenceResolution containing the final resolutions with all unused ResolverEntities as unresolved.
     */
    private SentenceResolution buildSentenceResolution(ResolutionContext context) {
        boolean unjoinable = false;
        // An empty map means the optimal resolution found nothing, so each entity falls back to
        // its cheapest feasible column-name candidate.
        if (context.getEntityResolutionMap().isEmpty()) {
            Map<ResolverEntity, EntityResolution> entityResolutionMap = new HashMap<>();
            context.getNluEntities().forEach(e -> {
                List<EntityResolution> entityResolutions = context.getEntityCandidateMap().getOrDefault(e, Collections.emptyList());
                Optional<EntityResolution> bestResolutionOpt = entityResolutions.stream().filter(r -> r.getMatchedFeature().getFeatureType() == FeatureType.COLUMN_NAME)
                        .filter(r -> r.getCost() < Double.MAX_VALUE)
                        .min(Comparator.comparingDouble(EntityResolution::getCost));
                if (bestResolutionOpt.isPresent()) {
                    EntityResolution resolution = entityResolutionMap.put(e, bestResolutionOpt.get());
                }
            });
            context.setEntityResolutionMap(entityResolutionMap);
            //calculate if the context entities can be joined
            unjoinable = context.getJoinGraph() != null && context.getSearchableEntities().size() == context.getEntityResolutionMap().size();
        }
        //first partition into filters and true columns
        Map<Boolean, List<EntityResolution>> partition = context.getEntityResolutionMap()
                .values()
                .stream()
                .collect(Collectors.partitioningBy(r -> r.getMatchedFeature().getMatchReason().equals(MatchReason.DATA_VALUE)));
        List<Entity> filterEntities = partition.getOrDefault(true, Collections.emptyList())
                .stream()
                .map(e -> e.getNluEntity().getEntity())
                .collect(Collectors.toList());
        List<EntityResolution> trueColumns = partition.getOrDefault(false, Collections.emptyList())
                .stream()
                .filter(c -> !filterEntities.contains(c.getNluEntity().getEntity()))
                .collect(Collectors.toList());
        //build the final resolution data
        List<Resolution> resolutions = new ArrayList<>();
        resolutions.addAll(buildColumnResolutions(context, trueColumns));
        resolutions.addAll(buildFilterResolutions(context, partition.getOrDefault(true, Collections.emptyList())));
        Set<Entity> constraints = resolutions.stream().flatMap(r -> r.getConstraints().stream()).filter(Objects::nonNull).flatMap(c -> c.getEntities().stream()).collect(Collectors.toSet());
        //check entities in resolution that are just numbers and were not tagged with an entity
        Predicate<ResolverEntity> isResolvedNumber = (numberEntity) -> {
            if (numberEntity.getType().equals(EntityType.NUMBER)) {
                // A number counts as resolved when a constraint holds an entity with the same span
                // and text.
                if (constraints.stream().anyMatch(c -> c.getStart() == numberEntity.getStart() &&
                        c.getEnd() == numberEntity.getEnd() && c.getText().equals(numberEntity.getText()))) {
                    return true;
                }
                // A number also counts as resolved when a non-number entity covers its span.
                return context.getNluEntities().stream().filter(r -> !r.getType().equals(EntityType.NUMBER)).anyMatch(r -> r.getStart() <= numberEntity.getStart() && r.getEnd() >= numberEntity.getEnd());
            }
            return false;
        };
        //calculate unresolved nlu entities
        Set<Entity> containedInResolutions = resolutions.stream().flatMap(r -> r.getEntities().stream()).collect(Collectors.toSet());
        Set<ResolverEntity> unresolved = context.getNluEntities().stream()
                .filter(e -> !context.getEntityResolutionMap().containsKey(e))
                .filter(e -> !containedInResolutions.contains(e.getEntity()) && !constraints.contains(e.getEntity()) && !isResolvedNumber.test(e))
                .collect(Collectors.toSet());
        List<UnResolvedEntity> unResolvedEntities = unresolved.stream().map(u -> createUnresolvedEntity(context, u, trueColumns))
                .sorted(Comparator.comparingLong(e -> e.getUnresolvedEntity().getStart()))
                .collect(Collectors.toList());
        // Dropped entities are appended after the sorted unresolved ones and keep their own order.
        unResolvedEntities.addAll(context.getDroppedEntities().stream().map(ResolverEntity::getEntity).map(this::mapDroppedEntities).collect(Collectors.toList()));
        //calculate confidence
        double totalCost = context.getEntityResolutionMap().values().stream().map(EntityResolution::getCost).reduce(0d, Double::sum);
        int numberOfResolutions = context.getEntityResolutionMap().values().size();
        double confidence = 0d;
        // Confidence is 1 minus the average cost, and 0 when the average cost is 1 or more or
        // nothing resolved. Example: costs 0.2 and 0.4 give (2 - 0.6) / 2 = 0.7.
        if (totalCost < numberOfResolutions && numberOfResolutions > 0) {
            confidence = (numberOfResolutions - totalCost) / numberOfResolutions;
        }
        //construct sentence resolution
        SentenceResolution solution = new SentenceResolution(context.getModule(), context.getSentence(),
                context.getNluEntities().stream().map(ResolverEntity::getEntity).collect(Collectors.toList()), confidence);
        solution.addNluResolutions(resolutions);
        solution.setUnresolved(unResolvedEntities);
        solution.setUnjoinable(unjoinable);
        return solution;
    }

    /**
     * Iterates the list of FilterSearcher interface and finds the matches
     *
     * @param context NLU context for sentence
     * @param searchableEntities list of searchable entities
     */
    private void doFilterSearch(ResolutionContext context, List<ResolverEntity> searchableEntities) {
        for (IFilterSearch searcher : filterSearchers) {
            List<MatchedEntity> results = searcher.search(context.getModule(),
                    searchableEntities.stream().map(ResolverEntity::getEntity).collect(Collectors.toList()));
            searchProcessor.accept(results, context);
        }
    }

    /**
     * Find the candidate matches for each searchable entity using both the column searchers
     * and the filter searchers.
     *
     * @param context NLU context object for given sentence
     */
    private void doSearch(ResolutionContext context) {
        List<ResolverEntity> searchableEntities = context.getSearchableEntities();
        doColumnSearch(context, searchableEntities);
        doFilterSearch(context, searchableEntities);
    }

    /**
     * For each ResolverEntity, retrieve possible EntityResolution candidates for every IColumnSearch.
     *
     * @param context local context for the given sentence
     */
    private void doColumnSearch(ResolutionContext context) {
        List<ResolverEntity> searchableEntities = context.getSearchableEntities();
        for (IColumnSearch searcher : columnSearchers) {
            List<MatchedEntity> results;
            //search within the module if one is set, otherwise across all modules
            if (context.getModule() != null) {
                results = searcher.search(context.getModule(), searchableEntities.stream().map(ResolverEntity::getEntity).collect(Collectors.toList()));
            } else {
                // Without a module the search spans every module.
                results = searcher.search(searchableEntities.stream().map(ResolverEntity::getEntity).collect(Collectors.toList()));
            }
            searchProcessor.accept(results, context);
        }
    }

    /**
     * Pipeline call the IProcessor interfaces to evaluate and rank the EntityResolution candidates.
     *
     * @param context local context object for the given sentence
     */
    private void doProcessResolutionPipeline(ResolutionContext context) {
        // Every candidate goes through the processor chain, which updates the candidate and the
        // context in place; the chain's return value is not used.
        context.getEntityCandidateMap()
                .forEach((k, v) -> v.stream()
                        .map(c -> new Pair<>(context, c))
                        .forEach(processorsPipeline::apply));
    }

    /**
     * Search for the optimal resolution for each ResolverEntity.
     * If join graph is not available, then search for optimal resolution for each entity independently.
     * Otherwise, use the join graph to derive the best qualifying EntityResolution for each entity.
     * @param context local context object for the sentence
     * @param solution optimal resolution candidate
     */
    private void doOptimalResolution(ResolutionContext context, Map<ResolverEntity, EntityResolution> solution) {
        //if not joinable context, then get minimum cost for the respective entity
        if (context.joinGraph == null) {
            // Without a join graph each entity takes its cheapest feasible candidate on its own,
            // with no regard to how well the columns fit together.
            List<ResolverEntity> entities = context.getSearchableEntities();
            entities.forEach(entity -> {
                Optional<EntityResolution> resolutionOpt = context.getColumnEntityResolutions(entity)
                        .stream()
                        .filter(r -> r.getCost() < Double.MAX_VALUE)
                        .min(Comparator.comparingDouble(EntityResolution::getCost));
                if (resolutionOpt.isPresent()) {
                    EntityResolution resolution = solution.put(entity, resolutionOpt.get());
                }
            });
        }
        //otherwise, use the join graph to derive the best qualifying EntityResolution for each nlu entity
        else {
            Graph<EntityResolution> graph = buildGraph(context);
            List<EntityResolution> path = graph.findBestPath();
            solution.putAll(path.stream()
                    .collect(Collectors.toMap(EntityResolution::getNluEntity, Function.identity(), (r1, r2) -> r1)));
        }
    }

    /**
     * Finds the best EntityResolution for each ResolverEntity in this resolution context.
     *
     * @param context local context used to resolve the sentence
     * @return a map of Entities to their resolutions.
     */
    private Map<ResolverEntity, EntityResolution> doContextResolution(ResolutionContext context) {
        doProcessResolutionPipeline(context);
        Map<ResolverEntity, EntityResolution> resolution = new HashMap<>();
        // A single entity needs no join, so it takes its cheapest column-name candidate;
        // infeasible MAX_VALUE costs are not filtered out here.
        if (context.getSearchableEntities().size() == 1) {
            ResolverEntity entity = context.getSearchableEntities().get(0);
            Optional<EntityResolution> topResolution = context.getEntityCandidateMap().getOrDefault(entity, Collections.emptyList())
                    .stream()
                    .filter(e -> e.getMatchedFeature().getFeatureType().equals(FeatureType.COLUMN_NAME))
                    .min(Comparator.comparingDouble(EntityResolution::getCost));
            if (topResolution.isPresent()) {
                EntityResolution resolution2 = resolution.put(entity, topResolution.get());
            }
        }
        else {
            //get the top 30 resolutions for each entity
            context.getEntityCandidateMap()
                    .replaceAll((entity, candidates) -> candidates.stream()
                            .sorted(Comparator.comparingDouble(EntityResolution::getCost))
                            .limit(MAX_CANDIDATE_SIZE)
                            .collect(Collectors.toList()));
            if (LOGGER.isDebugEnabled()) {
                Map<ResolverEntity, List<EntityResolution>> entityCandidateMap = context.getEntityCandidateMap();
                LOGGER.debug("\nCandidateMap is \n{}",
                    entityCandidateMap.entrySet().stream()
                        .map(e -> "\nResolver for New Entity Start\n" + e.getKey().toString() + "\n" + e.getValue().stream().map(EntityResolution::toString).collect(Collectors.joining("\n")))
                        .collect(Collectors.joining("\n"))
                );
            }
            doOptimalResolution(context, resolution);
        }
        return resolution;
    }

    /**
     * Runs through all context processors and builds sentence resolution for the context.
     *
     * @param context context resolution object for the given sentence
     * @return SentenceResolution
     */
    private SentenceResolution processResolutionContext(ResolutionContext context) {
        Map<ResolverEntity, EntityResolution> resolution = doContextResolution(context);
        context.setEntityResolutionMap(resolution);
        // Post processors run on the chosen resolutions before modifiers are tied to them.
        postProcessorsPipeline.apply(context);
        // Ordered entities are first tied to order-by constraints, then limits to orders, and only
        // then are orphaned or single-measure orders rejected, so the rejections see the final
        // associations.
        ModifierExpressionAssociator.doAssociateOrderedEntityWithOrderBy(context);
        ModifierExpressionAssociator.doAssociateLimitsWithOrders(context);
        ModifierExpressionAssociator.rejectOrderedEntityWithoutOrderBy(context);
        ModifierExpressionAssociator.rejectSingleOrderedMeasureEntity(context);

        return buildSentenceResolution(context);
    }

    /**
     * Combine the split entities with best candidates having lexical matches
     *
     * @param context local context for given sentence
     * @param columns list of column entities
     */
    private void combineSplitColumnWithLexicalMatch(ResolutionContext context, List<ResolverEntity> columns) {
        // The caller's list is sorted in place.
        columns.sort(Comparator.comparingLong(ResolverEntity::getStart));
        Map<ResolverEntity, Optional<String>> resolutionSetToLexicalMap = columns.stream()
                .collect(Collectors.toMap(Function.identity(), e -> {
                    List<EntityResolution> resolutions = new ArrayList<>(context.getEntityCandidateMap().getOrDefault(e, Collections.emptyList()))
                            .stream()
                            .filter(r -> (r.getMatchReason().equals(MatchReason.PARTIAL_NAME) || r.getMatchReason().equals(MatchReason.FULL))
                                    && r.getMatchedFeature().getFeatureType().equals(FeatureType.COLUMN_NAME))
                            .collect(Collectors.toList());
                    Optional<Pair<String, Integer>> maxLexicalMatchOpt = resolutions.stream()
                            .map(r -> {
                                int containedEntityCount = 0;
                                // Only the entity and those after it in sentence order are
                                // checked; the count stops at the first entity whose text the
                                // feature does not contain.
                                List<ResolverEntity> columnsToExamine = columns.subList(columns.indexOf(e), columns.size());
                                String matchedFeature = r.getMatchedFeature().getFeature().getFeatureKeyLC();
                                for (ResolverEntity column : columnsToExamine) {
                                    String columnText = column.getText().toLowerCase();
                                    if (matchedFeature.contains(columnText)) {
                                        containedEntityCount++;
                                    } else break;
                                }
                                return new Pair<>(matchedFeature, containedEntityCount);
                                /*
                                 * prefer matches that are present in the search string
                                  * then more contained entities
                                  * then shorter match string
                                */
                            }).max(Comparator.comparingInt((Pair<String, Integer> pair) -> {
                                if (context.getSentence().toLowerCase().contains(pair.getLeft())) {
                                    return 1;
                                }
                                return 0;
                            }).thenComparing(Pair::getRight)
                            .thenComparing(Comparator.<Pair<String, Integer>, Integer>comparing(pair -> pair.getLeft().length()).reversed()));

                    // A match is kept only when it covers at least the entity itself.
                    if (maxLexicalMatchOpt.isPresent() && maxLexicalMatchOpt.get().getRight() > 0) return Optional.of(maxLexicalMatchOpt.get().getLeft());
                    else return Optional.empty();

                }, (a, b) -> a));
        // Entities with longer matches are handled first so they swallow shorter neighbours before
        // those are kept alone.
        columns.sort(Comparator.comparingInt((ResolverEntity col) -> {
            Optional<String> matchOpt = resolutionSetToLexicalMap.getOrDefault(col, Optional.empty());
            if (matchOpt.isPresent()) {
                return matchOpt.get().length();
            }
            return 0;
        }).reversed());
        List<ResolverEntity> finalNluEntities = new ArrayList<>();
        Set<ResolverEntity> processedNluEntities = new HashSet<>();
        Set<ResolverEntity> containerEntities = new HashSet<>();
        Set<ResolverEntity> containedModifiers = new HashSet<>();
        List<ResolverEntity> copyColumns = new ArrayList<>(context.getNluEntities());
        //sort by position so that we maintain the same order they appear in a sentence
        copyColumns.sort(Comparator.comparingLong(ResolverEntity::getStart));
        //find contained entities that have lexically matched higher order strings and prefer those
        for (int i = 0; i < columns.size(); i++) {
            ResolverEntity column = columns.get(i);
            Optional<String> matchTextOpt = resolutionSetToLexicalMap.getOrDefault(column, Optional.empty());
            if (matchTextOpt.isPresent()) {
                String matchText = matchTextOpt.get();
                //find the substring text
                List<ResolverEntity> columnsToExamine = copyColumns.subList(copyColumns.indexOf(column), copyColumns.size());
                int startIndex = (int)columnsToExamine.get(0).getStart();
                int endIndex = (int)columnsToExamine.get(0).getEnd();
                for (ResolverEntity col : columnsToExamine) {
                    String columnText = col.getText().toLowerCase();
                    //check if the match text can span those items
                    if (matchText.contains(columnText)) {
                        //confirm that we can swallow these entities because we have the longest lexical pattern
                        if (canSwallow(matchText, columnText, context.getSentence().toLowerCase())) {
                            //confirm that it's not simply a full match
                            if (!matchText.equals(columnText)) {
                                endIndex = (int) col.getEnd();
                                //is it a modifier type entity
                                if (col.getType() == EntityType.MODIFIER || col.getType() == EntityType.OPERATOR ||
                                        col.getType() == EntityType.NUMBER) {
                                    // Modifiers, operators and numbers inside the match are
                                    // absorbed and removed from the entity list later.
                                    containedModifiers.add(col);
                                    containerEntities.add(column);
                                }
                            } else break;
                        } else break;
                    } else break;
                }
                if (!processedNluEntities.contains(column)) {
                    finalNluEntities.add(column);
                    for (int j = i + 1; j < columns.size(); j++) {
                        ResolverEntity column2 = columns.get(j);
                        if (startIndex <= column2.getStart() && column2.getEnd() <= endIndex) {
                            // Only entities shorter than the match are swallowed, so an equally
                            // long entity keeps its place.
                            if (matchText.length() > column2.getText().length()) {
                                containerEntities.add(column);
                                processedNluEntities.add(column2);
                            }
                        }
                    }
                }
            } else {
                // Entities with no lexical match are always kept.
                processedNluEntities.add(column);
                finalNluEntities.add(column);
            }
        }
        //filter top candidate with longest lexical match canSwallow
        finalNluEntities.forEach(entity -> {
            if (resolutionSetToLexicalMap.containsKey(entity) && resolutionSetToLexicalMap.get(entity).isPresent()) {
                String longestMatchAvailable = resolutionSetToLexicalMap.get(entity).get();
                if (containerEntities.contains(entity)) {
                    // A container entity keeps only its non-value candidates whose feature key
                    // equals the longest match.
                    List<EntityResolution> matches = context.getEntityCandidateMap().getOrDefault(entity, Collections.emptyList())
                            .stream().filter(e -> e.getMatchedFeature().getMatchReason() != MatchReason.DATA_VALUE &&
                                    e.getMatchedFeature().getFeature().getFeatureKeyLC().equals(longestMatchAvailable))
                            .collect(Collectors.toList());
                    context.getEntityCandidateMap().put(entity, matches);
                }
            }
        });
        //reconstituting entities
        Set<ResolverEntity> newEntities = new HashSet<>();
        finalNluEntities.sort(Comparator.comparingLong(ResolverEntity::getStart));
        finalNluEntities.forEach(e -> {
            if (containerEntities.contains(e) && (resolutionSetToLexicalMap.get(e).isPresent())) {
                //update the candidate list
                String matchText = resolutionSetToLexicalMap.get(e).get();
                //make sure we didn't construct the same entity that we started with
                long start = e.getStart();
                long end = e.getEnd();
                List<ResolverEntity> entitiesToCheck = copyColumns.subList(copyColumns.indexOf(e), copyColumns.size());
                for (ResolverEntity entity : entitiesToCheck) {
                    // The span grows only over consecutive entities whose text the match contains
                    // and that do not end earlier.
                    if (matchText.contains(entity.getText().toLowerCase()) && entity.getEnd() >= end)
                        end = entity.getEnd();
                    else break;
                }
                // The new entity is always tagged column and takes the match text rather than the
                // sentence text.
                ResolverEntity newEntity = new ResolverEntity(new Entity("column", matchText, start, end, e.getEntity().getExtractor()));
                if (!newEntity.equals(e)) {
                    // When two containers produce the same new entity, only the first moves its
                    // candidates; the second loses its own.
                    if (newEntities.add(newEntity)) {
                        List<EntityResolution> candidates = context.getEntityCandidateMap().getOrDefault(e, Collections.emptyList());
                        candidates.forEach(c -> c.setNluEntity(newEntity));
                        context.getEntityCandidateMap().put(newEntity, candidates);
                    }
                    context.getEntityCandidateMap().remove(e);//delete the original ResolverEntity
                } else newEntities.add(e);
            } else {
                // An entity without a match is kept only if no new entity covers its span; an
                // entity with a match is always kept.
                if (resolutionSetToLexicalMap.get(e).isPresent() ||
                        newEntities.stream().noneMatch(ent -> ent.getStart() <= e.getStart() && ent.getEnd() >= e.getEnd()))
                    newEntities.add(e);
            }
        });
        newEntities.addAll(context.getNluEntities().stream().filter(e -> !columns.contains(e) && !containedModifiers.contains(e)).collect(Collectors.toList()));
        context.getNluEntities().clear();
        context.getNluEntities().addAll(newEntities);
        context.getNluEntities().sort(Comparator.comparingLong(ResolverEntity::getStart));
        // Candidate lists for entities that no longer exist are removed so the map matches the
        // entity list.
        context.getEntityCandidateMap().keySet().removeIf(resolverEntity -> !newEntities.contains(resolverEntity));//remove the deleted entities
    }
    /**
     * A containing string can swallow a candidate string if it is a sub string of the search string
     * and contains the sub string plus some part of the string following when the sub string is found in the search string.
     * @param search string to look through
     * @param candidate substring to track
     * @param contains string that contains the search string
     * @return true if can overlap else false
     */
    private boolean canSwallow(String search, String candidate, String contains) {
        int index = search.indexOf(candidate);
        // A candidate not found in the search text can never be swallowed.
        if (index == -1) return false;
        // Checks that the sentence contains the search text up to the end of the first occurrence
        // of the candidate. Example: search "total sales amount", candidate "sales" at index 6
        // gives prefix "total sales", which must occur in the sentence.
        return contains.contains(search.substring(0, Math.min(search.length(), (candidate.length() + index))));
    }
    /**
     * Combine entities with the same lexical match
     *
     * @param context local context used to resolve a sentence
     */
    private ResolutionContext combineSplitColumnEntities(ResolutionContext context) {

        combineSplitColumnWithLexicalMatch(context, context.getSearchableEntities());
        List<ResolverEntity> columns = getTrueColumns(context);
        //group candidates with same resolutions
        Map<Set<String>, List<ResolverEntity>> resolutionSetToEntityMap = columns.stream()
                .collect(Collectors.groupingBy(e -> context
                        .getEntityCandidateMap()
                        .getOrDefault(e, Collections.emptyList()).stream()
                        .filter(c -> c.getMatchedFeature().getFeatureType() == FeatureType.COLUMN_NAME)
                        .map(h -> h.getMatchedFeature().getFeature().getIdForExpression()).collect(Collectors.toSet())));
        //combine split entities
        List<ResolverEntity> processedNluEntities = new ArrayList<>();
        for (Map.Entry<Set<String>, List<ResolverEntity>> entry : resolutionSetToEntityMap.entrySet()) {
            List<ResolverEntity> combinable = entry.getValue();
            if (combinable.size() > 1) {
                Optional<ResolverEntity> headOpt = combinable.stream().min(Comparator.comparingLong(ResolverEntity::getStart));
                if (headOpt.isPresent()) {
                    ResolverEntity head = headOpt.get();
                    String sentence = context.getSentence();
                    combinable.sort(Comparator.comparingLong(ResolverEntity::getStart));
                    // The merged text is the sentence slice from the first entity's start to the
                    // last one's end, including words between them.
                    String combinedEntity = sentence.substring((int) combinable.get(0).getStart(), (int) combinable.get(combinable.size() - 1).getEnd());
                    boolean matchesFullCandidate = context.getEntityCandidateMap().getOrDefault(head, Collections.emptyList()).stream()
                            .filter(m -> m.getMatchedFeature().getFeatureType().equals(FeatureType.COLUMN_NAME) &&
                                    (m.getMatchReason().equals(MatchReason.PARTIAL_NAME) || m.getMatchReason().equals(MatchReason.FULL)))
                            .anyMatch(f -> f.getMatchedFeature().getFeature().getFeatureKeyLC().contains(combinedEntity.toLowerCase()));
                    if (matchesFullCandidate) {
                        combinable.remove(head);
                        processedNluEntities.add(head);
                        combinable.forEach(e -> {
                            // Entities with the same text as the head are kept; others lose their
                            // candidates and positions and are dropped from the entity list.
                            if (!e.getText().equals(head.getText())) {
                                context.getEntityCandidateMap().remove(e);
                                context.getEntityPositionMap().remove(e);
                            } else processedNluEntities.add(e);
                        });
                    } else {
                        processedNluEntities.addAll(combinable);
                    }
                }
            } else processedNluEntities.add(entry.getValue().get(0));
        }
        // Entities that are not true columns, such as filters and modifiers, are always kept.
        processedNluEntities.addAll(context.getNluEntities().stream().filter(e -> !columns.contains(e)).collect(Collectors.toList()));
        context.getNluEntities().clear();
        context.getNluEntities().addAll(processedNluEntities);
        context.getNluEntities().sort(Comparator.comparingLong(ResolverEntity::getStart));
        return context;
    }

    /**
     * Combine filter entities that have similar resolutions
     *
     * @param context local context used to resolve given sentence
     */
    private ResolutionContext combineSimilarFilterEntities(ResolutionContext context) {
        Map<ResolverEntity, Set<EntityResolution>> filterTopCandidatesMap = new HashMap<>();
        Map<ResolverEntity, Double> filterTopConfidenceMap = new HashMap<>();
        Map<ResolverEntity, List<ResolverEntity>> filterCombinationMap = new HashMap<>();
        Function<List<EntityResolution>, Optional<EntityResolution>> getTopCandidate = resolutions -> {
            return resolutions.stream()
                    .filter(r -> r.getMatchReason() == MatchReason.DATA_VALUE && r.getMatchedFeature().getFeatureType() == FeatureType.COLUMN_NAME)
                    .max(Comparator.comparingDouble(EntityResolution::getMatchConfidence));
        };
        BiFunction<List<EntityResolution>, Double, List<EntityResolution>> getCandidatesWithScore  = (resolutions, score) -> {
            return resolutions.stream()
                    .filter(r -> r.getMatchReason() == MatchReason.DATA_VALUE && r.getMatchedFeature().getFeatureType() == FeatureType.COLUMN_NAME && Double.compare(r.getMatchConfidence(), score) == 0)
                    .collect(Collectors.toList());
        };
        List<ResolverEntity> filters = context.getSearchableEntities().stream()
                .filter(e -> {
                    List<EntityResolution> candidates = context.getEntityCandidateMap().getOrDefault(e, Collections.emptyList());
                    Optional<EntityResolution> topCandidateOpt = getTopCandidate.apply(candidates);
                    if (topCandidateOpt.isPresent()) {
                        EntityResolution topCandidate = topCandidateOpt.get();
                        if (isFilterEntity(context, e, topCandidate)) {
                            filterTopConfidenceMap.put(e, topCandidate.getMatchConfidence());
                            return true;
                        }
                        return false;
                    }
                    // An entity with no value match is a filter only if it was tagged as one, and
                    // it gets no score entry.
                    return e.getType() == EntityType.FILTER;
                })
                .collect(Collectors.toList());

        for (ResolverEntity filter : filters) {
            List<EntityResolution> candidates = context.getEntityCandidateMap().getOrDefault(filter, Collections.emptyList());
            // A filter with no DATA_VALUE column-name candidate gets score 0, which matches only
            // candidates whose confidence compares exactly equal to 0.
            Set<EntityResolution> set = new HashSet<>(getCandidatesWithScore.apply(candidates, filterTopConfidenceMap.getOrDefault(filter, 0d)));
            filterTopCandidatesMap.put(filter, set);
        }

        List<ResolverEntity> sortedFilters = filterTopCandidatesMap.keySet().stream()
                .sorted(Comparator.comparingDouble((ResolverEntity filter) -> filterTopConfidenceMap.getOrDefault(filter, 0d))
                        .thenComparing(filter -> filterTopCandidatesMap.getOrDefault(filter, Collections.emptySet()).size())
                        .reversed())
                .collect(Collectors.toList());

        Set<ResolverEntity> resolved = new HashSet<>();

        for (int i = 0; i < sortedFilters.size(); i++) {
            // Filters are visited in the confidence ordering of sortedFilters.
            ResolverEntity filter1 = sortedFilters.get(i);
            if (resolved.contains(filter1)) continue;
            resolved.add(filter1);
            Set<EntityResolution> resolutions = filterTopCandidatesMap.getOrDefault(filter1, Collections.emptySet());
            List<ResolverEntity> equivalencyList = filterCombinationMap.computeIfAbsent(filter1, k -> new ArrayList<>());
            for (int j = i + 1; j < sortedFilters.size(); j++) {
                ResolverEntity filter2 = sortedFilters.get(j);
                Set<String> resolutions2 = filterTopCandidatesMap
                        .getOrDefault(filter2, Collections.emptySet())
                        .stream()
                        .map(r -> r.getMatchedFeature().getFeature().getIdForExpression())
                        .collect(Collectors.toSet());
                Set<EntityResolution> common = resolutions.stream()
                        .filter(r -> resolutions2.contains(r.getMatchedFeature().getFeature().getIdForExpression()))
                        .collect(Collectors.toSet());
                if (!common.isEmpty()) {
                    equivalencyList.add(filter2);
                    resolved.add(filter2);
                    // Each merged filter narrows the shared candidate set to the intersection of
                    // column ids, so later filters must share a column with every filter merged so
                    // far.
                    resolutions = common;
                    // A filter merged into an earlier one loses its own entry, so only group heads
                    // remain as keys in the filter resolution map.
                    filterTopCandidatesMap.remove(filter2);
                }
            }
            filterTopCandidatesMap.put(filter1, resolutions);
        }
        context.setFilterCombinationMap(filterCombinationMap);
        context.setFilterResolutionMap(filterTopCandidatesMap);
        return context;
    }

    /**
     * Get the same context every time for now
     *
     * @param initialContext local context used to resolve sentence
     * @return list of context objects for the sentence
     */
    private List<ResolutionContext> preProcessContext(ResolutionContext initialContext) {
        List<ResolutionContext> contexts = new ArrayList<>();
        //combine split columns
        combineSplitColumnEntities(initialContext);
        combineSimilarFilterEntities(initialContext);
        // Positions are built after both merges so they match the final entity list.
        initialContext.buildEntityPositionMap();
        contexts.add(initialContext);
        return contexts;
    }

    /**
     * Resolves the given context.
     * Returns a list of {@link SentenceResolution}
     *
     * @param context local context used to resolve a sentence
     * @return list of sentence resolutions for the given sentence
     */
    private List<SentenceResolution> resolveContext(ResolutionContext context) {
        List<SentenceResolution> resolutions = new ArrayList<>();
        List<ResolutionContext> contexts = preProcessContext(context);
        contexts.forEach(aContext -> {
            // Expressions are built before modifiers are tied to entities.
            ModifierExpressionAssociator.doBuildExpressions(aContext);
            ModifierExpressionAssociator.doModifierAssociation(aContext);
            resolutions.add(processResolutionContext(aContext));
        });
        return resolutions;
    }

    /**
     * Prepare search context
     *
     * @param locale         contains chosen language and country
     * @param moduleId       The module id where the sentence is applicable for searching
     * @param sentence       string representing the search sentence
     * @param nluEntities    list of nluEntities representing the query
     * @param joinGraphSupplier Supplies a joineable graph if required
     * @return a map of module id to the search context that will be used to create sentence resolutions
     */
    private Map<String, ResolutionContext> doInitialSearch(Locale locale, String moduleId, String sentence, List<ResolverEntity> nluEntities, Supplier<JoinGraph> joinGraphSupplier) {
        //use global context to do the search
        ResolutionContext globalContext = new ResolutionContext(locale, moduleId, sentence, nluEntities, null);
        // With a null module the column search runs across all modules, so candidates can come
        // from many modules.
        doColumnSearch(globalContext);
        //organize candidates by module
        Map<String, List<EntityResolution>> moduleEntityResolutions = new LinkedHashMap<>();
        // Candidates are bucketed by their own module id, so one entity can appear in several
        // module contexts.
        globalContext.getEntityCandidateMap().values()
                .forEach(candidates -> {
                    //each entity can have a number of candidates across modules
                    for (EntityResolution candidate : candidates) {
                        List<EntityResolution> list = moduleEntityResolutions.computeIfAbsent(candidate.getModuleId(), k -> new ArrayList<>());
                        list.add(candidate);
                    }
                });
        List<ResolutionContext> contexts = new ArrayList<>();
        moduleEntityResolutions.forEach((module, resolutions) -> {
            //stream the resolutions into a map of nluEntity to its candidate resolutions
            Map<ResolverEntity, List<EntityResolution>> entityCandidateMap = resolutions.stream().collect(Collectors.groupingBy(EntityResolution::getNluEntity));
            // Only the context for the requested module gets a join graph, and the supplier is
            // called only then, so a costly lookup is skipped for other modules.
            ResolutionContext context = new ResolutionContext(locale, module, sentence, nluEntities, Objects.equals(module, moduleId) ? joinGraphSupplier.get() : null);
            context.addEntityCandidateResolutions(entityCandidateMap);
            // Every module context shares the same constraint map instance from the global
            // context.
            context.setEntityConstraintMap(globalContext.getEntityConstraintMap());
            contexts.add(context);
        });
        // Contexts keep the order in which modules first appeared in the search results; a
        // duplicate module keeps the first context.
        return contexts.stream().collect(Collectors.toMap(ResolutionContext::getModule, Function.identity(), (r1, r2) -> r1, LinkedHashMap::new));
    }

    /**
     * @param entityText entity text
     * @param matchText text matched
     * @return common string between nlu entity and matched text
     */
    private static String findLongestCommonSubString(String entityText, String matchText) {
        // Cell [i][j] holds the length of the common run ending at entityText[i-1] and
        // matchText[j-1]; row and column 0 stay 0 as the base case.
        int[][] dp = new int[entityText.length() + 1][matchText.length() + 1];
        int maxLength = 0;
        int end1 = 0;
        int end2 = 0;

        for (int i = 1; i <= entityText.length(); i++) {
            for (int j = 1; j <= matchText.length(); j++) {
                if (entityText.charAt(i - 1) == matchText.charAt(j - 1)) {
                    dp[i][j] = dp[i - 1][j - 1] + 1;
                    if (dp[i][j] > maxLength) {
                        maxLength = dp[i][j];
                        end1 = i;
                        end2 = j;
                    }
                } else {
                    dp[i][j] = 0;
                }
            }
        }

        if (end1 > 0 && end2 > 0) {
            int i = end1, j = end2;
            while (i > 0 && j > 0 && dp[i][j] > 0) {
                i--;
                j--;
            }
            // The walk back stops at the first cell that is 0, so i is the start of the longest
            // common run in entityText; ties keep the earliest run because only a strictly longer
            // run replaces it.
            return entityText.substring(i, end1);
        }
        // Null means the two strings share no character, including when either is empty.
        return null;
    }

    /**
     * Collects partial match resolution candidates for an entity
     *
     * @param context    local context used to resolve given sentence
     * @param entity   nlu entity extracted from sentence
     * @return list of candidate partial entity resolutions
     */
    private List<EntityResolution> collectPartialMatches(ResolutionContext context, ResolverEntity entity) {
        boolean hasFullMatch = false;
        List<EntityResolution> candidateResolutions = new ArrayList<>();
        for (EntityResolution resolution : context.getEntityCandidateMap().getOrDefault(entity, Collections.emptyList())) {
            // Any FULL match stops the scan and discards the partial candidates already collected,
            // so an entity with a full match is never split.
            if (resolution.getMatchReason() == MatchReason.FULL) {
                hasFullMatch = true;
                break;
            }
            if (resolution.getMatchedFeature().getFeatureType() == FeatureType.COLUMN_NAME &&
                    resolution.getMatchReason() == MatchReason.PARTIAL_NAME) {
                candidateResolutions.add(resolution);
            }
        }
        if (hasFullMatch) return Collections.emptyList();
        return candidateResolutions;
    }

    /**
     * Splits off the part of a partially matched NLU entity that is not covered by the match
     *
     * @param context local context used to resolve given sentence
     * @param entity nlu entity extracted from the sentence
     * @param partial entity resolution of type partial match
     * @return pair of the original entity and the split-off entity, or null if no split applies
     */
    private Pair<ResolverEntity, ResolverEntity>  splitPartialEntity(ResolutionContext context, ResolverEntity entity, EntityResolution partial) {
        String matchTextLC = partial.getMatchedFeature().getFeature().getFeatureKeyLC();
        String entityTextLC = entity.getText().toLowerCase();
        // Texts equal apart from spaces are a full match, so nothing is split off.
        if (matchTextLC.replaceAll(" ", "").equals(entityTextLC.replaceAll(" ", ""))) {
            return null;
        }
        String lcs = findLongestCommonSubString(entityTextLC, matchTextLC);
        if (lcs != null) {
            int index = entityTextLC.indexOf(lcs);
            // The common part starts inside the entity, so the text before it becomes the split
            // entity and keeps the entity's start offset.
            if (index > 0) {
                String splitEntityText =  entityTextLC.substring(0, index).trim();
                ResolverEntity counterPartSplit = new ResolverEntity(new Entity(entity.getEntity().getId(), splitEntityText,
                        entity.getStart(),
                        entity.getStart() + splitEntityText.length(),
                        entity.getEntity().getExtractor()));
                return new Pair<>(entity, counterPartSplit);
            } else if (index == 0) {
                String sentenceLC = context.getSentence().toLowerCase();
                // The offset is taken from the first place the common text occurs at or after
                // this entity's start.
                int startIndex = sentenceLC.indexOf(lcs, (int) entity.getStart()) + lcs.length();
                String splitEntityText =  entityTextLC.substring(lcs.length()).trim();
                ResolverEntity counterPartSplit = new ResolverEntity(new Entity(entity.getEntity().getId(), splitEntityText,
                        startIndex,
                        startIndex + splitEntityText.length(),
                        entity.getEntity().getExtractor()));
                return new Pair<>(entity, counterPartSplit);
            }
        }
        return null;
    }
    /**
     * Performs the search and resolves the sentence with all nlu entities
     *
     * @param context local context used to resolve given sentence
     */
    private List<SentenceResolution> doCompleteResolution(ResolutionContext context) {
        //find partial matches where searchable entities can be split into filters + column
        context.getSearchableEntities().forEach(e -> {
            List<EntityResolution> partialMatches = collectPartialMatches(context, e);
            partialMatches.forEach(p -> {
                Pair<ResolverEntity, ResolverEntity> splitPair = splitPartialEntity(context, e, p);
                if (splitPair != null) {
                    // Splits are grouped under the original entity; several partial matches may
                    // each add a split.
                    List<Pair<EntityResolution, ResolverEntity>> splits = context.getEntityToFilterSplitCandidates().computeIfAbsent(splitPair.getLeft(), k -> new ArrayList<>());
                    splits.add(new Pair<>(p, splitPair.getRight()));
                }
            });
        });
        List<ResolverEntity> searchableEntities = new ArrayList<>(context.getSearchableEntities());
        // Split entities are searched but are not added to the context entity list here.
        searchableEntities.addAll(context.getEntityToFilterSplitCandidates().values().stream()
                .flatMap(list -> list.stream().map(Pair::getRight)).distinct().collect(Collectors.toList()));
        // The filter search runs only when more than one column or filter entity exists, counting
        // the newly split entities.
        if (isMultipleSearchableEntity(searchableEntities.stream().map(ResolverEntity::getEntity).collect(Collectors.toList())))
            doFilterSearch(context, searchableEntities);
        return resolveContext(context);
    }

    /**
     * Performs the search of nlu entities and resolves the sentence.
     * The resolution with the fewest unresolved entities is selected, then the one with the lowest confidence.
     *
     * @param locale      contains chosen language and country
     * @param moduleId    The module ID that the entities must belong to
     * @param sentence    string to search for entities in
     * @param nluEntities list of nluEntities representing the query
     * @param joinGraph   Optionally, contain the relevant JoinForest of the chosen datasets(s)
     * @return SentenceResolution for this sentence
     */
    public Optional<SentenceResolution> resolveLocal(Locale locale, String moduleId, String sentence, List<ResolverEntity> nluEntities, JoinGraph joinGraph) {
        ResolutionContext initialContext = new ResolutionContext(locale, moduleId, sentence, nluEntities, joinGraph);
        doSearch(initialContext);
        // The search runs only within the module and does not pass through the split-entity step
        // of the complete resolution.
        List<SentenceResolution> resolutions = resolveContext(initialContext);
        return resolutions.stream()
                .min(Comparator.comparingInt((SentenceResolution r) -> r.getUnresolved().size())
                        .thenComparing(SentenceResolution::getConfidence));
    }


    /**
     * Selects the best solution among the available solution.
     * The best solution is the one with least unresolved, then with lowest confidence.
     *
     * @param resolutions candidate sentence resolutions
     * @return the selected sentence resolution, if any
     */
    private Optional<SentenceResolution> getOptimalSolution(List<SentenceResolution> resolutions) {
        //get minimum unresolved entities then minimum confidence.
        return resolutions
                .stream()
                .min(Comparator.comparingInt((SentenceResolution r) -> r.getUnresolved().size())
                        .thenComparing(SentenceResolution::getConfidence));
    }

    /**
     * Finds the optimal solution for the given set of parameters
     *
     */
    private Optional<SentenceResolution> findOptimalSolution(Locale locale, String moduleId, String sentence, List<ResolverEntity> nluEntities, Map<String, ResolutionContext> contextResolutionsMap, Supplier<JoinGraph> joinGraphSupplier) {
        // With no context yet for the module, a search is always done.
        boolean performSearch = true;
        Optional<ResolutionContext> specificContextOpt = Optional.ofNullable(contextResolutionsMap.get(moduleId));
        if (specificContextOpt.isPresent())
            performSearch = !getUnknowns(specificContextOpt.get()).isEmpty();
        if (performSearch) {
            // putAll replaces existing contexts for modules found again and keeps the ones this
            // search does not return.
            contextResolutionsMap.putAll(doInitialSearch(locale, moduleId, sentence, nluEntities, joinGraphSupplier));
            specificContextOpt = Optional.ofNullable(contextResolutionsMap.get(moduleId));
        }
        Optional<SentenceResolution> optimalSolutionOpt = Optional.empty();
        if (specificContextOpt.isPresent()) {
            // The optimal solution is only computed for the requested module; other module
            // contexts are left for the caller.
            optimalSolutionOpt = getOptimalSolution(doCompleteResolution(specificContextOpt.get()));

        }
        return optimalSolutionOpt;
    }


    private UnResolvedEntity mapDroppedEntities(Entity entity) {
        return new UnResolvedEntity(entity, entity, null, UnResolvedReason.DROPPED_ENTITY);
    }

}
