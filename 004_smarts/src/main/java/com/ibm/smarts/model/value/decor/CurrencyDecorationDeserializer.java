/*
 * Rebuilds a CurrencyDecoration from a JSON object by reading its "currency" text and looking up
 * the ICU Currency with that code.
 */
package com.ibm.smarts.model.value.decor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.ibm.icu.util.Currency;

import java.io.IOException;

public class CurrencyDecorationDeserializer extends StdDeserializer<CurrencyDecoration>
{

	private static final long serialVersionUID = -3905275828153211081L;

	public CurrencyDecorationDeserializer() {
        super(ThousandsSeparatorDecoration.class);
    }

    protected CurrencyDecorationDeserializer(Class<?> vc) {
        super(vc);
    }

	@Override
	public CurrencyDecoration deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException
	{
		JsonNode node = jp.getCodec().readTree(jp);
		// The object must carry a "currency" field, because if it is absent, node.get returns null
		// and this call throws a NullPointerException.
		return new CurrencyDecoration(Currency.getInstance(node.get("currency").asText()));
	}

}
