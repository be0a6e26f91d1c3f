/*
 * Holds one JSON document string with its id and an optional version, where -1 means no version is
 * known.
 */
package com.ibm.smarts.store.core.query;

import com.ibm.smarts.store.api.query.IDoc;

public class Doc implements IDoc {
	private final String jsonDoc;
	private final String id;
	public final long _version;
	
	public Doc( String jsonDoc, String id ) {
		this(jsonDoc, id, -1);
	}
	
	public Doc( String jsonDoc, String id, long version ) {
		this.jsonDoc = jsonDoc;
		this.id = id;
		this._version = version;
	}
	
	public String getJsonDoc() {
		return this.jsonDoc;
	}
	
	public String getId() {
		return this.id;
	}
	
	@Override
	public String toString() {
		StringBuilder  sb = new StringBuilder();
		
		sb.append("[Doc");
		sb.append(" id=" + this.id);
		// Only non-negative versions are printed, so the two-argument constructor's -1 leaves it
		// out, e.g. "[Doc id=a json={}]".
		if (this._version > -1) {
			sb.append(" version=" + this._version );
		}
		sb.append(" json=" + this.jsonDoc);
		sb.append("]");
		
		String ret = sb.toString();
		return ret;
	}
}
