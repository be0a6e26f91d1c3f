/*
 * Attaches constraints built from operator and modifier entities in a ResolutionContext to nearby
 * column entities, changing the context's constraint lists in place. Operator expressions use list
 * neighbours: the entity before an operator is constrained when the entity after it is a number.
 * The modifier, limit and ordering passes share associateTwoEntities. It records candidate
 * offsets, searches left over end offsets and right over start offsets with a nearest-value binary
 * search, and hands the nearer accepted candidate and its source to an associator. The limit,
 * order-by and reject passes only act on OrderBy and Aggregation constraints already in the
 * context, such as those doModifierAssociation adds.
 */
package com.ibm.smarts.nlu.resolver.internal.resolver;

import static java.util.Collections.emptyList;
import static java.util.stream.Collectors.toList;

import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.conversation.nlu.schema.intent.Aggregator;
import com.ibm.smarts.conversation.nlu.schema.intent.Order;
import com.ibm.smarts.nlu.resolver.internal.utils.TriFunction;
import com.ibm.smarts.nlu.resolver.resolution.entity.EntityResolution;
import com.ibm.smarts.nlu.resolver.resolution.entity.EntityType;
import com.ibm.smarts.nlu.resolver.resolution.entity.ResolverEntity;
import com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint.Aggregation;
import com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint.Constraint;
import com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint.ConstraintType;
import com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint.Expression;
import com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint.OrderBy;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.FeatureType;
import com.ibm.smarts.schema.MatchReason;
import com.ibm.smarts.schema.UsageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
class ModifierExpressionAssociator {
    private ModifierExpressionAssociator() {
    }

    /**
     * Adds expression constraints built from operators and their number operands
     * @param context
     */
    static void doBuildExpressions(ResolutionContext context) {
        // Operators are collected before any constraint is added, in the order getNluEntities
        // lists them.
        List<ResolverEntity> operators = context.getNluEntities().stream()
                .filter(e -> e.getType().equals(EntityType.OPERATOR)).collect(toList());

        Consumer<ResolverEntity> applyOperator = operator -> {
            // The position is an index into the getNluEntities list, not a character offset, so
            // the neighbours used below are list neighbours whatever text lies between them.
            int position = context.getEntityPosition(operator);
            ResolverEntity operand = null;
            // Check if have a number operand
            if (position < context.getNluEntities().size() - 1) {
                // Only the entity right after the operator is looked at. For example, with the
                // list [column, operator, number] the operator sits at index 1 and its operand is
                // index 2.
                operand = context.getNluEntities().get(position + 1);
            }
            // Needs both a left neighbour and a NUMBER right neighbour. The left neighbour is
            // taken whatever its type; the usage check below is the only filter on it.
            if (position > 0 && operand != null && operand.getType().equals(EntityType.NUMBER)) {
                // Associate with the column entity prior to this
                ResolverEntity constrained = context.getNluEntities().get(position - 1);
                // An entity with no candidate list gets an empty one, which makes the usage check
                // false, so no expression is added.
                List<EntityResolution> resolutions = context.getEntityCandidateMap()
                        .getOrDefault(constrained, emptyList());
                Predicate<UsageType> validator = usage -> usage == UsageType.FACT;

                // The left entity must have at least one column-name candidate whose column is a
                // FACT; otherwise the operator is dropped without a constraint.
                if (isEntityResolvableWithUsage(resolutions, validator)) {
                    Expression expression = new Expression(constrained.getEntity(), operator.getEntity(),
                            operand.getEntity());
                    context.addConstraint(constrained, expression);
                }
            }
        };
        operators.forEach(applyOperator);
    }


    /**
     * Returns the character gap between two spans, measured from the end of the earlier span to
     * the start of the later one. For example, a source at [0,5) and a target at [8,12) give 8 - 5
     * = 3. Overlapping spans give a negative gap.
     */
    private static long calculateDistance(Entity sourceEntity, Entity targetEntity) {
        if (sourceEntity.getStart() < targetEntity.getStart()) {
            return targetEntity.getStart() - sourceEntity.getEnd();
        } else {
            return sourceEntity.getStart() - targetEntity.getEnd();
        }
    }

    /**
     * Moves modifier in a constraint entity
     * @param context
     */
    static void doModifierAssociation(ResolutionContext context) {
        // Decides whether a candidate column may take a modifier. The result steers
        // findClosestEntity, which here stops on the first refused candidate on each side.
        TriFunction<ResolverEntity, ResolverEntity, ResolutionContext, Boolean> targetSelector = (aColumn, aModifier, aContext) -> {

            List<EntityResolution> resolutions = aContext.getEntityCandidateMap().getOrDefault(aColumn, emptyList());
            Aggregator aggregator = aModifier.getAggregator();


            Order order = aModifier.getOrder();
            // Wraps the usage check over this column's candidates so each branch below only
            // supplies the usage rule.
            Predicate<Predicate<UsageType>> isCandidateFound = validator -> isEntityResolvableWithUsage(resolutions, validator);

            if (aggregator != null) {
                // Looks for any aggregation the column already carries, typically one added by an
                // earlier modifier in this same pass.
                Optional<Constraint> aggregation = aContext.getEntityConstraintMap()
                        .getOrDefault(aColumn, emptyList())
                        .stream()
                        .filter(c -> c.getConstraintType() == ConstraintType.AGGREGATION)
                        .findAny();

                if (aggregation.isPresent()) {
                    // Compares the gap to the entity that produced the existing aggregation with
                    // the gap to the new modifier. For example, a column at [10,15), an old
                    // aggregation entity at [0,4) and a modifier at [16,20) give 6 and 1, so the
                    // modifier is accepted and addAggregationConstraint swaps the aggregation.
                    long distance1 = calculateDistance(aColumn.getEntity(), aggregation.get().getEntities().get(0));
                    long distance2 = calculateDistance(aColumn.getEntity(), aModifier.getEntity());
                    if (distance2 < distance1) {
                        // Old aggregation is replaced when the modifier is attached to this column
                        return true;
                    } else {
                        // Equal or larger gaps keep the old aggregation, so ties favour the
                        // earlier association.
                        return false;
                    }
                } else if (aggregator.equals(Aggregator.COUNT) || aggregator.equals(Aggregator.COUNT_DISTINCT)){
                    return true;
                } else if (Aggregation.getMeasureAgg().contains(aggregator)) {
                    return isCandidateFound.test(u -> u.equals(UsageType.FACT));
                } else {
                    return isCandidateFound.test(u -> !u.equals(UsageType.FACT));
                }
            } else {
                // Without an aggregator, only an ordered percent limit is restricted to non-FACT
                // columns; plain limits and plain orderings are accepted everywhere.
                if (order != null && aModifier.getLimit() != null && aModifier.getLimit().isPercent()) {
                    return isCandidateFound.test(u -> !u.equals(UsageType.FACT));
                } else {
                    return true;
                }
            }
        };

        // Every MODIFIER entity is a source, tested once per entity in list order.
        BiPredicate<ResolverEntity, ResolutionContext> sourcesSelector = (entity, aContext) -> entity.getType()
                .equals(EntityType.MODIFIER);
        // Columns with no candidate resolutions are never offered as targets.
        BiPredicate<ResolverEntity, ResolutionContext> candidatesSelector = (entity, aContext) -> entity.getType()
                .equals(EntityType.COLUMN)
                && !aContext.getEntityCandidateMap().getOrDefault(entity, emptyList()).isEmpty();

        BiConsumer<ResolverEntity, ResolverEntity> associator = (column, modifier) -> addModifierConstraint(context,
                column, modifier);
        // Passing false means a refused nearest candidate ends the search on that side instead of
        // moving further out.
        associateTwoEntities(context, sourcesSelector, candidatesSelector, targetSelector, associator, false);
    }

    /**
     * Checks if any column name candidate of the entity has a usage accepted by the validator.
     * @param resolutions
     * @param validator
     */
    private static boolean isEntityResolvableWithUsage(List<EntityResolution> resolutions,
                                                       Predicate<UsageType> validator) {
        // Ignores resolutions matched on a data value, resolutions that are not column names, and
        // those without column info. An empty list or no match gives false.
        return resolutions.stream()
                .filter(r -> !r.getMatchReason().equals(MatchReason.DATA_VALUE)
                        && r.getType().equals(FeatureType.COLUMN_NAME))
                .map(EntityResolution::getColInfo).filter(Objects::nonNull).anyMatch(col -> validator.test(col.getUsage()));
    }

    /**
     * Merges a limit-only OrderBy with an ordering OrderBy on two columns. Through
     * doAssociateLimitsWithOrders, orderByColumn is the candidate without a limit-only constraint
     * and limitColumn is the source that has one.
     */
    private static void associateLimitWithOrder(ResolutionContext context, ResolverEntity orderByColumn,
            ResolverEntity limitColumn) {
        EntityResolution orderByResolution = context.getEntityResolutionMap().get(orderByColumn);
        EntityResolution limitResolution = context.getEntityResolutionMap().get(limitColumn);
        // Both columns must have a chosen resolution, or nothing changes.
        if (orderByResolution != null && limitResolution != null) {
            OrderBy orderedColOrderBy = null;
            OrderBy limitColOrderBy = null;
            // Column info is read without a null check. The target selector in
            // doAssociateLimitsWithOrders has already required non-null column info on both sides
            // before pairing them.
            UsageType orderByUsage = orderByResolution.getColInfo().getUsage();
            Optional<Constraint> orderByConstraintOpt = context.getConstraints(orderByColumn).stream()
                    .filter(c -> c instanceof OrderBy).findFirst();
            if (orderByConstraintOpt.isPresent()) {
                orderedColOrderBy = (OrderBy) orderByConstraintOpt.get();
            }
            Optional<Constraint> limitConstraintOpt = context.getConstraints(limitColumn).stream()
                    .filter(c -> c instanceof OrderBy).findFirst();
            if (limitConstraintOpt.isPresent()) {
                limitColOrderBy = (OrderBy) limitConstraintOpt.get();
            }
            // Merging happens only when each column holds an OrderBy; the first OrderBy found on
            // each side is used.
            if (orderedColOrderBy != null && limitColOrderBy != null) {
                // The usage of the ordered column picks the direction: a non-FACT ordered column
                // keeps the merged constraint and orders by the limit column; otherwise the limit
                // column keeps it and orders by the ordered column.
                if (!orderByUsage.equals(UsageType.FACT)) {
                    // Merges the limit column's orderby constraint into the first column's orderby constraint
                    String oderByColumnId = limitResolution.getColInfo().getIdForExpression();
                    String oderByName = limitResolution.getColInfo().getName();
                    orderedColOrderBy.setOrderedById(oderByColumnId);
                    orderedColOrderBy.setOrderedByName(oderByName);
                    // The limit column's aggregation, if any, becomes the ordering aggregator, so
                    // the order is taken over the aggregated value.
                    Optional<Constraint> aggregationOpt = context.getConstraints(limitColumn).stream()
                            .filter(c -> c.getConstraintType().equals(ConstraintType.AGGREGATION)).findFirst();
                    if (aggregationOpt.isPresent() && aggregationOpt.get() instanceof Aggregation) {
                        Aggregation aggregation = (Aggregation) aggregationOpt.get();
                        orderedColOrderBy.setOrderByAggregator(aggregation.getAggregator());
                    }
                    // The limit moves over and the limit's source entities are appended, so the
                    // merged constraint still lists every modifier it came from.
                    orderedColOrderBy.setLimit(limitColOrderBy.getLimit());
                    orderedColOrderBy.getEntities().addAll(limitColOrderBy.getEntities());
                    List<Constraint> constraints = context.getEntityConstraintMap().get(limitColumn);
                    // The limit-only constraint is dropped from its own column, so it will not be
                    // merged or selected again.
                    constraints.remove(limitColOrderBy);
                } else {
                    // Move Order by constraint from first column to second column
                    String oderByColumnId = orderByResolution.getColInfo().getIdForExpression();
                    String oderByName = orderByResolution.getColInfo().getName();
                    limitColOrderBy.setOrderedById(oderByColumnId);
                    limitColOrderBy.setOrderedByName(oderByName);
                    // The ordering direction is copied from the ordered column's constraint, since
                    // the limit-only constraint has none of its own.
                    limitColOrderBy.setOrder(orderedColOrderBy.getOrder());
                    Optional<Constraint> aggregationOpt = context.getConstraints(orderByColumn).stream()
                            .filter(c -> c.getConstraintType().equals(ConstraintType.AGGREGATION)).findFirst();
                    if (aggregationOpt.isPresent() && aggregationOpt.get() instanceof Aggregation) {
                        Aggregation aggregation = (Aggregation) aggregationOpt.get();
                        limitColOrderBy.setOrderByAggregator(aggregation.getAggregator());
                    }
                    // Clearing the flag turns the limit-only constraint into a full ordering.
                    // Later source and candidate tests then treat this column as already ordered.
                    limitColOrderBy.setLimitWithoutOrder(false);
                    // The ordering entities are put first so they precede the limit entities in
                    // the merged list.
                    limitColOrderBy.getEntities().addAll(0, orderedColOrderBy.getEntities());
                    List<Constraint> constraints = context.getEntityConstraintMap().get(orderByColumn);
                    constraints.remove(orderedColOrderBy);
                }
            }
        }
    }

    /**
     * Pairs each column holding a limit-only OrderBy with the nearest column that does not hold
     * one, then merges the two constraints through associateLimitWithOrder.
     */
    static void doAssociateLimitsWithOrders(ResolutionContext context) {
        // Sources are columns with a limit-only OrderBy; candidates, below, are columns without
        // one, so a column is never both.
        BiPredicate<ResolverEntity, ResolutionContext> sourcesSelector = (entity, aContext) -> {
            if (entity.getType().equals(EntityType.COLUMN)) {
                return context.getConstraints(entity).stream()
                        .anyMatch(c -> c instanceof OrderBy && ((OrderBy) c).isLimitWithoutOrder());
            } else {
                return false;
            }
        };
        BiPredicate<ResolverEntity, ResolutionContext> candidatesSelector = (entity, aContext) -> {
            if (entity.getType().equals(EntityType.COLUMN)) {
                return context.getConstraints(entity).stream()
                        .noneMatch(c -> c instanceof OrderBy && ((OrderBy) c).isLimitWithoutOrder());
            } else {
                return false;
            }
        };
        // Accepts a pair only when both columns resolve to column info and their usages differ,
        // for example one FACT and one not. Equal usages are passed over.
        TriFunction<ResolverEntity, ResolverEntity, ResolutionContext, Boolean> targetSelector = (orderBy, limit,
                aContext) -> {
            EntityResolution orderByResolution = context.getEntityResolutionMap().get(orderBy);
            EntityResolution limitResolution = context.getEntityResolutionMap().get(limit);
            if (orderByResolution != null && limitResolution != null && orderByResolution.getColInfo() != null
                    && limitResolution.getColInfo() != null) {
                UsageType orderByUsage = orderByResolution.getColInfo().getUsage();
                UsageType limitUsage = limitResolution.getColInfo().getUsage();
                return orderByUsage != limitUsage;
            } else {
                return false;
            }
        };
        BiConsumer<ResolverEntity, ResolverEntity> associator = (orderByColumn, limitColumn) -> associateLimitWithOrder(
                context, orderByColumn, limitColumn);
        // Passing true lets the search step past refused candidates to farther columns on the same
        // side.
        associateTwoEntities(context, sourcesSelector, candidatesSelector, targetSelector, associator, true);
    }

    /**
     * Removes order constraints without an ordered-by column from non-measure columns that have no COUNT aggregation.
     * @param context
     */
    static void rejectOrderedEntityWithoutOrderBy(ResolutionContext context) {
        BiPredicate<ResolverEntity, ResolutionContext> sourcesSelector = (entity, aContext) -> {
            if (entity.getType().equals(EntityType.COLUMN)) {
                Optional<Constraint> constraint = context.getConstraints(entity).stream()
                        .filter(c -> c.getConstraintType().equals(ConstraintType.ORDER)).findFirst();
                Optional<Constraint> aggregationOpt = context.getConstraints(entity).stream()
                        .filter(c -> c.getConstraintType().equals(ConstraintType.AGGREGATION)).findFirst();
                // The column must carry an ORDER constraint; the aggregation found above only
                // decides whether it counts as a measure.
                if (constraint.isPresent() && constraint.get().getConstraintType().equals(ConstraintType.ORDER)) {
                    EntityResolution resolution = context.getEntityResolutionMap().get(entity);
                    // Count aggregations make the column effectively a measure
                    boolean isEffectivelyMeasure = false;
                    if (aggregationOpt.isPresent()) {
                        Constraint aggConstraint = aggregationOpt.get();
                        if (aggConstraint instanceof Aggregation) {
                            Aggregation aggregation = (Aggregation) aggConstraint;
                            if (aggregation.getAggregator() == Aggregator.COUNT
                                    || aggregation.getAggregator() == Aggregator.COUNT_DISTINCT) {
                                isEffectivelyMeasure = true;
                            }
                        }
                    }
                    // A column qualifies only when it resolves to non-FACT column info and has no
                    // COUNT or COUNT_DISTINCT aggregation.
                    return resolution != null && resolution.getColInfo() != null
                            && !resolution.getColInfo().getUsage().equals(UsageType.FACT) && !isEffectivelyMeasure;
                }
            }
            return false;
        };

        // For each qualifying column, only its first ORDER constraint is looked at, and it is
        // dropped only when it is an OrderBy that never got an ordered-by column.
        context.getNluEntities().forEach(e -> {
            if (sourcesSelector.test(e, context)) {
                Optional<Constraint> orderOpt = context.getConstraints(e).stream()
                        .filter(c -> c.getConstraintType().equals(ConstraintType.ORDER)).findFirst();
                orderOpt.ifPresent(constraint -> {
                    if (constraint instanceof OrderBy) {
                        OrderBy order = (OrderBy) constraint;
                        if (order.getOrderedById() == null) {
                            context.getConstraints(e).remove(constraint);
                        }
                    }
                });
            }
        });
    }
    
    /**
     * Drops an unlinked ordering from a FACT column whose default aggregation is not NONE, but
     * only when the context has exactly one searchable entity.
     */
    static void rejectSingleOrderedMeasureEntity(ResolutionContext context) {
        BiPredicate<ResolverEntity, ResolutionContext> sourcesSelector = (entity, aContext) -> {
            if (entity.getType().equals(EntityType.COLUMN)) {
                Optional<Constraint> constraint = context.getConstraints(entity).stream()
                        .filter(c -> c.getConstraintType().equals(ConstraintType.ORDER)).findFirst();
                if (constraint.isPresent() && constraint.get().getConstraintType().equals(ConstraintType.ORDER)) {
                    EntityResolution resolution = context.getEntityResolutionMap().get(entity);
                    // Selects FACT columns that carry an ORDER constraint and have a default
                    // aggregation other than NONE.
                    return resolution != null && resolution.getColInfo() != null &&
                            resolution.getColInfo().getUsage().equals(UsageType.FACT) &&
                            resolution.getColInfo().getDefaultAggregation() != AggregationType.NONE;
                }
            }
            return false;
        };
        
        // With zero or several searchable entities this method changes nothing.
        if (context.getSearchableEntities().size() == 1) {
             context.getNluEntities().forEach(e -> {
                if (sourcesSelector.test(e, context)) {
                    Optional<Constraint> orderOpt = context.getConstraints(e).stream()
                            .filter(c -> c.getConstraintType().equals(ConstraintType.ORDER)).findFirst();
                    orderOpt.ifPresent(constraint -> {
                        if (constraint instanceof OrderBy) {
                            OrderBy order = (OrderBy) constraint;
                            // An OrderBy that already names an ordered-by column is kept.
                            if (order.getOrderedById() == null) {
                                context.getConstraints(e).remove(constraint);
                            }
                        }
                    });
                }
            });
        }
        
    }

    /**
     * Links each non-FACT column that carries an ORDER constraint to the nearest measure-like
     * column, which becomes the column it is ordered by.
     */
    static void doAssociateOrderedEntityWithOrderBy(ResolutionContext context) {
        BiPredicate<ResolverEntity, ResolutionContext> sourcesSelector = (entity, aContext) -> {
            if (entity.getType().equals(EntityType.COLUMN)) {
                Optional<Constraint> constraint = context.getConstraints(entity).stream()
                        .filter(c -> c.getConstraintType().equals(ConstraintType.ORDER)).findFirst();
                if (constraint.isPresent() && constraint.get().getConstraintType().equals(ConstraintType.ORDER)) {
                    EntityResolution resolution = context.getEntityResolutionMap().get(entity);
                    return resolution != null && resolution.getColInfo() != null
                            && !resolution.getColInfo().getUsage().equals(UsageType.FACT);
                }
            }
            return false;
        };
        // Candidates are FACT columns, or any column with a COUNT or COUNT_DISTINCT aggregation,
        // because a count gives a measure even on a non-FACT column.
        BiPredicate<ResolverEntity, ResolutionContext> candidatesSelector = (entity, aContext) -> {
            if (entity.getType().equals(EntityType.COLUMN)) {
                EntityResolution resolution = context.getEntityResolutionMap().get(entity);
                // Treat COUNT aggregations as effectively participating in OrderBy
                return resolution != null && resolution.getColInfo() != null && (resolution.getColInfo().getUsage()
                        .equals(UsageType.FACT) || aContext.getConstraints(entity).stream()
                                .anyMatch(c -> c.getConstraintType().equals(ConstraintType.AGGREGATION)
                                        && c instanceof Aggregation
                                        && (((Aggregation) c).getAggregator().equals(Aggregator.COUNT)
                                                || ((Aggregation) c).getAggregator().equals(Aggregator.COUNT_DISTINCT))));
            } else {
                return false;
            }
        };
        // associateTwoEntities passes the candidate first and the source second, so orderBy is the
        // measure-like candidate and orderedColumn is the ordered source.
        BiConsumer<ResolverEntity, ResolverEntity> associator = (orderBy, orderedColumn) -> addOrderByToOrderedColumn(
                context, orderedColumn, orderBy);
        // Every candidate is accepted, so only position decides, and the skip flag below never
        // comes into play.
        TriFunction<ResolverEntity, ResolverEntity, ResolutionContext, Boolean> targetSelector = (aColumn, aModifier,
                aContext) -> true;
        associateTwoEntities(context, sourcesSelector, candidatesSelector, targetSelector, associator, true);
    }

    /**
     * Fills in the ordered-by fields of the first ORDER constraint on orderedColumn, when it is an
     * OrderBy, from the resolution of orderedBy.
     */
    private static void addOrderByToOrderedColumn(ResolutionContext context, ResolverEntity orderedColumn,
            ResolverEntity orderedBy) {
        Optional<Constraint> constraintOpt = context.getConstraints(orderedColumn).stream()
                .filter(c -> c.getConstraintType().equals(ConstraintType.ORDER)).findFirst();
        if (constraintOpt.isPresent() && constraintOpt.get() instanceof OrderBy) {
            OrderBy orderBy = (OrderBy) constraintOpt.get();
            EntityResolution resolution = context.getEntityResolutionMap().get(orderedBy);
            if (resolution != null) {
                // The id comes from the matched feature, so it is set even when the resolution has
                // no column info; only the name depends on column info.
                String orderedById = resolution.getMatchedFeature().getFeature().getIdForExpression();
                orderBy.setOrderedById(orderedById);
                if (resolution.getColInfo() != null) {
                    String orderedByName = resolution.getColInfo().getName();
                    orderBy.setOrderedByName(orderedByName);
                }
                // The ordered-by column's first aggregation, if present, becomes the ordering
                // aggregator, for example ordering by a count.
                Optional<Constraint> orderedByConstraintOpt = context.getConstraints(orderedBy).stream()
                        .filter(c -> c.getConstraintType().equals(ConstraintType.AGGREGATION)).findFirst();
                if (orderedByConstraintOpt.isPresent() && orderedByConstraintOpt.get() instanceof Aggregation) {
                    Aggregator aggregator = ((Aggregation) orderedByConstraintOpt.get()).getAggregator();
                    orderBy.setOrderByAggregator(aggregator);
                }
            }
        }
    }

    /**
     * Returns whichever index holds the value nearer to target. Ties go to pos2; for example,
     * positions [10,20] with target 15 give gaps 5 and 5 and return the second index.
     */
    private static int getCloserPosition(List<Long> positions, long target, int pos1, int pos2) {
        long diff1 = Math.abs(positions.get(pos1) - target);
        long diff2 = Math.abs(positions.get(pos2) - target);
        if (diff1 < diff2) {
            return pos1;
        } else {
            return pos2;
        }
    }

    /**
     * Returns the index of the value nearest to target. It needs a non-empty list in ascending
     * order; an empty list fails on the first lookup, which is why callers check for emptiness
     * first.
     */
    private static int binarySearch(List<Long> positions, long target) {
        int left = 0;
        int right = positions.size();
        int mid = 0;
        // Targets beyond either end clamp to the first or last index. This also guarantees that
        // the loop below finds a value on each side of the target.
        if (target <= positions.get(0)) {
            return 0;
        }
        if (target >= positions.get(positions.size() - 1)) {
            return positions.size() - 1;
        }
        // These checks detect that target lies between mid and one neighbour, so the answer is one
        // of those two. For example, [3,10,18] with target 12: mid is index 1, 10 < 12 < 18, and
        // gaps 2 and 6 pick index 1.
        IntPredicate isTargetInCurrentAndNextPos = position -> position < positions.size() - 1
                && positions.get(position + 1) > target;
        IntPredicate isTargetInCurrentAndPreviousPos = position -> position > 0 && positions.get(position - 1) < target;
        while (left < right) {
            mid = left + (right - left) / 2;
            // An exact match returns at once.
            if (positions.get(mid) == target) {
                return mid;
            } else if (positions.get(mid) < target) {
                if (isTargetInCurrentAndNextPos.test(mid)) {
                    return getCloserPosition(positions, target, mid, mid + 1);
                }
                left = mid + 1;
            } else {
                if (isTargetInCurrentAndPreviousPos.test(mid)) {
                    return getCloserPosition(positions, target, mid, mid - 1);
                }
                right = mid;
            }
        }
        // The loop normally returns from inside, because the clamping above ensures that the
        // target is bracketed.
        return mid;
    }

    /**
     * A left candidate must end at or before the modifier's start; a right candidate must start at
     * or after the modifier's end. Overlapping spans pass neither test.
     */
    private static boolean isCandidatePosValid(ResolverEntity candidate, ResolverEntity modifier, boolean isLeft) {
        return (isLeft && candidate.getEnd() <= modifier.getStart())
                || (!isLeft && candidate.getStart() >= modifier.getEnd());
    }

    /**
     * True once the search has reached the first index going left or the last index going right,
     * where no farther candidate exists.
     */
    private static boolean isSearchEnd(int position, boolean isLeft, List<Long> positions) {
        return (position == 0 && isLeft || (position == positions.size() - 1 && !isLeft));
    }

    /**
     * Gives the offset one step farther out in the search direction, or Long.MAX_VALUE as a
     * sentinel when the list edge is reached.
     */
    private static long nextPosition(List<Long> positions, int currentPos, boolean isLeft) {
        if (isLeft) {
            if (currentPos > 0) {
                return positions.get(currentPos - 1);
            } else {
                return Long.MAX_VALUE;
            }
        } else {
            if (currentPos < positions.size() - 1) {
                return positions.get(currentPos + 1);
            } else {
                return Long.MAX_VALUE;
            }
        }
    }

    /**
     * Returns the index in positions of the nearest accepted candidate on one side of the
     * modifier, or Integer.MAX_VALUE when there is none. Left searches use end offsets against the
     * modifier's start; right searches use start offsets against its end.
     */
    private static int findClosestEntity(ResolverEntity modifier, List<Long> positions,
            Map<Long, ResolverEntity> entityMap, ResolutionContext context,
            TriFunction<ResolverEntity, ResolverEntity, ResolutionContext, Boolean> isValid, boolean isLeft,
            boolean skipEntities) {
        if (positions.isEmpty()) {
            return Integer.MAX_VALUE;
        }
        // The search point begins at the modifier edge facing the chosen side and moves outward
        // only after a refusal.
        long start = isLeft ? modifier.getStart() : modifier.getEnd();
        boolean isDone = false;
        while (!isDone) {
            // Index of the position closest to the current search position
            int closer = binarySearch(positions, start);
            // Candidates are found by offset, so two candidates sharing an offset resolve to the
            // one stored last.
            ResolverEntity candidate = entityMap.get(positions.get(closer));
            // If the nearest offset lies on the wrong side or overlaps the modifier, the search
            // ends with no match rather than trying farther offsets.
            if (isCandidatePosValid(candidate, modifier, isLeft)) {
                if (isValid.apply(candidate, modifier, context)) {
                    return closer;
                } else {
                    if (!skipEntities) {
                        return Integer.MAX_VALUE;
                    }
                    // For example, searching left with end offsets [5,12,20] and modifier start 14
                    // picks 12 first. If that is refused, the search moves to 5, and if that is
                    // also refused, the sentinel ends the search.
                    start = nextPosition(positions, closer, isLeft);
                    if (start == Long.MAX_VALUE) {
                        return Integer.MAX_VALUE;
                    }
                }
            } else {
                isDone = true;
            }
            // Stops once the current index is the last one in the search direction, since nothing
            // remains beyond it.
            if (isSearchEnd(closer, isLeft, positions)) {
                isDone = true;
            }
        }
        return Integer.MAX_VALUE;
    }
    
    /**
     * Finds the closest neighbor entity for a Modifier or Operator entity
     * @param context
     * @param modifierOrOperator
     */
    public static ResolverEntity getClosestEntity(ResolutionContext context, ResolverEntity modifierOrOperator) {
        if (modifierOrOperator.getType() == EntityType.OPERATOR) {
            int position = context.getEntityPosition(modifierOrOperator);
            // An operator takes its left list neighbour; an operator at index 0 has none.
            if (position > 0) {
                return context.getNluEntities().get(position - 1);
            } else {
                return null;
            }
        } else if (modifierOrOperator.getType() == EntityType.MODIFIER) {
            List<Long> startPositions = new ArrayList<>();
            List<Long> endPositions = new ArrayList<>();
            Map<Long, ResolverEntity> startEntityMap = new HashMap<>();
            Map<Long, ResolverEntity> endEntityMap = new HashMap<>();
            // Offsets come from the searchable entities. The maps are keyed by offset, so entities
            // sharing an offset keep only the last one put.
            for (ResolverEntity searchable : context.getSearchableEntities()) {
                startPositions.add(searchable.getStart());
                endPositions.add(searchable.getEnd());
                startEntityMap.put(searchable.getStart(), searchable);
                endEntityMap.put(searchable.getEnd(), searchable);
            }
            long start = modifierOrOperator.getStart();
            long end = modifierOrOperator.getEnd();
            // For left association, index of the end position closest to the modifier start
            int lCloser = endPositions.isEmpty() ? Integer.MAX_VALUE : binarySearch(endPositions, start);
            // For right association, index of the start position closest to the modifier end
            int rCloser = startPositions.isEmpty() ? Integer.MAX_VALUE : binarySearch(startPositions, end);
            long lDistance = Long.MAX_VALUE;
            long rDistance = Long.MAX_VALUE;
            ResolverEntity lCandidate = null;
            ResolverEntity rCandidate = null;
            if (lCloser != Integer.MAX_VALUE) {
                lCandidate = endEntityMap.get(endPositions.get(lCloser));
                lDistance = Math.abs(endPositions.get(lCloser) - modifierOrOperator.getStart());
            }
            if (rCloser != Integer.MAX_VALUE) {
                rCandidate = startEntityMap.get(startPositions.get(rCloser));
                rDistance = Math.abs(startPositions.get(rCloser) - modifierOrOperator.getEnd());
            }
            // Ties and the case with no left candidate go to the right candidate. With no
            // searchable entities both gaps stay at Long.MAX_VALUE and null is returned.
            if (lDistance < rDistance) {
                return lCandidate;
            } else {
                return rCandidate;
            }
        } else {
            return null;
        }
    }

    /**
     * This method associate constraint to left or right column with respect to
     * constraint position
     *
     * @param context
     * @param sourcesSelector - sources for constraints, e.g, modifiers or operators
     * @param candidatesSelector - Function to select entities that can receive a constraint
     * @param targetSelector - Function to check target for constraint valid
     * @param associator      - Function to insert constraint for the 'entity'
     * @param skipEntities    - whether invalid candidates are skipped to search further
     */
    private static void associateTwoEntities(ResolutionContext context,
            BiPredicate<ResolverEntity, ResolutionContext> sourcesSelector,
            BiPredicate<ResolverEntity, ResolutionContext> candidatesSelector,
            TriFunction<ResolverEntity, ResolverEntity, ResolutionContext, Boolean> targetSelector,
            BiConsumer<ResolverEntity, ResolverEntity> associator, boolean skipEntities) {

        // Candidate offsets are gathered once, before any association. Constraints added during
        // the loop below do not change the candidate set, but sources are tested as the loop
        // reaches them and so see earlier changes.
        List<Long> startPositions = new ArrayList<>();
        List<Long> endPositions = new ArrayList<>();

        Map<Long, ResolverEntity> startEntityMap = new HashMap<>();
        Map<Long, ResolverEntity> endEntityMap = new HashMap<>();

        for (ResolverEntity searchable : context.getNluEntities()) {
            if (candidatesSelector.test(searchable, context)) {
                startPositions.add(searchable.getStart());
                endPositions.add(searchable.getEnd());
                startEntityMap.put(searchable.getStart(), searchable);
                endEntityMap.put(searchable.getEnd(), searchable);
            }
        }
        for (ResolverEntity modifier : context.getNluEntities()) {
            if (!sourcesSelector.test(modifier, context)) {
                continue;
            }
            // Closest valid candidate ending before the modifier
            int lCloser = findClosestEntity(modifier, endPositions, endEntityMap, context, targetSelector, true,
                    skipEntities);

            // Closest valid candidate starting after the modifier
            int rCloser = findClosestEntity(modifier, startPositions, startEntityMap, context, targetSelector, false,
                    skipEntities);
            long lDistance = Long.MAX_VALUE;
            long rDistance = Long.MAX_VALUE;
            ResolverEntity lCandidate = null;
            ResolverEntity rCandidate = null;
            // Integer.MAX_VALUE from findClosestEntity means no candidate on that side, leaving
            // its gap at Long.MAX_VALUE.
            if (lCloser != Integer.MAX_VALUE) {
                lCandidate = endEntityMap.get(endPositions.get(lCloser));
                lDistance = Math.abs(endPositions.get(lCloser) - modifier.getStart());
            }
            if (rCloser != Integer.MAX_VALUE) {
                rCandidate = startEntityMap.get(startPositions.get(rCloser));
                rDistance = Math.abs(startPositions.get(rCloser) - modifier.getEnd());
            }
            // The left candidate wins only when strictly nearer. Ties go right, and when neither
            // side has a candidate the associator receives a null first argument.
            if (lDistance < rDistance) {
                associator.accept(lCandidate, modifier);
            } else {
                associator.accept(rCandidate, modifier);
            }
        }
    }

    /**
     * Adds an ordering for the modifier to the target. If the target's first constraint is already
     * an OrderBy, that constraint is folded into the new one and removed.
     */
    private static void addOrderByConstraint(ResolutionContext context, ResolverEntity target, ResolverEntity modifier,
            Order order) {
        // Only the first constraint in the target's list is checked; an OrderBy further down is
        // left as it is.
        Optional<Constraint> presentConstraint = Optional.ofNullable(context.getConstraints(target).isEmpty() ? null : context.getConstraints(target).get(0));
        OrderBy limit = null;
        if (presentConstraint.isPresent() && presentConstraint.get() instanceof OrderBy) {
            limit = (OrderBy) presentConstraint.get();
        }

        OrderBy ordering = new OrderBy(modifier.getEntity(), order, modifier.getLimit());
        if (limit != null) {
            // The old constraint's entities and limit carry over, and its limit replaces the one
            // taken from the modifier.
            ordering.getEntities().addAll(limit.getEntities());
            ordering.setLimit(limit.getLimit());
            context.getConstraints(target).remove(limit);
        }
        context.addConstraint(target, ordering);
    }

    /**
     * Adjust Aggregation to countdistinct if the target is not a FACT
     * @param column
     * @param aggregation
     */
    public static boolean adjustAggregation(EntityResolution column, Aggregation aggregation) {
        // Only COUNT on a resolution with non-FACT column info is changed to COUNT_DISTINCT. The
        // return value tells the caller whether the aggregation was changed.
        if (aggregation.getAggregator().equals(Aggregator.COUNT) && column.getColInfo() != null &&
                column.getColInfo().getUsage() != UsageType.FACT) {
            aggregation.setAggregator(Aggregator.COUNT_DISTINCT);
            return true;
        }
        return false;
    }

    /**
     * Gives the target the modifier's aggregator. The first aggregation already on the target is
     * removed first, so a column accepted as nearer replaces the older one.
     */
    private static void addAggregationConstraint(ResolutionContext context, ResolverEntity target,
            ResolverEntity modifier, Aggregator aggregator) {
        Aggregation aggregation = new Aggregation(modifier.getEntity(), aggregator);
        // The raw map lookup may give null when the target has no constraints yet; then nothing is
        // removed.
        List<Constraint> existing = context.getEntityConstraintMap().get(target);
        if (existing != null) {
            existing.stream().filter(c -> c.getConstraintType() == ConstraintType.AGGREGATION).findFirst()
                    .ifPresent(existing::remove);
        }
        context.addConstraint(target, aggregation);
    }

    /**
     * Builds an OrderBy that carries only the modifier's limit, without an order direction.
     */
    private static void addLimitConstraint(ResolutionContext context, ResolverEntity target, ResolverEntity modifier) {
        OrderBy ordering = new OrderBy(modifier.getEntity(), modifier.getLimit());
        context.addConstraint(target, ordering);
    }

    /**
     * A single modifier can add up to two constraints: an ordering and an aggregation, or a limit
     * and an aggregation. The ordering is added before the aggregation.
     */
    private static void addModifierConstraint(ResolutionContext context, ResolverEntity target,
            ResolverEntity modifier) {
        Aggregator aggregator = modifier.getAggregator();
        Order order = modifier.getOrder();

        if (order != null) {
            addOrderByConstraint(context, target, modifier, order);
        }
        if (aggregator != null) {
            addAggregationConstraint(context, target, modifier, aggregator);
        }
        if (isLimitModifier(modifier)) {
            addLimitConstraint(context, target, modifier);
        }
    }

    /**
     * Only a MODIFIER with a limit and no order counts as a plain limit. Modifiers with an order
     * already carry their limit in the OrderBy that addOrderByConstraint builds.
     */
    private static boolean isLimitModifier(ResolverEntity modifier) {
        if (modifier.getType().equals(EntityType.MODIFIER)) {
            return modifier.getOrder() == null && modifier.getLimit() != null;
        } else {
            return false;
        }
    }
}
