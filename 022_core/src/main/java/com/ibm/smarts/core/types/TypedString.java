package com.ibm.smarts.core.types;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * A String given its own type, so that names of different kinds (property names, store type
 * names, client types) cannot be mixed up. Two instances are equal when they are of the same
 * class and hold the same value; in JSON the value is written as a plain string.
 */
public class TypedString
{
	/**
	 * Jackson writes only this field, so the JSON carries no hint of the subclass.
	 */
	@JsonValue
	public final String value;

	public TypedString(String value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		return value;
	}

	@Override
	public int hashCode()
	{
		return (value == null) ? 0 : value.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		// The exact-class check keeps different kinds of name with the same text apart, e.g. a
		// property name and a store type name both "id".
		if (obj == null || getClass() != obj.getClass())
			return false;
		TypedString other = (TypedString) obj;
		if (value == null)
			return other.value == null;
		return value.equals(other.value);
	}
}
