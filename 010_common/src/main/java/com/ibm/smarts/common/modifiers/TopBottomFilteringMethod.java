/*
 * COUNT or PERCENTAGE; combined with the type, it picks TopBottomFilter's string form.
 */
package com.ibm.smarts.common.modifiers;

public enum TopBottomFilteringMethod {
    COUNT,
    PERCENTAGE
}
