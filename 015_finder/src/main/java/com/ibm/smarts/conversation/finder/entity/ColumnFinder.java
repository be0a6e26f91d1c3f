/*
 * Resolves the columns a user's sentence refers to by asking the provider to resolve the
 * sentence's NLU entities. It prefers the module already set in the client context; otherwise it
 * takes the provider's in-module or first global candidate and writes that source into the
 * context. buildResponse turns each resolution into a Column with its constraints and fills in any
 * missing column info. It then either reports the first invalid non-column constraint, offers
 * other sources that resolve every column, or passes unknown columns to the
 * UnknownEntityProcessor, whose resolved output sends the flow back into getColumns. The context,
 * the processor and a lazily loaded list of data sources are shared by all calls on one instance.
 */
package com.ibm.smarts.conversation.finder.entity;

import com.ibm.smarts.conversation.finder.module.ModuleFinder;
import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.conversation.nlu.schema.intent.Limit;
import com.ibm.smarts.conversation.nlu.schema.intent.Operator;
import com.ibm.smarts.conversation.schema.ClientContext;
import com.ibm.smarts.conversation.schema.action.Source;
import com.ibm.smarts.conversation.schema.intent.Column;
import com.ibm.smarts.conversation.schema.provider.IConversationProvider;
import com.ibm.smarts.model.common.content.ContentObject;
import com.ibm.smarts.nlu.resolver.resolution.entity.EntityType;
import com.ibm.smarts.nlu.resolver.schema.resolution.Resolution;
import com.ibm.smarts.nlu.resolver.schema.resolution.ResolutionResponse;
import com.ibm.smarts.nlu.resolver.schema.resolution.SentenceResolution;
import com.ibm.smarts.nlu.resolver.schema.resolution.UnResolvedEntity;
import com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint.Aggregation;
import com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint.Constraint;
import com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint.ConstraintType;
import com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint.Expression;
import com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint.Membership;
import com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint.OrderBy;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ColumnFinder {
    /**
     * Passed unchanged to every resolveEntities call.
     */
    private boolean requireJoinCheck;
    private ClientContext clientContext;
    private IConversationProvider provider;
    /**
     * Filled on the first getAllSources call and never cleared, so the provider's source list is
     * read at most once per finder.
     */
    private List<ContentObject> allSources = null;
    /**
     * Built over the same provider; it holds the unknown entity set through setUnknownEntity and
     * decides how unknown columns are handled.
     */
    private UnknownEntityProcessor unknownEntityProcessor;

    public ColumnFinder(ClientContext clientContext, IConversationProvider provider,
            boolean requireJoinCheck) {
        this.unknownEntityProcessor = new UnknownEntityProcessor(provider);
        this.requireJoinCheck = requireJoinCheck;
        this.clientContext = clientContext;
        this.provider = provider;
    }

    public void setUnknownEntity(Entity unknownEntity) {
        this.unknownEntityProcessor.setUnknownEntity(unknownEntity);
    }

    public Entity getUnknownEntity() {
        return this.unknownEntityProcessor.getUnknownEntity();
    }

    /**
     * See {@link UnknownEntityProcessor#processRedefinedEntity(String,String,String,boolean)}
     * <p>
     * Redefined entities are treated as columns, so the last argument is always true.
     */
    public ColumnFinderResponse processRedefinedEntity(String oldSentence, String redefinedEntity, String skillId) {
        UnknownEntityProcessorResponse response = this.unknownEntityProcessor.processRedefinedEntity(oldSentence,
                redefinedEntity, skillId, true);
        // The sentence, entities and skill id come from the processor's answer, so the redefined
        // entity goes through the whole lookup again as a fresh request.
        return retryGetColumns(response);
    }

    private ColumnFinderResponse retryGetColumns(UnknownEntityProcessorResponse response) {
        ColumnFinderResponse newResponse = getColumns(response.getSentence(), response.getNluEntities(),
                response.getSkillId());
        return newResponse;
    }

    /**
     * Two paths: with a non-empty module id in the context, resolution is scoped to that module
     * and its result is used as is. With no module id, the provider searches all modules and this
     * method picks the module. For example, no in-module result and global candidates [A, B] makes
     * A primary and stores A's source in the context.
     */
    public ColumnFinderResponse getColumns(String sentence, List<Entity> nluEntities, String skillId) {
        String smartsModuleId = this.clientContext.getModuleId();
        SentenceResolution primaryResolution;
        List<SentenceResolution> globalResolutions;
        // if contextual module has been set
        if (smartsModuleId != null && !smartsModuleId.isEmpty()) {
            ResolutionResponse resolutionResponse = provider.resolveEntities(smartsModuleId, sentence, nluEntities,
                    skillId, requireJoinCheck);
            primaryResolution = resolutionResponse.getResolutionInModule();
            globalResolutions = resolutionResponse.getGlobalCandidates();
            return buildResponse(sentence, skillId, primaryResolution, globalResolutions);
            // if contextual module is not set
        } else {
            ResolutionResponse resolutionResponse = provider.resolveEntities(null, sentence, nluEntities, skillId, requireJoinCheck);
            primaryResolution = resolutionResponse.getResolutionInModule();
            globalResolutions = resolutionResponse.getGlobalCandidates();
            // No in-module resolution: fall back to global candidates, or to the unknown-entity
            // handling when there are none.
            if (primaryResolution == null) {
                if (globalResolutions.isEmpty()) {
                    // With no global candidates and no NLU entity whose id is "column", nothing
                    // can be resolved or treated as unknown, so the answer is NO_FINAL_ENTITIES
                    // with no columns or sources.
                    if (nluEntities.isEmpty() || nluEntities.stream().filter(r -> r.getId().equals("column")).collect(Collectors.toList()).isEmpty()) {
                        ColumnFinderStatus status = new ColumnFinderStatus(ColumnFinderStatus.NO_FINAL_ENTITIES);
                        return new ColumnFinderResponse(sentence, null, null, null, status, false);
                    }
                    // in this case leverage the existing handling for unknowns
                    List<Entity> unknownColumns = nluEntities.stream()
                            .filter(r -> r.getId().equals("column"))
                            .collect(Collectors.toList());
                    // No module was chosen, so the unknown columns are filed under a null key,
                    // which singletonMap accepts. primaryResolution is still null here, and
                    // handleUnknownEntityProcessorResponse and getUnknownColumnsInAllModules both
                    // check for that.
                    UnknownEntityProcessorResponse unknownEntityresponse =
                            this.unknownEntityProcessor.handleUnknownEntities(Collections.singletonMap(null, unknownColumns), sentence, skillId);
                    return handleUnknownEntityProcessorResponse(unknownEntityresponse, primaryResolution, globalResolutions);
                } else { // use the first global candidate as the primary resolution
                    primaryResolution = globalResolutions.get(0);
                    // The global candidate's module id is matched against the cached source list,
                    // and that source is recorded in the client context before the response is
                    // built.
                    Source source = ModuleFinder.getSourceById(primaryResolution.getModuleId(), getAllSources(provider));
                    this.clientContext.setContext(source.getId(), source.getType(), source.getLabel());
                    return buildResponse(sentence, skillId, primaryResolution, globalResolutions);
                }
            } else {
                // The provider found an in-module resolution, so its module becomes the context's
                // source.
                Source source = ModuleFinder.getSourceById(primaryResolution.getModuleId(), getAllSources(provider));
                this.clientContext.setContext(source.getId(), source.getType(), source.getLabel());
                return buildResponse(sentence, skillId, primaryResolution, globalResolutions);
            }
        }
    }

    // specific to our resolveEntities API
    private ColumnFinderResponse buildResponse(String sentence, String skillId, SentenceResolution primaryResolution,
            List<SentenceResolution> globalResolutions) {
        // primaryResolution is dereferenced directly here and below, so callers must pass a
        // non-null one. This list holds only the unresolved entities whose id is "column".
        List<Entity> primaryUnknownColumns = filterUnknownColumnEntities(primaryResolution);
        // return if no resolved columns found
        if (primaryResolution.getResolutions().isEmpty() && globalResolutions.isEmpty() && primaryUnknownColumns.isEmpty()) {
            ColumnFinderStatus status = new ColumnFinderStatus(ColumnFinderStatus.NO_FINAL_ENTITIES);
            return new ColumnFinderResponse(sentence, null, null, null, status, false);
        }

        // Global candidates with no unknown column can answer the whole sentence; their sources
        // are offered as alternatives on every later return path.
        List<String> moduleIdsWithAllColFound = globalResolutions.stream().filter(g -> filterUnknownColumnEntities(g).isEmpty())
                .map(SentenceResolution::getModuleId).collect(Collectors.toList());
        List<Source> sourcesWithAllColFound = ModuleFinder.getSourceListByIds(moduleIdsWithAllColFound, getAllSources(provider));

        List<Column> columns = primaryResolution.getResolutions().stream()
                .map(ColumnFinder::convertResolution)
                .collect(Collectors.toList());

        // fill in column info for columns whose resolution did not carry it
        List<Column> columnsMissingColInfo = columns.stream().filter(col -> col.getColumnInfo() == null)
                .collect(Collectors.toList());
        if (!columnsMissingColInfo.isEmpty()) {
            // The module is fetched once, asking only for the ids that lack info. The map caches
            // each id's lookup, so a column id that occurs twice is looked up once.
            SmartsModule smarts = provider.getSmartModule(primaryResolution.getModuleId(), new ArrayList<>(
                    columnsMissingColInfo.stream().map(Column::getId).collect(Collectors.toList())), false);
            Map<String, ColumnInfo> id2ColinfoMap = new HashMap<>();
            columnsMissingColInfo.forEach(f -> {
                ColumnInfo colInfo = id2ColinfoMap.computeIfAbsent(f.getId(), k ->
                        SmartsUtil.getColumnInfoByIdForExpression(smarts, k));
                f.setColumnInfo(colInfo);
            });
        }

        // All columns resolved in the primary module: what remains is checking the non-column
        // unresolved entities.
        if (primaryUnknownColumns.isEmpty()) {
            return checkInvalidConstraints(primaryResolution, sentence, columns, sourcesWithAllColFound);
        } else { // primaryUnknownColumns has at least one item
            Map<String, List<Entity>> moduleUnknownsMap = getUnknownColumnsInAllModules(primaryResolution, globalResolutions);
            // if there are modules that have all columns resolved, stop this pathway now and return the resolved modules (sources)
            if (!sourcesWithAllColFound.isEmpty()) {
                ColumnFinderStatus status = new ColumnFinderStatus(ColumnFinderStatus.FOUND_ALL_COLUMNS_IN_ANOTHER_SOURCE);
                boolean isUnjoinable = false;
                if (primaryResolution != null) {
                    isUnjoinable = primaryResolution.isUnjoinable();
                }
                return new ColumnFinderResponse(sentence, null, sourcesWithAllColFound, moduleUnknownsMap,
                        status, isUnjoinable);
            }
            // otherwise let the unknown entity processor handle the unknown columns
            UnknownEntityProcessorResponse unknownEntityresponse =
                    this.unknownEntityProcessor.handleUnknownEntities(moduleUnknownsMap, sentence, skillId);
            return handleUnknownEntityProcessorResponse(unknownEntityresponse, primaryResolution, globalResolutions);
        }
    }

    /**
     * Return FOUND_ALL_COLUMNS_IN_CURRENT_SOURCE, or the status for the first invalid constraint
     */
    private ColumnFinderResponse checkInvalidConstraints(SentenceResolution primaryResolution, String sentence, List<Column> columns, List<Source> sourcesWithAllColFound) {

        // Keeps unresolved entries that have an entity whose id is not "column", such as a failed
        // aggregation or order constraint. Entries with a null entity are skipped.
        List<UnResolvedEntity> primaryUnknownNonColumns = primaryResolution.getUnresolved().stream()
                .filter(r -> r.getUnresolvedEntity() != null && !r.getUnresolvedEntity().getId().equals("column"))
                .collect(Collectors.toList());

        if (primaryUnknownNonColumns.isEmpty()) { // no need to process further, return the resolved columns
            return new ColumnFinderResponse(sentence, columns, sourcesWithAllColFound, null,
                    new ColumnFinderStatus(ColumnFinderStatus.FOUND_ALL_COLUMNS_IN_CURRENT_SOURCE),
                    primaryResolution.isUnjoinable());
        } else { // some other unresolved entities
            // just pick the first one for now
            UnResolvedEntity firstInvalidConstraint = primaryUnknownNonColumns.get(0);
            String relatedColumn = firstInvalidConstraint.getRelatedEntityResolution();
            String status;
            switch (firstInvalidConstraint.getReason()) {
                case INVALID_AGGREGATION_CONSTRAINT:
                    status = ColumnFinderStatus.INVALID_AGGREGATION;
                    break;
                case MISSING_ORDER_BY_ENTITY_ORDER_CONSTRAINT:
                    status = ColumnFinderStatus.MISSING_ORDER_BY_ENTITY_ORDER;
                    break;
                case INVALID_PERCENTAGE_ORDER_CONSTRAINT:
                    status = ColumnFinderStatus.INVALID_PERCENTAGE_ORDER;
                    break;
                case INVALID_SINGLE_MEASURE_ORDER_CONSTRAINT:
                    status = ColumnFinderStatus.INVALID_SINGLE_MEASURE_ORDER;
                    break;
                case INVALID_MEASURE_EXPRESSION_CONSTRAINT:
                    status = ColumnFinderStatus.INVALID_MEASURE_EXPRESSION;
                    break;
                default:
                    status = ColumnFinderStatus.ERROR;
            }
            return new ColumnFinderResponse(sentence, columns, sourcesWithAllColFound, null,
                    new ColumnFinderStatus(status, relatedColumn), primaryResolution.isUnjoinable());
        }
    }


    /**
     * Maps module id to unknown entities. Global candidates with at least one unknown column
     * contribute all their unresolved entities, not only columns. The primary contributes only its
     * unknown columns and is put last, replacing a global entry with the same module id. For
     * example, global A (unknown column x, unknown aggregation y), global B (none) and primary P
     * (unknown column z) give {A: [x, y], P: [z]}. Two global candidates with the same module id
     * make Collectors.toMap throw IllegalStateException.
     */
    private Map<String, List<Entity>> getUnknownColumnsInAllModules(SentenceResolution primaryResolution,
            List<SentenceResolution> globalResolutions) {
        Map<String, List<Entity>> moduleUnknownsMap =
                globalResolutions.stream()
                        .filter(r -> !filterUnknownColumnEntities(r).isEmpty())
                        .collect(Collectors.toMap(e -> e.getModuleId(),
                                e -> e.getUnresolved().stream()
                                        .map(f -> f.getUnresolvedEntity())
                                        .collect(Collectors.toList())));
        if (primaryResolution != null) {
            List<Entity> unresolvedColumns = filterUnknownColumnEntities(primaryResolution);
            moduleUnknownsMap.put(primaryResolution.getModuleId(), unresolvedColumns);
        }
        return moduleUnknownsMap;
    }

    /**
     * Same selection as the inline one in buildResponse: sources of the global candidates that
     * have no unknown column.
     */
    private List<Source> getSourcesWithAllColumnsFound(List<SentenceResolution> globalResolutions) {
        List<String> moduleIdsWithAllColFound = globalResolutions.stream()
                .filter(g -> filterUnknownColumnEntities(g).isEmpty())
                .map(SentenceResolution::getModuleId)
                .collect(Collectors.toList());
        List<Source> sourcesWithAllColFound = ModuleFinder.getSourceListByIds(moduleIdsWithAllColFound,
                getAllSources(provider));
        return sourcesWithAllColFound;
    }

    /**
     * getId is called on every unresolved entity, so each entry passed here must carry an entity.
     */
    private List<Entity> filterUnknownColumnEntities(SentenceResolution resolution) {
        return resolution.getUnresolved().stream()
                .map(e -> e.getUnresolvedEntity())
                .filter(r -> r.getId().equals("column"))
                .collect(Collectors.toList());
    }

    /**
     * A column counts as explicit only if its resolution type is not the filter type and none of
     * its constraints is an expression. For example, a measure with only an aggregation is
     * explicit, and the same measure with an expression constraint is not.
     */
    private static Column convertResolution(Resolution resolution) {
        boolean isExplicit = !resolution.getResolutionType().equals(EntityType.FILTER.getId()) &&
                (resolution.getConstraints().isEmpty() || resolution.getConstraints().stream()
                        .noneMatch(cons -> cons.getConstraintType().equals(ConstraintType.EXPRESSION)));
        Column column = new Column(resolution.getColId(), resolution.getDatasetId(),
                resolution.getModuleId(), resolution.getColumnInfo(), isExplicit);
        List<Constraint> constraints = resolution.getConstraints();
        // Each constraint is cast to the subclass that matches its type. Null constraints are
        // skipped, and types not listed here leave the column unchanged.
        for (Constraint constraint : constraints) {
            if (constraint != null) {
                switch (constraint.getConstraintType()) {
                    case AGGREGATION:
                        setColumnAggregation(column, constraint);
                        break;
                    case ORDER:
                        setColumnOrder(column, constraint);
                        break;
                    case MEMBERSHIP:
                        setColumnMembership(column, constraint);
                        break;
                    case EXPRESSION:
                        setColumnExpression(column, constraint);
                        break;
                }
            }
        }
        return column;
    }

    private static void setColumnAggregation(Column column, Constraint constraint) {
        Aggregation aggregation = (Aggregation) constraint;
        column.setAggregator(aggregation.getAggregator());
    }

    private static void setColumnOrder(Column column, Constraint constraint) {
        OrderBy orderBy = (OrderBy) constraint;
        column.setOrder(orderBy.getOrder());
        Limit limit = orderBy.getLimit();
        if (limit != null) {
            // A new Limit with the same number and percent flag is built, so the column does not
            // hold the constraint's own instance.
            column.setLimit(new Limit(limit.getNumber(), limit.isPercent()));
        }
        column.setOrderBy(orderBy.getOrderedById(), orderBy.getOrderedByName(), orderBy.getOrderByAggregator());
    }

    private static void setColumnMembership(Column column, Constraint constraint) {
        Membership membership = (Membership) constraint;
        // Every member becomes a filter. The second argument is false for an inclusion and true
        // for an exclusion.
        if (membership.isInclusion()) {
            membership.getMembers().forEach(m -> column.addFilter(m, false));
        } else {
            membership.getMembers().forEach(m -> column.addFilter(m, true));
        }
    }

    private static void setColumnExpression(Column column, Constraint constraint) {
        Expression exp = (Expression) constraint;
        // The operator is mapped by its text, and the value is stored as its toString form.
        Operator op = Operator.formText(exp.getOperator().getText());
        column.setExpression(op, exp.getValue().getValue().toString());
    }

    /**
     * Check unknowns and set responses and return the appropriate response
     */
    private ColumnFinderResponse handleUnknownEntityProcessorResponse(UnknownEntityProcessorResponse unknownEntityresponse, SentenceResolution primaryResolution, List<SentenceResolution> globalResolutions) {
        if (unknownEntityresponse.getStatus().equals(UnknownEntityProcessorStatus.UNKNOWN_COLUMNS_RESOLVED)) {
            return retryGetColumns(unknownEntityresponse);
        } else {
            Map<String, List<Entity>> moduleUnknownsMap = getUnknownColumnsInAllModules(primaryResolution, globalResolutions);
            List<Source> sourcesWithAllColFound = getSourcesWithAllColumnsFound(globalResolutions);
            if (unknownEntityresponse.getStatus().equals(UnknownEntityProcessorStatus.UNKNOWN_COLUMNS_NOT_IN_DICTIONARY)) {
                // For this status the unknown entity's text is carried as the status's affected
                // column.
                Entity unknownEntity = unknownEntityresponse.getUnknownEntity();
                return new ColumnFinderResponse(unknownEntityresponse.getSentence(), null, sourcesWithAllColFound,
                        moduleUnknownsMap, new ColumnFinderStatus(ColumnFinderStatus.UNKNOWN_COLUMNS_NOT_IN_DICTIONARY,
                        unknownEntity.getText()), primaryResolution != null ? primaryResolution.isUnjoinable() : false);
            } else if (unknownEntityresponse.getStatus().equals(UnknownEntityProcessorStatus.UNKNOWN_COLUMN_IS_KNOWN_IN_AT_LEAST_ONE_SOURCE)) {
                return new ColumnFinderResponse(unknownEntityresponse.getSentence(), null, sourcesWithAllColFound,
                        moduleUnknownsMap, new ColumnFinderStatus(ColumnFinderStatus.UNKNOWN_COLUMN_IS_KNOWN_IN_AT_LEAST_ONE_SOURCE),
                        primaryResolution != null ? primaryResolution.isUnjoinable() : false);
            } else {
                return new ColumnFinderResponse(unknownEntityresponse.getSentence(), null, sourcesWithAllColFound,
                        moduleUnknownsMap, new ColumnFinderStatus(ColumnFinderStatus.ERROR),
                        primaryResolution != null ? primaryResolution.isUnjoinable() : false);
            }
        }
    }

    /**
     * The provider argument is used only on the first call; later calls return the cached list
     * even if another provider is passed.
     */
    private List<ContentObject> getAllSources(IConversationProvider provider) {
        if (allSources == null) {
            allSources = provider.getDataSources();
        }
        return allSources;
    }

}
