/*
 * Returns a configuration value by name as an untyped Object, which callers must cast.
 */
package com.ibm.smarts.nlu.resolver.schema;

public interface IRequestConfig {

	public Object getConfig(String configName);
}
