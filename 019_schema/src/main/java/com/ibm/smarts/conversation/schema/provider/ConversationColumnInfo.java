/*
 * Pairs a schema column description with the identifier of the dataset it belongs to, in a mutable
 * holder whose two fields setters can replace.
 */
package com.ibm.smarts.conversation.schema.provider;

import com.ibm.smarts.schema.ColumnInfo;

public class ConversationColumnInfo {
	private ColumnInfo columnInfo;
	private String datasetId;
	
	public ConversationColumnInfo(ColumnInfo col, String datasetId){
		this.columnInfo = col;
		this.datasetId = datasetId;
	}
	
	public ColumnInfo getColumnInfo() {
		return columnInfo;
	}
	public String getDatasetId() {
		return datasetId;
	}
	public void setColumnInfo(ColumnInfo columnInfo) {
		this.columnInfo = columnInfo;
	}
	public void setDatasetId(String datasetId) {
		this.datasetId = datasetId;
	}
}
