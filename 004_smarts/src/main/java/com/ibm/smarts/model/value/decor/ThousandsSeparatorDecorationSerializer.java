/*
 * Writes a ThousandsSeparatorDecoration as a flat JSON object holding a "type" field set to
 * THOUSANDS_SEPARATOR and a one-character "separator" string. That "type" value is the one
 * ValueDecorationDeserializer switches on, and "separator" is the field the dedicated deserializer
 * reads back.
 */
package com.ibm.smarts.model.value.decor;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class ThousandsSeparatorDecorationSerializer
    extends
      StdSerializer<ThousandsSeparatorDecoration> {

  private static final long serialVersionUID = 1374188495215946283L;

  public ThousandsSeparatorDecorationSerializer() {
    super(ThousandsSeparatorDecoration.class);
  }

  protected ThousandsSeparatorDecorationSerializer(Class<ThousandsSeparatorDecoration> t) {
    super(t);
  }

  @Override
  public void serializeWithType(ThousandsSeparatorDecoration value, JsonGenerator jgen,
      SerializerProvider provider, TypeSerializer typeSer) throws IOException {
    // Jackson's TypeSerializer metadata is not added; the explicit "type" field written by
    // serialize carries the type instead.
    serialize(value, jgen, provider);
  }

  @Override
  public void serialize(ThousandsSeparatorDecoration value, JsonGenerator jgen,
      SerializerProvider provider) throws IOException {
    jgen.writeStartObject();
    jgen.writeStringField("type", "THOUSANDS_SEPARATOR");
    jgen
        .writeStringField("separator", Character.toString(value.getThousandsSeparator()));
    jgen.writeEndObject();
  }
}
