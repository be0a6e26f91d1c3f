/*
 * Thirteen fixed intent constants, from COMPARISON to EXPLAIN, with no fields.
 */
package com.ibm.smarts.common.modifiers;

public enum Intent {
    COMPARISON,
    PROPORTION,
    RELATION,
    HIERARCHY,
    LOCATION,
    PARTOFWHOLE,
    DISTRIBUTION,
    PROCESS,
    RANGE,
    TREND,
    CALENDER,
    DRIVERS,
    EXPLAIN;
}
