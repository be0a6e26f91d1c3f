package com.ibm.bi.platform.moser.common.utils;

import com.ibm.bi.platform.moser.common.generated.metadata.HighLevelDataType;

import java.util.Locale;

/**
 * Helpers shared by the module code.
 */
public class MoserCommonUtils {

	private static final String QUALIFIER = "(";

	private MoserCommonUtils() {
	}

	/**
	 * Returns the high level data type of a physical (JDBC) data type such as INTEGER, VARCHAR(9)
	 * or DECIMAL(10,2). A qualifier in brackets is ignored, and the name is not case sensitive.
	 * 
	 * @param physicalDataType the physical data type of a database column
	 * @return the high level data type, or {@code null} if the data type is null or not known
	 */
	public static HighLevelDataType generateHighlevelDatatype(String physicalDataType) {
		if (physicalDataType == null) {
			return null;
		}
		// Locale.ENGLISH keeps the upper-casing independent of the default locale, so "bigint"
		// still becomes "BIGINT" under a Turkish locale.
		String datatype = physicalDataType.toUpperCase(Locale.ENGLISH);
		// Cuts at the first bracket, so "VARCHAR(9)" gives "VARCHAR" and "DECIMAL(10,2)" gives
		// "DECIMAL".
		int qualifier = datatype.indexOf(QUALIFIER);
		if (qualifier != -1) {
			datatype = datatype.substring(0, qualifier);
		}
		// Trimming lets "DECIMAL (10,2)" match; an empty or unknown name falls to the default and
		// gives null.
		switch (datatype.trim()) {
		case "INTEGER":
		case "SMALLINT":
		case "TINYINT":
		case "BIGINT":
		case "BIT":
		case "LONG":
		case "SHORT":
		case "BYTE":
			return HighLevelDataType.INTEGER;
		case "REAL":
		case "FLOAT":
		case "DOUBLE":
		case "DECIMAL":
		case "NUMERIC":
			return HighLevelDataType.DECIMAL;
		case "DATE":
			return HighLevelDataType.DATE;
		case "TIME":
		case "TIME_TZ":
			return HighLevelDataType.TIME;
		case "TIMESTAMP":
		case "TIMESTAMP_TZ":
			return HighLevelDataType.DATETIME;
		case "CHAR":
		case "VARCHAR":
		case "LONGVARCHAR":
		case "NCHAR":
		case "NVARCHAR":
		case "LONGNVARCHAR":
		case "LONGVARBINARY":
		case "BOOLEAN":
			return HighLevelDataType.STRING;
		default:
			return null;
		}
	}
}
