package com.ibm.smarts.common.modifiers;

/**
 * Checked exception thrown when a filter's type tag doesn't match the requested subclass
 * conversion.
 */
public class FilterTypeConversionException extends Exception{
	
	private static final long serialVersionUID = 836231200746412518L;

	public FilterTypeConversionException(Exception cause) {
		super(cause);
	}
	
	public FilterTypeConversionException(String desc) {
		super(desc);
	}
}
