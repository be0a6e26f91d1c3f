/*
 * Declares an empty public class with no fields or methods.
 */
package com.ibm.smarts.core;

public class CoreClass  {
}
