/*
 * Three plain constants, MIN, MAX and AVERAGE, with no fields or behavior.
 */
package com.ibm.smarts.common.modifiers;

public enum Modifier {
    MIN,
    MAX,
    AVERAGE
}
