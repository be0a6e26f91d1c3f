/*
 * Holds the version text that SmartsModule's version element declares as its XML default.
 */
package com.ibm.smarts.schema;

public class SmartsModuleVersion {

	public static final String LATEST_VERSION = "1.2";

}
