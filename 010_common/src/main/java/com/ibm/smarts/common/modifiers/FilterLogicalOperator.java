package com.ibm.smarts.common.modifiers;

/**
 * Connective joining a CompositeFilter's two children; negation swaps AND and OR.
 */
public enum FilterLogicalOperator {
	AND,
	OR
}
