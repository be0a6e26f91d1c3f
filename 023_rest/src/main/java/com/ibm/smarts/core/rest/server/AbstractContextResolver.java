package com.ibm.smarts.core.rest.server;

import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

/** Context resolver holding a single singleton object.
 *
 *  This class is useful when we have some singleton objects that we need
 *  to pass down the chain of callers.
 * */
@Provider
public abstract class AbstractContextResolver<T> implements ContextResolver<T> {

  protected final T singleton;

  public AbstractContextResolver(T singleton) {
    this.singleton = singleton;
  }

  /**
   * Returns the singleton only when its runtime class is assignable to the requested type,
   * otherwise null so other resolvers can answer.
   */
  protected T getSingleton(Class<?> type) {
    T ret = null;
    if (type.isAssignableFrom(singleton.getClass())) {
      ret = singleton;
    }
    return ret;
  }

  @Override public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("[ContextResolver (" + this.getClass().getName() + ")");
    sb.append(" singleton=" + singleton);
    sb.append("]");
    String ret = sb.toString();
    return ret;
  }

}
