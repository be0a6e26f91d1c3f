/*
 * Factory that builds a T from a RequestContext.
 */
package com.ibm.smarts.core.util;

@FunctionalInterface
public interface ObjectCreator<T> {
  T create(RequestContext ctx);

}
