package com.ibm.smarts.core.util;

import java.util.Properties;

/**
 * Some conveniences in working with Properties objects,
 * specifically merging java.util.Properties objects.
 */
public class ConfigUtil
{
	private ConfigUtil()
	{
		// utility class
	}

	/**
	 * Interprets the given properties with the newer properties.
	 * Note that this does NOT mutate the Properties argument in place,
	 * rather this accepts a Properties argument and returns a new Properties object.
	 * 
	 * @param propsToPreserve values to return, or overwrite if updatedProps has a matching key
	 * @param updatedProps new values to overwrite if a similar key is in props
	 */
	public static Properties updateProps(Properties propsToPreserve, Properties updatedProps)
	{
		Properties ret = new Properties();

		// keep only the keys of propsToPreserve,
		// taking the values from updatedProps where present
		propsToPreserve.forEach((propsKey, propsValue) -> {
			final Object updatedValue = updatedProps.getOrDefault(propsKey, propsValue);
			ret.setProperty((String)propsKey, (String)updatedValue);
		});

		return ret;
	}

	/**
	 * Merges the given Properties objects.
	 * Note that this does NOT mutate the Properties argument in place,
	 * rather this accepts a Properties argument and returns a new Properties object.
	 */
	public static Properties mergeProps(Properties... props)
	{
		Properties ret = new Properties();

		for (Properties p : props)
		{
			// later Properties override values of earlier ones
			p.forEach((propsKey, propsValue) -> {
				ret.setProperty((String)propsKey, (String)propsValue);
			});
		}

		return ret;
	}

}
