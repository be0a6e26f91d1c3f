/*
 * Maps the two analysis modes to the XML strings "deep" and "shallow" and looks a constant up by
 * its string.
 */
package com.ibm.smarts.schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "analysisModeType")
@XmlEnum
public enum AnalysisModeType {
	@XmlEnumValue("deep")
	DEEP("deep"),
	
	@XmlEnumValue("shallow")
	SHALLOW("shallow");

	private final String value;
	
	AnalysisModeType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}
	
	/**
	 * Scans values() in order; a null or differently cased input such as "Deep" matches nothing
	 * and throws IllegalArgumentException.
	 */
	public static AnalysisModeType fromValue(String v) {
		for (AnalysisModeType c: AnalysisModeType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
