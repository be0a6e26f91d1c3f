/*
 * Two constants, PRE and POST; NumericFilter uses PRE for its default aggregation.
 */
package com.ibm.smarts.common.modifiers;

public enum PreOrPostAggregation {
    PRE,
    POST
}
