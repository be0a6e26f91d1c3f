package com.ibm.smarts.model.common.util;

import com.ibm.smarts.model.datatype.DataType;
import com.ibm.smarts.model.datatype.DataTypes;

import java.util.Locale;

/**
 *
 * Native data type conversion to FM data types using JDBC object specs for sql92 datatypes like decimal, numeric, real, bit,
 * and others
 *
 */
public class ModuleDataTypeUtil {

	private static final String DT_SHORT = "SHORT";
	private static final String DT_BYTE = "BYTE";
	private static final String DT_LONG = "LONG";
	private static final String MAX = "MAX";
	private static final String QUALIFIER = "(";
	private static final String COMMA = ",";

	private ModuleDataTypeUtil() {

	}

	/**
	 * create data type from JDBC
	 *
	 * @param type
	 * @return
	 */
	public static DataType createDataType(String type) {
		if (type == null || type.isEmpty()) {
			return DataTypes.getUnknownType();
		}

		// English locale keeps upper-casing stable, so "tinyint" matches "TINYINT" under any
		// default locale.
		String datatype = type.toUpperCase(Locale.ENGLISH);
		switch (datatype) {
		case "INTEGER":
		case "SMALLINT":
		case "TINYINT":
		case "BIT":
			return DataTypes.getIntegerType();
		case "BIGINT":
			return DataTypes.getLongType();
		case DT_LONG:
			return DataTypes.getLongType();
		case DT_BYTE:
			return DataTypes.getByteType();
		case DT_SHORT:
			return DataTypes.getShortType();
		case "REAL":
		case "FLOAT":
			return DataTypes.getFloatType();
		case "DOUBLE":
			return DataTypes.getDoubleType();
		case "BOOLEAN":
			return DataTypes.getBooleanType();
		case "DATE":
			return DataTypes.getDateType();
		case "TIME":
		case "TIME_TZ":
			return DataTypes.getTimeType();
		case "TIMESTAMP":
		case "TIMESTAMP_TZ":
			return DataTypes.getTimestampType();
		case "CHAR":
		case "VARCHAR":
		case "LONGVARCHAR":
		case "NCHAR":
		case "LONGVARBINARY":
		case "NVARCHAR":
		case "LONGNVARCHAR":
			// No length is known from the bare name, so the widest string size is used.
			return DataTypes.getStringType(Integer.MAX_VALUE); // default to very long string in case size is not available
		case "DECIMAL":
		case "NUMERIC":
			return DataTypes.getDecimalType();
		default:
			// pattern matching in case of data type qualified (eg VARCHAR(9))
			if (isQualified(datatype)) {
				if (datatype.contains("CHAR") || datatype.contains("LONGVARBINARY")) {
					return DataTypes.getStringType(Integer.MAX_VALUE); // default to very long string in case size is not available
				} else if (datatype.contains("NUMERIC") || datatype.contains("DECIMAL")) {
					return DataTypes.getDecimalType();
				}
			}
			// Qualified names of any other kind, such as "TIMESTAMP(6)", fall through to unknown.
			return DataTypes.getUnknownType();
		}
	}

	private static boolean isQualified(String dataType) {
		return (dataType.indexOf(QUALIFIER) != -1);
	}
}
