/*
 * Pairs a JSON document with the float score it received from a query; both values are fixed at
 * construction.
 */
package com.ibm.smarts.store.core.query;

import com.ibm.smarts.store.api.query.IDoc;
import com.ibm.smarts.store.api.query.IDocResult;

public class Result implements IDocResult {
	private final IDoc doc;
	private final float score;
	
	public Result( IDoc doc, float score ) {
		this.doc = doc;
		this.score = score;
	}
	
	public IDoc getDoc() {
		return this.doc;
	}
	
	public float getScore() {
		return this.score;
	}
}
