package com.ibm.smarts.schema.util;

import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;

import java.util.Objects;

/**
 * Identifies a column of a SmartsModule by its dataset id and its column id, which is unique only
 * within that dataset. It is used as a key of maps and sets, for example of the bivariate statistics
 * indexed by QuickAccessSmartsModule.
 */
public class ColumnIdentifier {

	public final String datasetId;
	public final String columnId;
	public final String columnIdForExpression;

	// Not part of the identity: an identifier built from ids alone equals the one built from the
	// column itself.
	private ColumnInfo columnInfo;

	public ColumnIdentifier(DatasetInfo datasetInfo, ColumnInfo columnInfo) {
		// A null datasetInfo or columnInfo throws NullPointerException here.
		this(datasetInfo.getId(), columnInfo.getId(), columnInfo.getIdForExpression());
		this.columnInfo = columnInfo;
	}

	public ColumnIdentifier(String datasetId, String columnId, String columnIdForExpression) {
		this.datasetId = datasetId;
		this.columnId = columnId;
		this.columnIdForExpression = columnIdForExpression;
	}

	public ColumnInfo getColumnInfo() {
		return columnInfo;
	}

	/**
	 * The column info is not hashed, so replacing it does not move the key inside a map or set.
	 */
	public void setColumnInfo(ColumnInfo columnInfo) {
		this.columnInfo = columnInfo;
	}

	/**
	 * Equal when dataset id and column id are equal (either may be null). The idForExpression and
	 * the ColumnInfo are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ColumnIdentifier)) {
			return false;
		}
		ColumnIdentifier other = (ColumnIdentifier) obj;
		// Only final fields are compared, so the key's hash cannot change while it sits in a map.
		return Objects.equals(datasetId, other.datasetId) && Objects.equals(columnId, other.columnId);
	}

	@Override
	public int hashCode() {
		// This must hash the same two fields that equals compares, or rebuilt keys miss in HashMap
		// lookups.
		return Objects.hash(datasetId, columnId);
	}
}
