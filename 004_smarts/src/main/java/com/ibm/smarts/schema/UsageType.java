package com.ibm.smarts.schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * An enumeration of the usages of a column
 *
 */
@XmlType(name = "usageType")
@XmlEnum
public enum UsageType {

	/**
	 * Constant names and XML text are those of the host module model's usage type: columns are
	 * converted from it by name (JSON) and by value(), so the two enums must stay alike.
	 */
	@XmlEnumValue("identifier")
	IDENTIFIER("identifier"),
	@XmlEnumValue("attribute")
	ATTRIBUTE("attribute"),
	@XmlEnumValue("fact")
	FACT("fact"),
	@XmlEnumValue("automatic")
	AUTOMATIC("automatic");
	private final String value;

	UsageType(String v) {
		value = v;
	}

	/**
	 * Renaming a string here also changes the text read when converting to the host model's usage
	 * type.
	 */
	public String value() {
		return value;
	}

	/**
	 * Exact, case-sensitive match; unknown text or null throws IllegalArgumentException with the
	 * input as the message.
	 */
	public static UsageType fromValue(String v) {
		for (UsageType c : UsageType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		// "Fact" and the constant names such as "FACT" throw; only the four lower-case strings
		// match.
		throw new IllegalArgumentException(v);
	}
}
