/*
 * Holds two maps keyed by topic string, one to dataset info and one to column info, both created
 * empty. The getters return the maps themselves, so callers fill them directly.
 */
package com.ibm.smarts.content.recommender.internal;

import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;

import java.util.HashMap;
import java.util.Map;

public class ResolvedTopic {
	private Map<String, DatasetInfo> topicsToDataset;
	private Map<String, ColumnInfo> topicsToColumns;
	
	public ResolvedTopic() {
		topicsToDataset = new HashMap<String, DatasetInfo>();
		topicsToColumns = new HashMap<String, ColumnInfo>();
	}
	
	public Map<String, DatasetInfo> getTopicsToDatasets() {
		return topicsToDataset;
	}

	public Map<String, ColumnInfo> getTopicsToColumns() {
		return topicsToColumns;
	}

}
