/*
 * Carries the mutable state of one resolution pass on top of the base sentence, locale and join
 * graph: the NLU entities, the candidate resolutions found for each, constraints, filter
 * combinations and resolutions, dropped and unsupported entities, and each entity's position. The
 * constructor leaves out UNKNOWN entities, then sorts the rest by start offset and numbers them.
 * setNluEntities repeats the sorting and numbering, so after either call positions follow the
 * current list order. The getters hand out the fields themselves, so callers sharing a context see
 * each other's changes.
 */
package com.ibm.smarts.nlu.resolver.internal.resolver;

import com.ibm.bi.platform.moser.common.utils.JoinGraph;
import com.ibm.smarts.nlu.resolver.internal.utils.Pair;
import com.ibm.smarts.nlu.resolver.resolution.entity.EntityResolution;
import com.ibm.smarts.nlu.resolver.resolution.entity.EntityType;
import com.ibm.smarts.nlu.resolver.resolution.entity.ResolverEntity;
import com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint.Constraint;
import com.ibm.smarts.schema.FeatureType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/*
    Includes filter resolution methods.
 */
public class ResolutionContext extends BaseResolutionContext {

    /**
     * Module name given by the caller, fixed for the context's lifetime and part of equality.
     */
    private final String module;
    /**
     * Chosen resolution per entity; stays null until setEntityResolutionMap is called, whereas the
     * other maps start empty.
     */
    private Map<ResolverEntity, EntityResolution> entityResolutionMap;
    private Map<ResolverEntity, List<Constraint>> entityConstraintMap = new HashMap<>();
    /**
     * Entities dropped during constraint satisfaction, in the order they were added; duplicates
     * are kept.
     */
    private List<ResolverEntity> droppedEntities = new ArrayList<>();

    // NLU input entities
    protected final List<ResolverEntity> nluEntities = new ArrayList<>();
    /**
     * Candidate resolutions per entity, filled by the add methods; an entity with no entry has no
     * candidates.
     */
    protected final Map<ResolverEntity, List<EntityResolution>> entityCandidateMap = new HashMap<>();

    /**
     * Index of each entity in the sorted nluEntities; rebuilt on every buildEntityPositionMap
     * call.
     */
    private Map<ResolverEntity, Integer> entityPositionMap = new HashMap<>();

    private final List<ResolverEntity> unsupportedEntities = new ArrayList<>();

    private Map<ResolverEntity, List<ResolverEntity>> filterCombinationMap = new HashMap<>();
    /**
     * This map and entityToFilterSplitCandidates are left out of equals, hashCode and toString, so
     * contexts that differ only in them compare equal.
     */
    private Map<ResolverEntity, Set<EntityResolution>> filterResolutionMap = new HashMap<>();

    private Map<ResolverEntity, List<Pair<EntityResolution, ResolverEntity>>> entityToFilterSplitCandidates =
            new HashMap<>();

    /**
     * Sorts nluEntities in place by start offset, then maps each entity to its index. For example,
     * entities starting at 12, 0 and 5 end up ordered 0, 5, 12 with positions 0, 1, 2. Entities
     * with equal starts keep their relative order because List.sort is stable. If two entities are
     * equal, the later index wins because put overwrites.
     */
    public void buildEntityPositionMap() {
        // Clearing first removes positions of entities that are no longer in the list.
        entityPositionMap.clear();
        nluEntities.sort(Comparator.comparingLong(ResolverEntity::getStart));
        IntStream.range(0, nluEntities.size())
                .forEach(pos -> {
                    int index = pos;
                    Integer integer = entityPositionMap.put(nluEntities.get(index), index);
                });
    }


    public ResolutionContext(
            Locale locale,
            String module,
            String sentence,
            List<ResolverEntity> nluEntities,
            JoinGraph joinGraph) {
        super(locale, sentence, joinGraph);
        this.module = module;
        // Entities typed UNKNOWN never enter nluEntities through this constructor, so they also
        // get no position.
        this.nluEntities.addAll(nluEntities.stream().
                filter(n -> !n.getType().equals(EntityType.UNKNOWN))
                .collect(Collectors.toList()));
        // This must follow the addAll so that positions are computed over the filtered list.
        buildEntityPositionMap();
    }


    /**
     * Keeps only candidates whose feature type is COLUMN_NAME, in insertion order; an entity with
     * no candidates yields an empty list.
     */
    List<EntityResolution> getColumnEntityResolutions(ResolverEntity entity) {
        return this.entityCandidateMap.getOrDefault(entity, Collections.emptyList())
                .stream().filter(r -> r.getType().equals(FeatureType.COLUMN_NAME))
                .collect(Collectors.toList());
    }

    public String getModule() {
        return module;
    }

    public Map<ResolverEntity, EntityResolution> getEntityResolutionMap() {
        return entityResolutionMap;
    }

    public void setEntityResolutionMap(Map<ResolverEntity, EntityResolution> entityResolutionMap) {

        this.entityResolutionMap = entityResolutionMap;

    }

    void addConstraint(ResolverEntity entity, Constraint constraint) {
        // computeIfAbsent creates the list on first use, so several constraints for one entity
        // build up in a single list.
        List<Constraint> constraints = this.entityConstraintMap.computeIfAbsent(entity, k -> new ArrayList<>());
        constraints.add(constraint);
    }

    /**
     * When the entity has no constraints, the shared immutable empty list is returned, so callers
     * must not add to the result.
     */
    public List<Constraint> getConstraints(ResolverEntity entity) {
        return this.entityConstraintMap.getOrDefault(entity, Collections.emptyList());
    }

    Map<ResolverEntity, List<Constraint>> getEntityConstraintMap() {
        return entityConstraintMap;
    }

    void setEntityConstraintMap(Map<ResolverEntity, List<Constraint>> entityConstraintMap) {
        // Merges rather than replaces: each given entity's list is copied in, overwriting any
        // earlier list for that entity, while entities absent from the argument keep theirs.
        entityConstraintMap.forEach((entity, constraints) -> {
            List<Constraint> list = this.entityConstraintMap.put(entity, new ArrayList<>(constraints));
        });

    }

    public Map<ResolverEntity, List<ResolverEntity>> getFilterCombinationMap() {
        return filterCombinationMap;
    }

    void setFilterCombinationMap(Map<ResolverEntity, List<ResolverEntity>> filterCombinationMap) {
        this.filterCombinationMap = filterCombinationMap;
    }

    public Map<ResolverEntity, Set<EntityResolution>> getFilterResolutionMap() {
        return filterResolutionMap;
    }

    public void setFilterResolutionMap(Map<ResolverEntity, Set<EntityResolution>> filterResolutionMap) {
        this.filterResolutionMap = filterResolutionMap;
    }

    public void addDroppedEntity(ResolverEntity unresolved) {
        this.droppedEntities.add(unresolved);
    }

    public List<ResolverEntity> getDroppedEntities() {
        return this.droppedEntities;
    }

    public List<ResolverEntity> getNluEntities() {
        return this.nluEntities;
    }

    public Map<ResolverEntity,
            List<EntityResolution>
            > getEntityCandidateMap() {
        return entityCandidateMap;
    }

    /**
     * Returns a new list of the COLUMN and FILTER entities sorted by start, so callers can change
     * it without touching nluEntities.
     */
    public List<ResolverEntity> getSearchableEntities() {
        return this.nluEntities.stream()
                .filter(e -> e.getType().equals(EntityType.COLUMN) || e.getType().equals(EntityType.FILTER))
                .sorted(Comparator.comparingLong(ResolverEntity::getStart))
                .collect(Collectors.toList());
    }

    public void addEntityResolution(ResolverEntity nluEntity, EntityResolution match) {
        List<EntityResolution> resolutions = this.entityCandidateMap.computeIfAbsent(nluEntity, e -> new ArrayList<>());
        resolutions.add(match);
    }

    /**
     * Appends to any candidates already stored for the entity instead of replacing them.
     */
    public void addEntityCandidateResolutions(ResolverEntity entity, List<EntityResolution> matches) {
        List<EntityResolution> resolutions = this.entityCandidateMap.computeIfAbsent(entity, e -> new ArrayList<>());
        resolutions.addAll(matches);
    }

    /**
     * Unlike the single-entity overload, putAll replaces an entity's existing candidate list with
     * the caller's own list object, so later changes to that list show up here.
     */
    public void addEntityCandidateResolutions(Map<ResolverEntity, List<EntityResolution>> entityCandidateMap) {
        this.entityCandidateMap.putAll(entityCandidateMap);
    }

    /**
     * The entity must be present in the position map; otherwise unboxing the missing value throws
     * NullPointerException.
     */
    int getEntityPosition(ResolverEntity entity) {
        return entityPositionMap.get(entity);
    }

    public Map<ResolverEntity, Integer> getEntityPositionMap() {
        return entityPositionMap;
    }

    public void setEntityPositionMap(Map<ResolverEntity, Integer> entityPositionMap) {
        this.entityPositionMap = entityPositionMap;
    }

    /**
     * Replaces the entities and renumbers the positions; unlike the constructor, this does not
     * remove UNKNOWN entities.
     */
    void setNluEntities(List<ResolverEntity> nluEntities) {
        this.nluEntities.clear();
        this.nluEntities.addAll(nluEntities);
        buildEntityPositionMap();
    }


    public List<ResolverEntity> getUnsupportedEntities() {
        return unsupportedEntities;
    }

    public Map<ResolverEntity, List<Pair<EntityResolution, ResolverEntity>>> getEntityToFilterSplitCandidates() {
        return entityToFilterSplitCandidates;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ResolutionContext))
            return false;
        if (!super.equals(o))
            return false;
        ResolutionContext context = (ResolutionContext) o;
        return Objects.equals(getModule(), context.getModule()) &&
                Objects.equals(getEntityResolutionMap(), context.getEntityResolutionMap()) &&
                Objects.equals(getEntityConstraintMap(), context.getEntityConstraintMap()) &&
                Objects.equals(getFilterCombinationMap(), context.getFilterCombinationMap()) &&
                Objects.equals(getDroppedEntities(), context.getDroppedEntities()) &&
                Objects.equals(getNluEntities(), context.getNluEntities()) &&
                Objects.equals(getEntityCandidateMap(), context.getEntityCandidateMap()) &&
                Objects.equals(getEntityPositionMap(), context.getEntityPositionMap()) &&
                Objects.equals(getUnsupportedEntities(), context.getUnsupportedEntities());
    }

    @Override
    public int hashCode() {
        return Objects
                .hash(super.hashCode(),
                        getModule(),
                        getEntityResolutionMap(),
                        getEntityConstraintMap(),
                        getFilterCombinationMap(),
                        getDroppedEntities(),
                        getNluEntities(),
                        getEntityCandidateMap(),
                        getEntityPositionMap(),
                        getUnsupportedEntities());
    }

    @Override
    public String toString() {
        return "ResolutionContext{" +
                "module='" + module + '\'' +
                ", entityResolutionMap=" + entityResolutionMap +
                ", entityConstraintMap=" + entityConstraintMap +
                ", filterCombinationMap=" + filterCombinationMap +
                ", droppedEntities=" + droppedEntities +
                ", nluEntities=" + nluEntities +
                ", entityCandidateMap=" + entityCandidateMap +
                ", entityPositionMap=" + entityPositionMap +
                ", unsupportedEntities=" + unsupportedEntities +
                '}';
    }
}
