/*
 * Constraint kinds; Constraint.fromJSONObject picks its subclass parser by name.
 */
package com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint;

public enum ConstraintType {

    AGGREGATION,
    ORDER,
    MEMBERSHIP,
    EXPRESSION;


}
