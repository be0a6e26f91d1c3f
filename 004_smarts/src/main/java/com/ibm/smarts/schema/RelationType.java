/*
 * Binds the one relation kind to its XML text. fromValue maps that text back and throws
 * IllegalArgumentException for any other string, including null, whose message is then "null".
 */
package com.ibm.smarts.schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * An enumeration of the relations between two concepts
 *
 */
@XmlType(name = "relationType")
@XmlEnum
public enum RelationType {

	@XmlEnumValue("hasAttribute")
	HAS_ATTRIBUTE("hasAttribute");
	private final String value;

	RelationType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static RelationType fromValue(String v) {
		for (RelationType c : RelationType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
