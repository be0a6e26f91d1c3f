/*
 * Pairs a typed record with the float score it received from a query, both fixed at construction
 * and returned unchanged.
 */
package com.ibm.smarts.store.core.query;

import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.IRecordResult;

public class RecordResult<T> implements IRecordResult<T> {
	private final IRecord<T> rec;
	private final float score;
	
	public RecordResult( IRecord<T> rec, float score ) {
		this.rec = rec;
		this.score = score;
	}
	
	public IRecord<T> getRecord() {
		return this.rec;
	}
	
	public float getScore() {
		return this.score;
	}
}
