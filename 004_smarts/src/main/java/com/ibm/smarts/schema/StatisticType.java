/*
 * Enumerates the kinds of statistic a Statistic can carry, each bound to its XML text. value()
 * returns that text, and fromValue finds the constant whose text matches it exactly.
 */
package com.ibm.smarts.schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * An enumeration that describes the statistics of an attribute in a dataset
 *
 */
@XmlType(name = "statisticType")
@XmlEnum
public enum StatisticType {

	@XmlEnumValue("count")
	COUNT("count"),
	@XmlEnumValue("distinctCount")
	DISTINCT_COUNT("distinctCount"),
	@XmlEnumValue("nullCount")
	NULL_COUNT("nullCount"),
	@XmlEnumValue("totalCount")
	TOTAL_COUNT("totalCount"),
	@XmlEnumValue("density")
	DENSITY("density"),
	@XmlEnumValue("minValue")
	MIN_VALUE("minValue"),
	@XmlEnumValue("maxValue")
	MAX_VALUE("maxValue"),
	@XmlEnumValue("nullable")
	NULLABLE("nullable"),
	@XmlEnumValue("mean")
	MEAN("mean"),
	@XmlEnumValue("granularity")
	GRANULARITY("granularity"),
	@XmlEnumValue("variance")
	VARIANCE("variance"),
	@XmlEnumValue("kurtosis")
	KURTOSIS("kurtosis"),
	@XmlEnumValue("stddev")
	STDDEV("stddev"),
	@XmlEnumValue("dateUnit")
	DATE_UNIT("dateUnit"),
	@XmlEnumValue("validNumeric")
	VALID_NUMERIC("validNumeric"),
	@XmlEnumValue("skew")
	SKEW("skew"),
	/**
	 * Q_1 and Q_3 serialize as q1 and q3; the underscore appears only in the Java names.
	 */
	@XmlEnumValue("q1")
	Q_1("q1"),
	@XmlEnumValue("q3")
	Q_3("q3"),
	@XmlEnumValue("median")
	MEDIAN("median"),
	@XmlEnumValue("decimalPlaces")
	DECIMAL_PLACES("decimalPlaces"),
	@XmlEnumValue("valid")
	VALID("valid"),
	@XmlEnumValue("cramersV")
	CRAMERS_V("cramersV"),
	@XmlEnumValue("eta")
	ETA("eta"),
	@XmlEnumValue("pearson")
	PEARSON("pearson");
	private final String value;

	StatisticType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Scans values() in order, and matching is case-sensitive, so "Count" finds no constant. Null
	 * or unknown text throws an IllegalArgumentException that carries the given text.
	 */
	public static StatisticType fromValue(String v) {
		for (StatisticType c : StatisticType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
