/*
 * States a value can carry; ValueSerializer writes the constant's name as "status".
 */
package com.ibm.smarts.model.value;

public enum ValueStatus
{
	NULL,
	ERROR,
	DIVBYZERO,
	OK
}
