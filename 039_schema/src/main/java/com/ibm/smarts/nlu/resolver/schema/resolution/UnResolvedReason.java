/*
 * Lists why an entity stayed unresolved; UnResolvedEntity writes it with name() and reads it back
 * with valueOf.
 */
package com.ibm.smarts.nlu.resolver.schema.resolution;

public enum UnResolvedReason {
    INVALID_AGGREGATION_CONSTRAINT,
    MISSING_ORDER_BY_ENTITY_ORDER_CONSTRAINT,
    INVALID_PERCENTAGE_ORDER_CONSTRAINT,
    INVALID_SINGLE_MEASURE_ORDER_CONSTRAINT,
    INVALID_MEASURE_EXPRESSION_CONSTRAINT,
    MODIFIED_ENTITY_NOT_FOUND,
    DROPPED_ENTITY,
    UNKNOWN_ENTITY
}
