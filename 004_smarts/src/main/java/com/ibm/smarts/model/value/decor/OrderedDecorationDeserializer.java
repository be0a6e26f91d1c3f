/*
 * Rebuilds an OrderedDecoration from the "ascending" field of a JSON object. It accepts the
 * "true"/"false" text that OrderedDecorationSerializer writes as well as a JSON boolean.
 */
package com.ibm.smarts.model.value.decor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

public class OrderedDecorationDeserializer extends StdDeserializer<OrderedDecoration>
{

	private static final long serialVersionUID = 8759495981033369299L;

    public OrderedDecorationDeserializer() 
    {
        super(OrderedDecoration.class);
    }

    protected OrderedDecorationDeserializer(Class<?> vc) 
    {
        super(vc);
    }

	@Override
	public OrderedDecoration deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException 
	{
		JsonNode node = jp.getCodec().readTree(jp);

		// A missing field makes node.get return null, and this line then throws; any text other
		// than "true" reads as descending.
		boolean ordered = node.get("ascending").asBoolean();
		return new OrderedDecoration(ordered);
	}

}
