/*
 * Holds shared TypeName constants that callers can pass to the IStoreFactory overloads taking a
 * TypeName, so each name string is written only once.
 */
package com.ibm.smarts.store.api;

import com.ibm.smarts.store.api.config.TypeName;

public class TypeNames {
	
	public static final TypeName CLUE = new TypeName("clue");
	public static final TypeName DATA_CLUE = new TypeName("data_clue");
	public static final TypeName DATA_SOURCE = new TypeName("data_source");
	public static final TypeName DDS = new TypeName("dds");
	public static final TypeName FEATURE = new TypeName("feature");
	public static final TypeName VALUE = new TypeName("value");
	public static final TypeName MRT = new TypeName("mrt");
	public static final TypeName ONTO_VERSION = new TypeName("onto_version");
	public static final TypeName USER_ACTION = new TypeName("user_action");
	
	/**
	 * The private constructor stops instantiation, since the class only holds constants.
	 */
	private TypeNames() {}
}
