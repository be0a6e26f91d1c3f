/*
 * Six comparison operators that NumericFilter stores and that its negate method maps between.
 */
package com.ibm.smarts.common.modifiers;

public enum NumericOperator {
    EQUALS,
    NOT_EQUALS,
    GREATER_THAN,
    LESS_THAN,
    GREATER_THAN_EQUALS,
    LESS_THAN_EQUALS
}
