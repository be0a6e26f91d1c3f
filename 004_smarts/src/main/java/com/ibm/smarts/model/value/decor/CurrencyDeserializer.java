/*
 * Reads a Currency from a bare JSON string holding its code, the form CurrencySerializer writes,
 * by passing the node's text to Currency.getInstance.
 */
package com.ibm.smarts.model.value.decor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.icu.util.Currency;

import java.io.IOException;

public class CurrencyDeserializer extends JsonDeserializer<Currency>
{

	@Override
	public Currency deserialize(JsonParser jsonParser, DeserializationContext context) throws IOException, JsonProcessingException
	{
		JsonNode node = jsonParser.getCodec().readTree(jsonParser);
		// The text is handed to ICU as it is; for example, "JPY" yields the yen currency.
		return  Currency.getInstance(node.asText());
	}

}
