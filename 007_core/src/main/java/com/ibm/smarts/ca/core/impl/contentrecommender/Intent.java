/*
 * Enumerates thirteen named intent constants, with no fields or behaviour of their own.
 */
package com.ibm.smarts.ca.core.impl.contentrecommender;

public enum Intent {
    COMPARISON, PROPORTION, RELATION, HIERARCHY, LOCATION, PARTOFWHOLE, DISTRIBUTION, PROCESS, RANGE, TREND, CALENDER, DRIVERS, EXPLAIN;


}
