/*
 * Rebuilds a concrete Value subclass from a JSON tree. The "type" field picks a BaseDataType. An
 * optional "status" field sets the status. One type-specific field then supplies the payload, with
 * zero or empty defaults when it is absent. Both entry points run the same path, so the JSON
 * content alone decides which class comes back.
 */
package com.ibm.smarts.model.value;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;
import com.ibm.icu.util.GregorianCalendar;
import com.ibm.smarts.model.datatype.BaseDataType;

import java.io.IOException;
import java.math.BigDecimal;

public class ValueDeserializer extends StdDeserializer<Value> {
  private static final long serialVersionUID = 1567928548150398987L;

  public ValueDeserializer() {
    this(Value.class);
  }

  protected ValueDeserializer(Class<?> vc) {
    super(vc);
  }

  @Override
  public Value deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
    JsonNode node = jp.getCodec().readTree(jp);
    // The type text is upper-cased before matching BaseDataType names, so "long" and "LONG" both
    // select LONG.
    String type = node.get("type").asText();

    BaseDataType dataType = BaseDataType.UNKNOWN;
    
    try {
      dataType = BaseDataType.valueOf(type.toUpperCase());
    }
    catch (IllegalArgumentException ex) {
      // A type name that no BaseDataType constant matches yields null rather than an exception.
      return null;
    }
    
    // Status stays OK when "status" is absent, and also when its text names no ValueStatus,
    // because that exception is swallowed.
    ValueStatus status = ValueStatus.OK;

    if (node.get("status") != null) {
      String statusString = node.get("status").asText().toUpperCase();
      try {
        status = ValueStatus.valueOf(statusString);
      }
      catch (IllegalArgumentException | NullPointerException ignore) {
      }
    }

    switch (dataType) {
    case BOOLEAN:
        boolean booleanVal = false;
        if (node.get("booleanValue") != null) {
          booleanVal = node.get("booleanValue").asBoolean();
        }
        return new BooleanValue(booleanVal, status);
    case BYTE:
      byte val = 0;
      if (node.get("byteValue") != null) {
        // The JSON number is narrowed to a byte, so 300 becomes 44 (300 - 256).
        val = node.get("byteValue").numberValue().byteValue();
      }
      return new ByteValue(val, status);
    case SHORT:
      short shortVal = 0;
      if (node.get("shortValue") != null) {
        shortVal = node.get("shortValue").numberValue().shortValue();
      }
      return new ShortValue(shortVal, status);
    case INTEGER:
        int intValue = 0;
        if (node.get("integerValue") != null) {
          intValue = node.get("integerValue").numberValue().intValue();
        }
        return new IntegerValue(intValue,status);
    case LONG:
      long longVal = 0;
      if (node.get("longValue") != null) {
        longVal = node.get("longValue").numberValue().longValue();
      }
      return new LongValue(longVal, status);
    case FLOAT:
      float floatVal = 0.0f;
      if (node.get("floatValue") != null) {
        // This reads the node's number directly, while the DOUBLE branch uses asDouble, which also
        // converts numeric text.
        floatVal = node.get("floatValue").floatValue();
      }
      return new FloatValue(floatVal, status);
    case DOUBLE:
      double doubleVal = 0.0d;
      if (node.get("doubleValue") != null) {
        doubleVal = node.get("doubleValue").asDouble();
      }
      return new DoubleValue(doubleVal, status);
    case DECIMAL:
      BigDecimal bigDecimalValue = new BigDecimal(0);
      if (node.get("decimalValue") != null) {
        bigDecimalValue = node.get("decimalValue").decimalValue();
      }
      // This constructor takes no status, so the status is applied afterwards.
      DecimalValue value = new DecimalValue(bigDecimalValue);
      value.setStatus(status);
      return value;
    case DATE:
      // DATE, TIMESTAMP and TIME all rebuild from "timeInMillis" into an ICU calendar in the
      // default time zone, then set the status.
      GregorianCalendar cal = new GregorianCalendar();
      cal.setTimeInMillis(node.get("timeInMillis").asLong());
      DateValue valueDate = new DateValue(cal);
      valueDate.setStatus(status);
      return valueDate;
    case TIMESTAMP:
      GregorianCalendar calendar = new GregorianCalendar();
      calendar.setTimeInMillis(node.get("timeInMillis").asLong());
      TimestampValue valueTimestamp = new TimestampValue(calendar);
      valueTimestamp.setStatus(status);
      return valueTimestamp;
    case TIME:
      GregorianCalendar calendarTime = new GregorianCalendar();
      calendarTime.setTimeInMillis(node.get("timeInMillis").asLong());
      TimeValue valueTime= new TimeValue(calendarTime);
      valueTime.setStatus(status);
      return valueTime;
    case STRING:
        return new StringValue(node.get("stringValue").asText(), status);
    case UNKNOWN:
      // UNKNOWN reads the same "stringValue" field as STRING.
      return new UnknownValue(node.get("stringValue").asText(), status);
    default:
      // Any other BaseDataType constant gets an empty UnknownValue whose status is NULL, ignoring
      // the parsed status.
      return new UnknownValue();
    }
  }

  @Override
  public Value deserializeWithType(JsonParser jp, DeserializationContext ctxt, TypeDeserializer typeDeserializer) throws IOException {
    // The typeDeserializer is ignored, and the "type" field inside the tree still selects the
    // class.
    return deserialize(jp, ctxt);
  }
}
