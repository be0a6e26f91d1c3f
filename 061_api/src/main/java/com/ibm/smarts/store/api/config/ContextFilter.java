/*
 * Immutable pair of a field name and a value, with a readable toString.
 */
package com.ibm.smarts.store.api.config;

public class ContextFilter {
	public final String field;
	public final String value;
	
	public ContextFilter(String field, String value) {
		this.field = field;
		this.value = value;
	}
	
	/**
	 * Renders as [ContextFilter field=x value=y], and a null part prints as null.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[ContextFilter");
		sb.append(" field="+field);
		sb.append(" value="+value);
		sb.append("]");
		String ret = sb.toString();
		return ret;
	}
}
