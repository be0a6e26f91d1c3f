package com.ibm.smarts.model.value.decor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

//@json.type model.value model.value property-type ValueDecoration
@JsonSerialize(using=OrderedDecorationSerializer.class)
@JsonDeserialize(using=OrderedDecorationDeserializer.class)
public class OrderedDecoration
extends ValueDecoration
{

	public static final String	NAME	= "OrderedDecoration";

	public static final String	FORMAT	= NAME + "(%s)";

	@JsonProperty("ascending")
	private final boolean ascending;

	//@json.type constructor
	/**
	 * Create an ordered decoration with the specified direction
	 *
	 * @param ascending if {@code true} ordering is ascending else descending
	 */
	public
	OrderedDecoration(final boolean ascending)
	{
		this.ascending = ascending;
	}

	/**
	 * The no-argument form defaults to descending.
	 */
	OrderedDecoration()
	{
		this.ascending = Boolean.FALSE;
	}

	@Override
	public DecorationType
	getType()
	{
		return DecorationType.ORDERED;
	}

	/**
	 * Get the direction of the ordering
	 *
	 * @return {@code true} if ascending, {@code false} if descending
	 */
	//@json.accessor decor.ascending field
	public boolean isAscending()
	{
		return this.ascending;
	}

	@Override
	public boolean isOrdered()
	{
		return true;
	}


	@Override
	public String
	toString()
	{
		return	String.format(FORMAT,
				this.ascending ? "ascending" : "descending"
						);
	}

	@Override
	public int
	hashCode()
	{
		// Equal directions give equal hashes, which keeps hashCode consistent with equals.
		return	(this.getType().hashCode() + Boolean.hashCode(this.ascending));
	}

	@Override
	public boolean
	equals(
			Object	o)
	{
		boolean eq = true;
		if	(	this == o	)
		{
			eq	= true;
		}
		else if ( ! (o instanceof OrderedDecoration) )
		{
			eq = false;
		}
		else
		{
			OrderedDecoration other = (OrderedDecoration)o;
			eq = this.ascending == other.ascending;
		}

		return	eq;
	}
}
