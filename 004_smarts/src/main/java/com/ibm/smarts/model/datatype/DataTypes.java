package com.ibm.smarts.model.datatype;

/**
 * Data type factory class and support methods.
 */
public final class DataTypes {

  /**
   * Counts the characters of the most negative value, so the sign is included: "-2147483648" is
   * 11.
   */
  private static final int INT_MAX_CHARS = Integer.toString(Integer.MIN_VALUE).length();
  private static final int LONG_MAX_CHARS = Long.toString(Long.MIN_VALUE).length();
  /**
   * Uses the widest negative finite value; its scientific form is "-3.4028235E38", 13 characters.
   */
  private static final int FLOAT_MAX_CHARS = Float.toString(-Float.MAX_VALUE).length();
  private static final int DOUBLE_MAX_CHARS = Double.toString(-Double.MAX_VALUE).length();
  private static final int DATE_MAX_CHARS = 32;
  private static final int TIME_MAX_CHARS = 32;
  private static final int TIMESTAMP_MAX_CHARS = 32;
  private static final int BOOLEAN_MAX_CHARS = 5; // true | false

  /**
   * Parameterless types are cached as singletons; this works because their equals holds for any
   * instance of the same class.
   */
  private static final UnknownType UNKNOWN_TYPE = new UnknownType();
  private static final BooleanType BOOLEAN_TYPE = new BooleanType();
  private static final ByteType BYTE_TYPE = new ByteType();
  private static final ShortType SHORT_TYPE = new ShortType();
  private static final IntegerType INTEGER_TYPE = new IntegerType();
  private static final LongType LONG_TYPE = new LongType();
  private static final FloatType FLOAT_TYPE = new FloatType();
  private static final DecimalType DECIMAL_TYPE = new DecimalType();
  private static final DoubleType DOUBLE_TYPE = new DoubleType();
  private static final DateType DATE_TYPE = new DateType();
  private static final TimeType TIME_TYPE = new TimeType();
  private static final TimestampType TIMESTAMP_TYPE = new TimestampType();

  /**
   * Returns the unknown type.
   */
  public static UnknownType getUnknownType() {
    return UNKNOWN_TYPE;
  }

  /**
   * {@link StringType} factory method.
   */
  public static StringType getStringType(int maxLength) {
    // A new instance every call, because the max length varies.
    return new StringType(maxLength);
  }

  /**
   * {@link BooleanType} factory method.
   */
  public static BooleanType getBooleanType() {
    return BOOLEAN_TYPE;
  }

  /**
   * {@link ShortType} factory method.
   */
  public static ShortType getShortType() {
    return SHORT_TYPE;
  }

  /**
   * {@link ByteType} factory method.
   */
  public static ByteType getByteType() {
    return BYTE_TYPE;
  }

  /**
   * {@link IntegerType} factory method.
   */
  public static IntegerType getIntegerType() {
    return INTEGER_TYPE;
  }

  /**
   * {@link LongType} factory method.
   */
  public static LongType getLongType() {
    return LONG_TYPE;
  }

  /**
   * {@link FloatType} factory method.
   */
  public static FloatType getFloatType() {
    return FLOAT_TYPE;
  }

  /**
   * {@link DoubleType} factory method.
   */
  public static DoubleType getDoubleType() {
    return DOUBLE_TYPE;
  }

  /**
   * {@link DecimalType} factory method for decimal types.
   */
  public static DecimalType getDecimalType() {
    return DECIMAL_TYPE;
  }

  /**
   * {@link DecimalType} factory method for decimal types.
   */
  public static DecimalType getDecimalType(int precision) {
    return new DecimalType(precision);
  }

  /**
   * {@link DecimalType} factory method for decimal types.
   */
  public static DecimalType getDecimalType(int precision, int scale) {
    return new DecimalType(precision, scale);
  }

  /**
   * {@link DateType} factory method.
   */
  public static DateType getDateType() {
    return DATE_TYPE;
  }

  /**
   * {@link TimeType} factory method.
   */
  public static TimeType getTimeType() {
    return TIME_TYPE;
  }

  /**
   * {@link TimestampType} factory method.
   */
  public static TimestampType getTimestampType() {
    return TIMESTAMP_TYPE;
  }

  /**
   * Data type object factory method using the given type.
   */
  public static DataType fromBaseType(BaseDataType baseType) {
    switch (baseType) {
      case BOOLEAN:
        return getBooleanType();
      case DATE:
        return getDateType();
      case TIME:
        return getTimeType();
      case TIMESTAMP:
        return getTimestampType();
      case DOUBLE:
        return getDoubleType();
      case DECIMAL:
        return getDecimalType();
      case FLOAT:
        return getFloatType();
      case INTEGER:
        return getIntegerType();
      case LONG:
        return getLongType();
      case STRING:
        // STRING gets an unbounded length.
        return getStringType(Integer.MAX_VALUE);
      case UNKNOWN:
        return getUnknownType();
      case BYTE:
        return getByteType();
      case SHORT:
        return getShortType();
      default:
        throw new IllegalArgumentException("Unsupported base type:" + baseType.toString());
    }
  }

  /**
   * Returns a {@link DataType}  type object for the given xsd type. The numeric parameters
   * are used for decimal and string types.
   */
  public static DataType fromXSDType(String xsdType, int precision, int scale) {
    // Matches by suffix so prefixed names such as "xs:int" work. The test order matters: a
    // "dateTime" suffix never ends in "date" or "time", so it reaches its own check.
    if (xsdType.endsWith("boolean")) {
      return getBooleanType();
    }
    if (xsdType.endsWith("string")) {
      // For strings, the precision argument is used as the maximum length.
      return getStringType(precision);
    }
    if (xsdType.endsWith("integer") || xsdType.endsWith("int")) {
      return getIntegerType();
    }
    if (xsdType.endsWith("short")) {
      // XSD short maps to IntegerType, not ShortType.
      return getIntegerType();
    }
    if (xsdType.endsWith("long")) {
      return getLongType();
    }
    if (xsdType.endsWith("date")) {
      return getDateType();
    }
    if (xsdType.endsWith("time")) {
      return getTimeType();
    }
    if (xsdType.endsWith("dateTime")) {
      return getTimestampType();
    }
    if (xsdType.endsWith("double")) {
      return getDoubleType();
    }
    if (xsdType.endsWith("decimal")) {
      return getDecimalType(precision, scale);
    }
    throw new IllegalArgumentException("Unsupported XSD type: " + xsdType);
  }

  /**
   * Returns a {@link DataType} type object for the given string type.
   */
  public static DataType fromStringType(String strType) {
    // Expects a JSON object such as {"type":"decimal","precision":10,"scale":2}, not an XSD name.
    DataTypeAdapter adapter = new DataTypeAdapter();
    try {
      return adapter.unmarshal(strType);
    }
    catch (Exception e) {
      throw new IllegalArgumentException("Unsupported XSD type: " + strType, e);
    }
  }

  /**
   * Returns the widest type that both the given types can be converted to.
   */
  public static DataType widestCompatibleType(DataType left, DataType right) {
    // A higher rank is wider. Ties favour left, so equal types return left unchanged.
    int leftRank = getRank(left);
    int rightRank = getRank(right);
    DataType result = null;
    if (leftRank >= rightRank) {
      // When the winning type is a string or temporal type, its length is grown to hold the other
      // side's text. For example, string(3) with integer gives string(11).
      if (!left.isString() && !left.isTemporal()) {
        return left;
      }
      else {
        int leftLength = getStringLength(left);
        int rightLength = getStringLength(right);
        if (leftLength < rightLength) {
          result = getStringType(rightLength);
        }
        else {
          result = left;
        }
      }
    }
    else {
      // Here right outranks left; as above, a string or temporal right is kept unless left's text
      // is longer.
      if (!right.isString() && !right.isTemporal()) {
        result = right;
      }
      else {
        int leftLength = getStringLength(left);
        int rightLength = getStringLength(right);
        if (leftLength > rightLength) {
          result = getStringType(leftLength);
        }
        else {
          result = right;
        }
      }
    }
    return result;
  }

  /**
   * Order: unknown < boolean < byte < short < int < long < float < double < decimal < time < date
   * < timestamp < string.
   */
  private static int getRank(DataType dataType) {
    switch (dataType.getBaseType()) {
      case BOOLEAN:
        return 1;
      case DATE:
        return 10;
      case TIME:
        return 9;
      case TIMESTAMP:
        return 11;
      case DOUBLE:
        return 7;
      case DECIMAL:
        return 8;
      case FLOAT:
        return 6;
      case INTEGER:
        return 4;
      case LONG:
        return 5;
      case STRING:
        return 12;
      case UNKNOWN:
        return 0;
      case BYTE:
        return 2;
      case SHORT:
        return 3;
      default:
        throw new IllegalArgumentException("Unsupported data type: " + dataType.toString());
    }
  }

  /**
   * Returns the maximum possible string length for the given data type.
   */
  public static int getStringLength(DataType dataType) {
    switch (dataType.getBaseType()) {
      case BOOLEAN:
        return BOOLEAN_MAX_CHARS;
      case DATE:
        return DATE_MAX_CHARS;
      case TIME:
        return TIME_MAX_CHARS;
      case TIMESTAMP:
        return TIMESTAMP_MAX_CHARS;
      case DOUBLE:
        return DOUBLE_MAX_CHARS;
      case DECIMAL:
        // For example, precision 10 gives 12.
        return ((DecimalType)dataType).getPrecision() + 2; // +2 for +/- and '.'.
      case FLOAT:
        return FLOAT_MAX_CHARS;
      case INTEGER:
        return INT_MAX_CHARS;
      case LONG:
        return LONG_MAX_CHARS;
      case STRING:
        return ((StringType)dataType).getMaxLength();
      case UNKNOWN:
        // UNKNOWN is given a nominal length of 1.
        return 1;
      case BYTE:
        return Byte.toString(Byte.MIN_VALUE).length();
      case SHORT:
        return Short.toString(Short.MIN_VALUE).length();
      default:
        throw new IllegalArgumentException("Unsupported data type: " + dataType.toString());
    }
  }

  private DataTypes() {
  }
}
