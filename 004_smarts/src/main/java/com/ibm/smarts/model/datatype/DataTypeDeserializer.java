/*
 * Builds a DataType from a JSON object whose "type" field names a BaseDataType case-insensitively,
 * reading precision and scale for decimals and maxLength for strings. A name that matches no
 * constant falls through to UnknownType rather than failing. deserializeWithType ignores any type
 * information and reuses the same path, so the type field alone decides the class.
 */
package com.ibm.smarts.model.datatype;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;

import java.io.IOException;

/**
 * Deserializer for data types.
 */
public class DataTypeDeserializer extends StdDeserializer<DataType> {

  private static final long serialVersionUID = 7355608328179005432L;

  DataTypeDeserializer() {
    super(DataType.class);
  }

  protected DataTypeDeserializer(Class<DataType> vc) {
    super(vc);
  }

  @Override
  public DataType deserialize(JsonParser jp, DeserializationContext ctxt)
      throws IOException {

    JsonNode node = jp.getCodec().readTree(jp);
    // A missing "type" field makes node.get return null, so this line then throws
    // NullPointerException.
    String type = node.get("type").asText();
    BaseDataType dataType = BaseDataType.UNKNOWN;
    try {
      // For example "Decimal" becomes DECIMAL; an unmatched name such as "money" makes valueOf
      // throw IllegalArgumentException, which leaves dataType as UNKNOWN.
      dataType = BaseDataType.valueOf(type.toUpperCase());
    }
    catch (IllegalArgumentException iae) {
      // Handled below.
    }
    switch (dataType) {
      case BOOLEAN:
        return new BooleanType();
      case BYTE:
        return new ByteType();
      case SHORT:
        return new ShortType();
      case INTEGER:
        return new IntegerType();
      case LONG:
        return new LongType();
      case FLOAT:
        return new FloatType();
      case DOUBLE:
        return new DoubleType();
      case DECIMAL:
        // A missing precision or scale stays 0; DecimalType rejects precision 0 with
        // IllegalArgumentException, so a decimal without precision cannot be built.
        int precision = 0;
        int scale = 0;
        if (node.get("precision") != null) {
          precision = node.get("precision").numberValue().intValue();
        }
        if (node.get("scale") != null) {
          scale = node.get("scale").numberValue().intValue();
        }
        return new DecimalType(precision, scale);
      case DATE:
        return new DateType();
      case TIMESTAMP:
        return new TimestampType();
      case TIME:
        return new TimeType();
      case STRING:
        // Without maxLength, the no-argument StringType constructor decides the length.
        JsonNode maxLengthNode = node.get("maxLength");
        if (maxLengthNode != null) {
          int maxLength = maxLengthNode.numberValue().intValue();
          return new StringType(maxLength);
        }
        else {
          return new StringType();
        }
      // default sits with UNKNOWN, so any other constant also yields UnknownType.
      default:
      case UNKNOWN:
        return new UnknownType();
    }
  }

  @Override
  public DataType deserializeWithType(JsonParser jp, DeserializationContext ctxt, TypeDeserializer typeDeserializer)
      throws IOException {
    return deserialize(jp, ctxt);
  }
}
