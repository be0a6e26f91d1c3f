/*
 * A decoration that marks a value as a currency amount in one ICU Currency. It reports the
 * CURRENCY type, prints as CurrencyDecoration(code) and compares by currency alone. Jackson reads
 * and writes the whole decoration through the CurrencyDecoration serializer pair, while the
 * currency field itself maps through the Currency serializer pair.
 */
package com.ibm.smarts.model.value.decor;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.icu.util.Currency;

//@json.type model.value model.value property-type ValueDecoration
@JsonSerialize(using=CurrencyDecorationSerializer.class)
@JsonDeserialize(using=CurrencyDecorationDeserializer.class)
public final
class CurrencyDecoration
extends
ValueDecoration
{
	
	public static final String	NAME	= "CurrencyDecoration";

	public static final String	FORMAT	= NAME + "(%s)";

	@JsonSerialize(using=CurrencySerializer.class)
	@JsonDeserialize(using=CurrencyDeserializer.class)
	private Currency currency;

	//@json.type constructor currency
	public
	CurrencyDecoration(Currency currency)
	{
		super();
		// A null currency is refused here because toString, hashCode and equals all dereference
		// it.
		if (null == currency)
				throw new NullPointerException("currency was null");

		this.currency = currency;
	}

	CurrencyDecoration()
	{
		super();
	}

	@Override
	public DecorationType
	getType()
	{
		return DecorationType.CURRENCY;
	}

	@Override
	public boolean
	isCurrency()
	{
		return	true;
	}

	public Currency getCurrency()
	{
		return this.currency;
	}

	@Override
	public String
	toString()
	{
		// For example, a decoration for US dollars prints as CurrencyDecoration(USD).
		return	String.format(FORMAT,
				this.currency.getCurrencyCode()
				);
	}

	@Override
	public int
	hashCode()
	{
		return	(this.getType().hashCode() + this.currency.hashCode());
	}

	@Override
	public boolean
	equals(
			Object	o)
	{
		boolean eq = true;
		if (this == o)
		{
			eq	= true;
		}
		else if ( ! (o instanceof CurrencyDecoration) )
		{
			eq = false;
		}
		else
		{
			CurrencyDecoration other = (CurrencyDecoration)o;
			// Only the currency is compared, so two decorations with the same code are equal;
			// hashCode adds the type's hash to the currency's hash, which keeps it consistent with
			// this.
			eq = this.currency.equals(other.currency);
		}

		return	eq;
	}

}
