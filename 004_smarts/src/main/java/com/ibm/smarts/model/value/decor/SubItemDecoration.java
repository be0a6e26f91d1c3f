/*
 * A decoration with no state that marks a value as a sub-item; it reports the SUBITEM type and
 * prints as its NAME.
 */
package com.ibm.smarts.model.value.decor;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

//@json.type model.value model.value property-type ValueDecoration
@JsonSerialize(using=SubItemDecorationSerializer.class)
@JsonDeserialize(using=SubItemDecorationDeserializer.class)
public class SubItemDecoration
extends ValueDecoration
{

	public static final String	NAME	= "SubItemDecoration";

	public SubItemDecoration()
	{
		super();
	}

	@Override
	public DecorationType
	getType()
	{
		return DecorationType.SUBITEM;
	}

	@Override
	public boolean
	isSubItem()
	{
		return	true;
	}

	@Override
	public String
	toString()
	{
		// NAME has no format specifiers, so String.format returns it unchanged.
		return	String.format(NAME);
	}

	@Override
	public int
	hashCode()
	{
		return	this.getType().hashCode();
	}

	@Override
	public boolean
	equals(
			Object	o)
	{
		// Every SubItemDecoration equals every other, which matches hashCode returning the type's
		// hash alone.
		return o instanceof SubItemDecoration;
	}

}
