package com.ibm.bi.platform.moser.common.utils;

import com.ibm.bi.platform.commons.messages.IMessageKey;

import java.util.Locale;

/**
 * Interface for exceptions and other objects that can be localized. 
 * 
 */
public interface ILocalizable {

	/**
	 * Returns internal MessageKey.
	 */
	public IMessageKey getMessageKey();

	/**
	 * Returns internal detail message string.
	 */
	public String getMessage();
	
	/**
	 * Returns internal localized message for default locale
	 */
	public String getLocalizedMessage();

	/**
	 * Returns internal localized message for specified locale
	 */
	public String getLocalizedMessage(Locale locale);
}
