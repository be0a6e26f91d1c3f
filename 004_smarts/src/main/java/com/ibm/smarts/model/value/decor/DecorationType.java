package com.ibm.smarts.model.value.decor;

//@json.type model.value model.value enum value decor
//@json.group-level datatype-is Enumeration
public enum	DecorationType
{
	/**
	 * Serializers write these names as literal strings, so renaming a constant breaks stored JSON.
	 */
	PERCENT,
	CURRENCY,
	THOUSANDS_SEPARATOR,
	ORDERED,
	SUBITEM
}
