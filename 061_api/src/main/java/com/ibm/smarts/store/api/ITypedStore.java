/*
 * Joins the typed query, write and apply operations into one store interface.
 */
package com.ibm.smarts.store.api;

public interface ITypedStore<T> extends ITypedQueryStore<T>, ITypedWriteStore<T>, ITypedApplyStore<T> {
}
