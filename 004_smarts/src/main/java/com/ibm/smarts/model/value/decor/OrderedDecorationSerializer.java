/*
 * Writes an OrderedDecoration as {"type":"ORDERED","ascending":...} with the direction given as a
 * string, the form OrderedDecorationDeserializer reads back. serializeWithType skips the type id
 * and produces the same object.
 */
package com.ibm.smarts.model.value.decor;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class OrderedDecorationSerializer extends StdSerializer<OrderedDecoration>
{
	private static final long serialVersionUID = 394859070543061871L;

	public OrderedDecorationSerializer() 
	{
        super(OrderedDecoration.class);
    }

    protected OrderedDecorationSerializer(Class<OrderedDecoration> t) 
    {
        super(t);
    }

    @Override
    public void serializeWithType(OrderedDecoration value, JsonGenerator jgen, SerializerProvider provider, TypeSerializer typeSer) throws IOException
    {
		// Do not write the base class type-id
		// <ValueDecorationType>
        serialize(value, jgen, provider);
    }

	@Override
	public void serialize(OrderedDecoration value, JsonGenerator jgen, SerializerProvider provider)
			throws IOException
	{
		jgen.writeStartObject();
		
		jgen.writeStringField("type", "ORDERED");
		// The flag is written as the text "true" or "false", not as a JSON boolean, so a
		// descending decoration gives "ascending":"false". The reader's asBoolean turns that text
		// back into the flag.
		jgen.writeStringField("ascending", Boolean.toString(value.isAscending()));
		
		jgen.writeEndObject();
	}

}
