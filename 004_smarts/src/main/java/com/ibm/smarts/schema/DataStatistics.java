/*
 * Maps the XML dataStatistics strings to two constants whose names are also their XML values.
 */
package com.ibm.smarts.schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for dataStatistics.
 * 
 */
@XmlType(name = "dataStatistics")
@XmlEnum
public enum DataStatistics {

	all,
	none;

	public String value() {
		return name();
	}

	public static DataStatistics fromValue(String v) {
		// Unknown names throw IllegalArgumentException, as Enum.valueOf does.
		return valueOf(v);
	}

}
