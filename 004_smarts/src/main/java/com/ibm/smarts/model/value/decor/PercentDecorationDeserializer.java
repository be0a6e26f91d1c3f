/*
 * Rebuilds a PercentDecoration from the "percentSymbol" field written by
 * PercentDecorationSerializer, keeping the first character of its text.
 */
package com.ibm.smarts.model.value.decor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

public class PercentDecorationDeserializer extends StdDeserializer<PercentDecoration>
{

	private static final long serialVersionUID = 8519994474919270193L;

    public PercentDecorationDeserializer() 
    {
        super(PercentDecoration.class);
    }

    protected PercentDecorationDeserializer(Class<?> vc)
    {
        super(vc);
    }

	@Override
	public PercentDecoration deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException
	{
		JsonNode node = jp.getCodec().readTree(jp);
		// Only the first char is kept, so "%%" gives '%'. An empty string makes charAt throw, and
		// a missing field makes node.get return null.
		char percentSymbol = node.get("percentSymbol").asText().charAt(0);
		return new PercentDecoration(percentSymbol);
	}
}
