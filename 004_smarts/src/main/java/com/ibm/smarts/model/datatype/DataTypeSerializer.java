/*
 * Writes a DataType as a JSON object whose "type" field is the lowercase base-type name. Decimals
 * add precision and scale, and strings add maxLength, which are the same fields
 * DataTypeDeserializer reads back. serializeWithType drops the type serializer and writes the
 * plain form, so no extra type wrapper appears.
 */
package com.ibm.smarts.model.datatype;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Serializer for data types.
 */
public class DataTypeSerializer extends StdSerializer<DataType> {

  private static final long serialVersionUID = -2722045722357684876L;

  DataTypeSerializer() {
    super(DataType.class);
  }

  protected DataTypeSerializer(Class<DataType> t) {
    super(t);
  }

  @Override
  public void serializeWithType(DataType value, JsonGenerator jgen, SerializerProvider provider,
      TypeSerializer typeSer) throws IOException {
    serialize(value, jgen, provider);
  }

  @Override
  public void serialize(DataType value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
    jgen.writeStartObject();
    jgen.writeStringField("type", value.getBaseType().name().toLowerCase());
    switch (value.getBaseType()) {
      case DECIMAL:
        // The casts rely on the base type matching the class: DECIMAL must come from a DecimalType
        // and STRING from a StringType, or a ClassCastException follows.
        DecimalType decimalType = (DecimalType)value;
        jgen.writeNumberField("precision", decimalType.getPrecision());
        jgen.writeNumberField("scale", decimalType.getScale());
        break;
      case STRING:
        StringType stringType = (StringType)value;
        jgen.writeNumberField("maxLength", stringType.getMaxLength());
        break;
      default:
    }
    jgen.writeEndObject();
  }
}
