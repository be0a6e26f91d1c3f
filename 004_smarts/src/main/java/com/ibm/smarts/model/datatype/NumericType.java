/*
 * Groups the numeric data types, each reporting true from isNumeric.
 */
package com.ibm.smarts.model.datatype;

@SuppressWarnings("serial")
public abstract class NumericType extends DataType {
	@Override
	public boolean isNumeric() {
		return true;
	}
}
