package com.ibm.smarts.schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * An enumeration of the aggregations that can be applied to a column
 *
 */
@XmlType(name = "aggregationType")
@XmlEnum
public enum AggregationType {

	/**
	 * The XML text is the lower camel case name, the same form an ontology short form takes once
	 * its first letter is lowercased ("Sum" becomes "sum").
	 */
	@XmlEnumValue("none")
	NONE("none"),
	@XmlEnumValue("count")
	COUNT("count"),
	@XmlEnumValue("countDistinct")
	COUNT_DISTINCT("countDistinct"),
	@XmlEnumValue("average")
	AVERAGE("average"),
	@XmlEnumValue("sum")
	SUM("sum"),
	@XmlEnumValue("maximum")
	MAXIMUM("maximum"),
	@XmlEnumValue("minimum")
	MINIMUM("minimum");
	/**
	 * Must equal the XmlEnumValue text, so that fromValue reverses what JAXB writes.
	 */
	private final String value;

	AggregationType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Exact, case-sensitive match; unknown text or null throws IllegalArgumentException with the
	 * input as the message.
	 */
	public static AggregationType fromValue(String v) {
		for (AggregationType c : AggregationType.values()) {
			// Calling equals on the constant keeps a null v from throwing here; null ends in the
			// exception below.
			if (c.value.equals(v)) {
				return c;
			}
		}
		// "Sum" or "SUM" also end here, because only the lower camel case text matches.
		throw new IllegalArgumentException(v);
	}
}
