/*
 * Turns a Value into a flat JSON object with three parts: a lowercase "type" from its data type's
 * base type, the "status" constant's name, and at most one payload field chosen by that base type.
 * Jackson may call serialize directly or through serializeWithType, and both calls produce the
 * same shape.
 */
package com.ibm.smarts.model.value;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

@SuppressWarnings("rawtypes")
public class ValueSerializer extends StdSerializer<Value>
{
	
	private static final long serialVersionUID = -537974210957426114L;

	public ValueSerializer() 
	{
        super(Value.class);
    }

    protected ValueSerializer(Class<Value> t) 
    {
        super(t);
    }

    /**
     * No type id is written, so output written with type info has the same shape as plain output,
     * and a reader must tell the kind from the "type" field.
     */
    @Override
    public void serializeWithType(Value value, JsonGenerator jgen, SerializerProvider provider, TypeSerializer typeSer) throws IOException
    {
		// Do not write the base class type-id
		// <ValueType>
        serialize(value, jgen, provider);
    }

	@Override
	public void serialize(Value value, JsonGenerator jgen, SerializerProvider provider) throws IOException
	{
		jgen.writeStartObject();
		
		// For example, an INTEGER value with status OK holding 5 yields
		// {"type":"integer","status":"OK","integerValue":5}.
		jgen.writeStringField("type", value.getType().getBaseType().name().toLowerCase());
		jgen.writeStringField("status", value.getStatus().name());
		switch (value.getType().getBaseType())
		{
		case BOOLEAN:
			jgen.writeBooleanField("booleanValue", value.booleanValue());
			break;
		case BYTE:
			// The byte is widened to short before writing, so it appears as a plain JSON number
			// such as -3.
			jgen.writeNumberField("byteValue", (short)value.byteValue());
			break;
		case SHORT:
			jgen.writeNumberField("shortValue", value.shortValue());
			break;
		case INTEGER:
			jgen.writeNumberField("integerValue", value.intValue());
			break;
		case LONG:
			jgen.writeNumberField("longValue", value.longValue());
			break;
		case FLOAT:
			jgen.writeNumberField("floatValue", value.floatValue());
			break;
		case DOUBLE:
			jgen.writeNumberField("doubleValue", value.doubleValue());
			break;
		case DECIMAL:
			jgen.writeNumberField("decimalValue", value.bigDecimalValue());
			break;
		case DATE:
		case TIMESTAMP:
		case TIME:
			// All three temporal kinds share this one field, so only the "type" field tells them
			// apart when the object is read back.
			jgen.writeNumberField("timeInMillis", value.doubleValue());
			break;
		case STRING:
			jgen.writeStringField("stringValue", value.stringValue());
			break;
		case UNKNOWN:
			// When stringValue is null the field is left out, and the object holds only type and
			// status.
			if (value.stringValue() != null)
			{
				jgen.writeStringField("stringValue", value.stringValue()); //save it so deserializer has something to use
			}
			break;
		// Base types not listed above get no payload field, only type and status.
		default:
			break;
		}

		jgen.writeEndObject();
	}
}
