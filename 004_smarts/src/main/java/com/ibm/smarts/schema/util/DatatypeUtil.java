/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package com.ibm.smarts.schema.util;

public class DatatypeUtil {
}
