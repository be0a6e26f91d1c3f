/*
 * Checks that widestCompatibleType gives equal results for an integer type and a date type in
 * either argument order, without fixing what that result is.
 */
package com.ibm.smarts.model.datatype;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class DataTypesTest {

	@Test
	public void widestCompatibleTypeOfNumberAndDateDoesNotDependOnOrder() {
		DataType integer = DataTypes.getIntegerType();
		DataType date = DataTypes.getDateType();

		assertEquals(DataTypes.widestCompatibleType(date, integer), DataTypes.widestCompatibleType(integer, date));
	}
}
