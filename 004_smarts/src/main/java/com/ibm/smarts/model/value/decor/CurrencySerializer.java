/*
 * Writes a Currency as a bare JSON string of its ISO code, such as "USD", so that
 * CurrencyDeserializer can rebuild it with Currency.getInstance.
 */
package com.ibm.smarts.model.value.decor;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.ibm.icu.util.Currency;

import java.io.IOException;

public class CurrencySerializer extends JsonSerializer<Currency>
{

	@Override
	public void serialize(Currency value, JsonGenerator gen, SerializerProvider serializers)
			throws IOException, JsonProcessingException
	{
		gen.writeString(value.getCurrencyCode());
	}

}
