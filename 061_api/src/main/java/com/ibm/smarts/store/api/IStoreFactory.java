/*
 * Hands out untyped or typed stores for a StoreConfig and RequestContext, plus multi-record
 * triggers. The default overloads build the StoreConfig from a TypeName and a locale, which comes
 * from the request context unless overridden. They then delegate to the abstract getStore methods.
 */
package com.ibm.smarts.store.api;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.store.api.config.StoreConfig;
import com.ibm.smarts.store.api.config.TypeName;

import java.util.Locale;

public interface IStoreFactory {

	public IStore getStore(StoreConfig storageConfig, RequestContext requestContext);
	public default IStore getStore(TypeName tn, RequestContext requestContext) {
		StoreConfig sc = new StoreConfig(requestContext.locale, tn);
		return getStore(sc, requestContext);
	}
	/**
	 * Uses localeOverride in place of the request context's locale.
	 */
	public default IStore getStore(TypeName tn, Locale localeOverride, RequestContext requestContext) {
		StoreConfig sc = new StoreConfig(localeOverride, tn);
		return getStore(sc, requestContext);
	}
	public <T> ITypedStore<T> getStore(StoreConfig storageConfig, RequestContext requestContext, Class<T> klass);
	public <T> ITypedStore<T> getStore(StoreConfig storageConfig, RequestContext requestContext, Class<T> klass, boolean refresh);
	/**
	 * Delegates to the three-argument typed overload, so the refresh variant is never reached from
	 * here.
	 */
	public default <T> ITypedStore<T> getStore(TypeName tn, RequestContext requestContext, Class<T> klass) {
		StoreConfig sc = new StoreConfig(requestContext.locale, tn);
		return getStore(sc, requestContext, klass);
	}
	public default <T> ITypedStore<T> getStore(TypeName tn, Locale localeOverride, RequestContext requestContext, Class<T> klass) {
		StoreConfig sc = new StoreConfig(localeOverride, tn);
		return getStore(sc, requestContext, klass);
	}
	
	public <T> IMultiRecordTrigger<T> getMultiRecordTrigger(String normalizedkey, RequestContext requestContext, Class<T> klass);
	
	/**
	 * Does nothing unless an implementation overrides it.
	 */
	public default void dispose() {}
}
