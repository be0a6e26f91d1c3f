/*
 * TOP or BOTTOM; TopBottomFilter.negate swaps one for the other.
 */
package com.ibm.smarts.common.modifiers;

public enum TopBottomFilterType {
    TOP,
    BOTTOM
}
