/*
 * Declares an empty public interface with no methods.
 */
package com.ibm.smarts.core;

public interface CoreInterface {
}
