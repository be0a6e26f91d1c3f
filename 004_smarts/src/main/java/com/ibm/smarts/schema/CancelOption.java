/*
 * Enumerates the two cancel options and maps each to the exact string used in XML.
 */
package com.ibm.smarts.schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for cancelOption.
 */
@XmlType(name = "cancelOption")
@XmlEnum
public enum CancelOption {

	@XmlEnumValue("cancel")
	CANCEL("cancel"),
	@XmlEnumValue("cancel_with_delete")
	CANCEL_WITH_DELETE("cancel_with_delete");
	private final String value;

	CancelOption(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Scans every constant for an exact, case-sensitive match; an unknown or null string throws
	 * IllegalArgumentException carrying that input.
	 */
	public static CancelOption fromValue(String v) {
		for (CancelOption c : CancelOption.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
