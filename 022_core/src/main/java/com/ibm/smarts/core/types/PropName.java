package com.ibm.smarts.core.types;

/**
 * Used for property keys in a business object.
 */
public class PropName extends TypedString
{
	/**
	 * Set only through the constructor; the one-argument form is never deprecated.
	 */
	public final boolean deprecated;

	public PropName (String s)
	{
		this(s, false);
	}

	public PropName(String s, boolean deprecated)
	{
		super(s);
		this.deprecated = deprecated;
	}
}
