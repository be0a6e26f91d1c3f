package com.ibm.smarts.model.value.decor;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * A value decoration that determines how a percent value should be presented.
 */
//@json.type model.value model.value property-type ValueDecoration
@JsonSerialize(using=PercentDecorationSerializer.class)
@JsonDeserialize(using=PercentDecorationDeserializer.class)
public final
class PercentDecoration
extends
ValueDecoration
{

	public static final String	NAME	= "PercentDecoration";

	public static final String	FORMAT	= NAME + "(%s)";

	private char	percentSymbol;


	/**
	 * Create an percent decoration
	 *
	 * @param percentSymbol The symbol used to present a percent value
	 * (e.g., '%')
	 */
	//@json.type constructor 'percent_symbol'
	public
	PercentDecoration(final char percentSymbol)
	{
		super();

		this.percentSymbol	= percentSymbol;
	}

	/**
	 * The no-argument form leaves the symbol as the char zero.
	 */
	PercentDecoration()
	{
		super();
	}

	@Override
	public DecorationType
	getType()
	{
		return DecorationType.PERCENT;
	}

	@Override
	public boolean
	isPercent()
	{
		return	true;
	}

	/**
	 * Get the symbol used to present a percent value.
	 * (e.g., '%')
	 *
	 */
	//@json.accessor decor.percent_symbol field
	public char getPercentSymbol()
	{
		return this.percentSymbol;
	}


	@Override
	public String
	toString()
	{
		return	String.format(FORMAT,
				Character.toString(this.percentSymbol)
				);
	}

	@Override
	public int
	hashCode()
	{
		// Equal symbols give equal hashes; for example, '%' adds 37 to the hash of the type.
		return	(this.getType().hashCode() + (int)this.percentSymbol);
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
		else if ( ! (o instanceof PercentDecoration) )
		{
			eq = false;
		}
		else
		{
			PercentDecoration other = (PercentDecoration)o;
			eq = this.percentSymbol == other.percentSymbol;
		}

		return	eq;
	}

}
