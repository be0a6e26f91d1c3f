/*
 * Writes any ValueDecoration by switching on its getType and passing the value back to the
 * provider, which picks the serializer for its class. A type outside the listed cases produces an
 * empty JSON object.
 */
package com.ibm.smarts.model.value.decor;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class ValueDecorationSerializer extends StdSerializer<ValueDecoration> {

  private static final long serialVersionUID = -4783288988414976566L;

  public ValueDecorationSerializer() {
    super(ValueDecoration.class);
  }

  protected ValueDecorationSerializer(Class<ValueDecoration> t) {
    super(t);
  }

  @Override
  public void serializeWithType(ValueDecoration value, JsonGenerator jgen,
      SerializerProvider provider, TypeSerializer typeSer) throws IOException {
    // Jackson's own type metadata is not written; the "type" field in each subclass's output plays
    // that role when ValueDecorationDeserializer reads it back.
    serialize(value, jgen, provider);
  }

  @Override
  public void serialize(ValueDecoration value, JsonGenerator jgen,
      SerializerProvider provider) throws IOException {

    // Each subclass serializer writes the whole object, its "type" field first.
    switch (value.getType()) {
      case PERCENT:
        // getType must agree with the concrete class, or the cast throws ClassCastException. The
        // provider looks up a serializer by the value's class; for ThousandsSeparatorDecoration
        // that is its own annotated serializer.
        provider.defaultSerializeValue((PercentDecoration)value, jgen);
        break;
        
      case CURRENCY:
        provider.defaultSerializeValue((CurrencyDecoration)value, jgen);
        break;
      
      case THOUSANDS_SEPARATOR:
        provider.defaultSerializeValue((ThousandsSeparatorDecoration)value, jgen);
        break;
        
      case ORDERED:
        provider.defaultSerializeValue((OrderedDecoration)value, jgen);
        break;

      case SUBITEM:
        provider.defaultSerializeValue((SubItemDecoration)value, jgen);
        break;
        
      default:
        jgen.writeStartObject();
        jgen.writeEndObject();
        break;   
    }
  }
}
