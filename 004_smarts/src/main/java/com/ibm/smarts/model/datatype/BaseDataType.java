/*
 * Base kinds of DataType, serialized as the lowercase constant name.
 */
package com.ibm.smarts.model.datatype;

public enum BaseDataType {
  UNKNOWN,
  BOOLEAN,
  BYTE,
  SHORT,
  INTEGER,
  LONG,
  FLOAT,
  DOUBLE,
  DECIMAL,
  DATE,
  TIME,
  TIMESTAMP,
  STRING
}
