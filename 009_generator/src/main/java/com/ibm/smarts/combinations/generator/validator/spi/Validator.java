package com.ibm.smarts.combinations.generator.validator.spi;

import com.ibm.smarts.combinations.generator.api.IDataColumn;

import java.util.List;

/**
 * Implementations are found through ServiceLoader, so each needs a public no-argument constructor
 * and a provider entry.
 */
public interface Validator {
	/**
	* Will validate a combination.
	* @param columns to validate
	* @return true if combination is valid, false otherwise
	*/
	public boolean validate(List<IDataColumn> columns);
}
