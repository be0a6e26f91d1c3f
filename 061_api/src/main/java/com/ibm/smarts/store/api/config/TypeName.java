/*
 * Wraps a store type name in its own TypedString subtype.
 */
package com.ibm.smarts.store.api.config;

import com.ibm.smarts.core.types.TypedString;

public class TypeName extends TypedString {

	public TypeName(String name) {
		super(name);
	}

}
