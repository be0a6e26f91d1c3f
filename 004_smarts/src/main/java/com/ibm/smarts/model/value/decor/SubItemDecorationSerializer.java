/*
 * Writes a SubItemDecoration as {"type":"SUBITEM"} with no other fields, and
 * SubItemDecorationDeserializer ignores that content and builds a new instance. serializeWithType
 * writes no type id and produces the same object.
 */
package com.ibm.smarts.model.value.decor;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class SubItemDecorationSerializer extends StdSerializer<SubItemDecoration>
{

	private static final long serialVersionUID = -5097535016345609423L;

	public SubItemDecorationSerializer() 
	{
        super(SubItemDecoration.class);
    }

    protected SubItemDecorationSerializer(Class<SubItemDecoration> t) 
    {
        super(t);
    }

    @Override
    public void serializeWithType(SubItemDecoration value, JsonGenerator jgen, SerializerProvider provider, TypeSerializer typeSer) throws IOException
    {
		// Do not write the base class type-id
		// <ValueDecorationType>
        serialize(value, jgen, provider);
    }

	@Override
	public void serialize(SubItemDecoration value, JsonGenerator jgen, SerializerProvider provider)
			throws IOException
	{
		jgen.writeStartObject();
		// The type string is the only field because the decoration holds no state, and it matches
		// the name of the DecorationType.SUBITEM constant.
		jgen.writeStringField("type", "SUBITEM");
		jgen.writeEndObject();
	}

}
