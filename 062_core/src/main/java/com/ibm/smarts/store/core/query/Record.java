/*
 * Typed counterpart of a document: wraps an object of type T with its id and an optional version,
 * using -1 for none.
 */
package com.ibm.smarts.store.core.query;

import com.ibm.smarts.store.api.query.IRecord;

public class Record<T> implements IRecord<T> {
	private final T object;
	private final String id;
	public final long _version;
	
	public Record( T object, String id ) {
		this(object, id, -1);
	}
	
	public Record( T object, String id, long version ) {
		this.object = object;
		this.id = id;
		this._version = version;
	}
	
	public T getRecord() {
		return this.object;
	}
	
	public String getId() {
		return this.id;
	}
	
	@Override
	public String toString() {
		StringBuilder  sb = new StringBuilder();
		
		sb.append("[Record");
		sb.append(" id=" + this.id);
		// A version of -1 is skipped; version 3 yields "[Record id=x version=3 object=...]", with
		// the object printed through its own toString.
		if (this._version > -1) {
			sb.append(" version=" + this._version );
		}
		sb.append(" object=" + this.object);
		sb.append("]");
		
		String ret = sb.toString();
		return ret;
	}
}
