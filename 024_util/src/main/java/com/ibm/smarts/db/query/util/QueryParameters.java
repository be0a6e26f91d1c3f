/*
 * Holds the module, requested column ids, filters, row limit and sampling flag that
 * DataQueryLib.execute reads to build its spec. The shorter constructors chain to the full one and
 * fill defaults: a 3000-row limit, an empty filter list and sampling off. The given lists are
 * stored as passed, not copied, so later changes by the caller show through the getters.
 */
package com.ibm.smarts.db.query.util;

import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.schema.SmartsModule;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.List;

/**
 * Query parameters for top/bottom content recs
 */
public class QueryParameters {
	
	/**
	 * Becomes the spec's limit value whenever a constructor without a limit argument is used.
	 */
	private static final int DEFAULT_ROW_LIMIT = 3000;
	private final SmartsModule smartsModule;
	private final List<String> columnIds;
	private final boolean isSampling;
	private final List<BaseFilter> baseFilters; 
	private int rowNumLimit;

	public QueryParameters(SmartsModule smartsModule, List<String> columnIds,
			List<BaseFilter> baseFilters,
			int rowNumberLimit,
			boolean isSampling) {
		this.smartsModule = smartsModule;
		this.columnIds = columnIds;
		this.baseFilters = baseFilters;
		this.rowNumLimit = rowNumberLimit;
		this.isSampling = isSampling;
	}

	public QueryParameters(SmartsModule sm, List<String> columnIds, List<BaseFilter> baseFilters, int rowNumberLimit) {
		this(sm,  columnIds, baseFilters, rowNumberLimit, false);
	}

	public QueryParameters(SmartsModule sm, List<String> columnIds, List<BaseFilter> baseFilters) {
		this(sm, columnIds, baseFilters, DEFAULT_ROW_LIMIT, false);
	}
	
	public QueryParameters(SmartsModule sm, List<String> columnIds) {
		// Supplies an empty filter list instead of null, so filter scans in DataQueryLib simply
		// find nothing.
		this(sm, columnIds, Collections.emptyList(), DEFAULT_ROW_LIMIT, false);
	}


	public SmartsModule getSmartsModule() {
		return smartsModule;
	}

	public List<String> getColumnIds() {
		return columnIds;
	}

	public boolean isSampling() {
		return isSampling;
	}

	public int getRowNumLimit() {
		return rowNumLimit;
	}

	public List<BaseFilter> getBaseFilter() {
		return baseFilters;
	}
}
