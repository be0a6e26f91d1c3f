/*
 * Writes a PercentDecoration as {"type":"PERCENT","percentSymbol":symbol}, with the symbol's one
 * char as a string, and PercentDecorationDeserializer reads it back. serializeWithType writes no
 * type id and gives the same object.
 */
package com.ibm.smarts.model.value.decor;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class PercentDecorationSerializer extends StdSerializer<PercentDecoration>
{
	private static final long serialVersionUID = 8533402897995432771L;

	public PercentDecorationSerializer() 
	{
        super(PercentDecoration.class);
    }

    protected PercentDecorationSerializer(Class<PercentDecoration> t) 
    {
        super(t);
    }

    @Override
    public void serializeWithType(PercentDecoration value, JsonGenerator jgen, SerializerProvider provider, TypeSerializer typeSer) throws IOException
    {
		// Do not write the base class type-id
		// <ValueDecorationType>
        serialize(value, jgen, provider);
    }

	@Override
	public void serialize(PercentDecoration value, JsonGenerator jgen, SerializerProvider provider)
			throws IOException
	{
		jgen.writeStartObject();
		jgen.writeStringField("type", "PERCENT");
		// The single char becomes a one-character string, so '%' is written as "%" and read back
		// with charAt(0).
		jgen.writeStringField("percentSymbol", Character.toString(value.getPercentSymbol()));
		jgen.writeEndObject();
	}
}
