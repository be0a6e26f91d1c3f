/*
 * Writes a CurrencyDecoration as {"type":"CURRENCY","currency":code}, the shape
 * CurrencyDecorationDeserializer reads back. serializeWithType routes to the same output, so no
 * Jackson type id ever appears.
 */
package com.ibm.smarts.model.value.decor;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class CurrencyDecorationSerializer extends StdSerializer<CurrencyDecoration>
{
	private static final long serialVersionUID = -2801732272439245908L;

	public CurrencyDecorationSerializer()
	{
        super(CurrencyDecoration.class);
    }

    protected CurrencyDecorationSerializer(Class<CurrencyDecoration> t)
    {
        super(t);
    }

    /**
     * No type id is written, so the fixed "type" string written in serialize is the only kind
     * marker in the output.
     */
    @Override
    public void serializeWithType(CurrencyDecoration value, JsonGenerator jgen, SerializerProvider provider, TypeSerializer typeSer) throws IOException
    {
		// Do not write the base class type-id
		// <ValueDecorationType> 
        serialize(value, jgen, provider);
    }

	@Override
	public void serialize(CurrencyDecoration value, JsonGenerator jgen, SerializerProvider provider)
			throws IOException
	{
		jgen.writeStartObject();
		
		jgen.writeStringField("type", "CURRENCY");
		// For example, a decoration for euros writes {"type":"CURRENCY","currency":"EUR"}, and the
		// reader passes that ISO code back to Currency.getInstance.
		jgen.writeStringField("currency", value.getCurrency().getCurrencyCode());
		
		jgen.writeEndObject();
	}

}
