/*
 * Holds a query result as rows of Values, together with a map from column position to that
 * column's ColumnInfo. DataQueryLib.execute fills the map before the query runs and sets the rows
 * afterwards, so a failed query leaves a filled map with no rows.
 */
package com.ibm.smarts.db.query.util;

import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.Statistic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RectangleOfData {

	private Map<Integer, ColumnInfo> columnInfoMap;
	private List<List<Value>> values;

	public RectangleOfData() {
		columnInfoMap = new HashMap<Integer, ColumnInfo>();
		values = new ArrayList<List<Value>>();
	}

	public List<List<Value>> getValues() {
		return values;
	}

	public void setValues(List<List<Value>> values) {
		this.values = values;
	}
	
	public List<Statistic> getSatistics(int id) {
		
		// id is a column position as used for map keys, measures first; a position with no
		// recorded column returns null instead of an empty list.
		ColumnInfo col = columnInfoMap.get(id);
		if (col != null) {
			return col.getStatistics();
		}
		return null;
	}

	public Map<Integer, ColumnInfo> getColumnInfoMap() {
		return columnInfoMap;
	}
}
