/*
 * Maps each XML datasetType string to one constant; value() and fromValue() convert between a
 * constant and its XML string.
 */
package com.ibm.smarts.schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for datasetType.
 * 
 */
@XmlType(name = "datasetType")
@XmlEnum
public enum DatasetType {

	@XmlEnumValue("datasets")
	DATASETS("datasets"),
	@XmlEnumValue("calculations")
	CALCULATIONS("calculations"),
	@XmlEnumValue("namedSets")
	NAMED_SETS("namedSets");
	private final String value;

	DatasetType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static DatasetType fromValue(String v) {
		// Compares the stored strings, not the constant names, so "namedSets" yields NAMED_SETS,
		// while "NAMED_SETS" or null reaches the throw.
		for (DatasetType c : DatasetType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
