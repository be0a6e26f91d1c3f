/*
 * Groups that getMaxCost uses to take one maximum cost per group.
 */
package com.ibm.smarts.nlu.resolver.internal.processor;

enum RuleGroup {
    MATCH_TYPE,
    CONFORMANCE
}
