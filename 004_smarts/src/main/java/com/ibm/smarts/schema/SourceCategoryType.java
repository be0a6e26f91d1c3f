/*
 * Enumerates source categories, each bound to the text it has in XML. Every constant keeps that
 * text in value, and value() returns it. fromValue maps text back to a constant by exact,
 * case-sensitive match.
 */
package com.ibm.smarts.schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * An enumeration of source categories
 *
 */
@XmlType(name = "sourceCategoryType")
@XmlEnum
public enum SourceCategoryType {

	@XmlEnumValue("calculation")
	CALCULATION("calculation"),
	@XmlEnumValue("column")
	COLUMN("column"),
	/**
	 * Several XML values contain a slash or a hyphen, which Java names cannot hold. For example,
	 * DIMENSION_MEASURE serializes as dimension/measure, and HIERARCHY_PARENT_CHILD serializes as
	 * hierarchy/parent-child.
	 */
	@XmlEnumValue("dimension/measure")
	DIMENSION_MEASURE("dimension/measure"),
	@XmlEnumValue("dimension/regular")
	DIMENSION_REGULAR("dimension/regular"),
	@XmlEnumValue("folder")
	FOLDER("folder"),
	@XmlEnumValue("hierarchy/level")
	HIERARCHY_LEVEL("hierarchy/level"),
	@XmlEnumValue("hierarchy/parent-child")
	HIERARCHY_PARENT_CHILD("hierarchy/parent-child"),
	@XmlEnumValue("level")
	LEVEL("level"),
	@XmlEnumValue("measure")
	MEASURE("measure"),
	@XmlEnumValue("namedSet")
	NAMED_SET("namedSet"),
	@XmlEnumValue("property")
	PROPERTY("property"),
	@XmlEnumValue("table")
	TABLE("table"),
	@XmlEnumValue("variable")
	VARIABLE("variable");
	private final String value;

	SourceCategoryType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Scans values() in declaration order. A null v matches no constant, because
	 * String.equals(null) is false, so it ends in an IllegalArgumentException with a null message.
	 */
	public static SourceCategoryType fromValue(String v) {
		for (SourceCategoryType c : SourceCategoryType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
