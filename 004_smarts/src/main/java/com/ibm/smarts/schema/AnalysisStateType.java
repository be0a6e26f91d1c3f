/*
 * Maps the five analysis states to their XML strings, from "done" to "partial", and looks a
 * constant up by its string.
 */
package com.ibm.smarts.schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "analysisStateType")
@XmlEnum
public enum AnalysisStateType {
	@XmlEnumValue("done")
	DONE("done"),
	
	@XmlEnumValue("failed")
	FAILED("failed"),
	
	@XmlEnumValue("canceled")
	CANCELED("canceled"),
	
	@XmlEnumValue("in_progress")
	IN_PROGRESS("in_progress"),
	
	@XmlEnumValue("partial")
	PARTIAL("partial");

	private final String value;
	
	AnalysisStateType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}
	
	/**
	 * Compares each constant's string exactly; "in_progress" must keep its underscore, and a null
	 * or unknown string throws IllegalArgumentException carrying that input.
	 */
	public static AnalysisStateType fromValue(String v) {
		for (AnalysisStateType c: AnalysisStateType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
