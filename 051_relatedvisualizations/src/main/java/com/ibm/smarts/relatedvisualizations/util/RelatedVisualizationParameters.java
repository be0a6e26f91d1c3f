/*
 * Holds the settings for one related-visualization request in public mutable fields with defaults,
 * plus a private map of joinable column ids reached only through its getter and setter. The
 * argument constructors overwrite the request fields and swap a non-positive result count for
 * five, while the no-argument constructor keeps the field defaults and gives an empty chart-type
 * set. The nine-argument constructor runs the eight-argument one first and then replaces the
 * joinable table ids.
 */
package com.ibm.smarts.relatedvisualizations.util;

import com.ibm.smarts.common.modifiers.BaseFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RelatedVisualizationParameters {

	public long timeout = 60000;
	public boolean oneChartPerType = true;
	public int numResults = 3;
	public String incomingContinuationToken = "";
	public boolean skipCharts = false;
	public Set<String> supportedChartTypes = null;
	public List<String> includedCharts;
	public List<String> excludedCharts;
	public boolean generatePairings = true;
	public boolean generateTriplets = true;
	public boolean generateFoursomes = true;
	public boolean allowRuleBreakers = true; 
	/**
	 * The default 0xFFFF sets the low sixteen bits, which include each of the three flag bits 1, 2
	 * and 4 declared below.
	 */
	public int ruleFlags = 0xFFFF;
	public static final int FLAG_HIERARCHY_RULE = 1;
	public static final int FLAG_SIMILARITY_RULE = 2;
	public static final int FLAG_INTERESTING_FIELD_RULE = 4;
	public Set<String> joinableTableIds = new HashSet<String>();
	/**
	 * Starts as an empty HashMap; the setter swaps in the caller's map reference rather than
	 * copying entries into this one.
	 */
	private Map<String, Set<String>> joinableColumnIds = new HashMap<String, Set<String>>();
	public List<BaseFilter> filters = new ArrayList<BaseFilter>();
	
	public RelatedVisualizationParameters() {
		super();
		this.supportedChartTypes = new HashSet<String>();
	}
	
	public RelatedVisualizationParameters(
			long timeOut, 
            boolean onePer, 
            int num, 
            String token, 
            boolean skipVisRec,
            List<String> scTList,
            List<String> includedCharts,
            List<String> excludedCharts) {
		super();
		this.timeout = timeOut;
		this.oneChartPerType = onePer;
		this.numResults = num;
		// A count of zero or below becomes 5, not the field default of 3; for example num = -1
		// leaves numResults at 5.
		if (this.numResults <= 0) {
			this.numResults = 5;
		}
		this.incomingContinuationToken = token;
		this.skipCharts = skipVisRec;
		// Building a HashSet drops duplicate chart types, and a null list gives an empty set, so
		// supportedChartTypes is never null after this constructor.
		if (scTList != null) {
			this.supportedChartTypes = new HashSet<String>(scTList);
		} else {
			this.supportedChartTypes = new HashSet<String>();
		}
		// Both chart lists are kept as the caller's own references and stay null if null is
		// passed.
		this.includedCharts = includedCharts;
		this.excludedCharts = excludedCharts;
	}

	public RelatedVisualizationParameters(
			long timeOut, 
            boolean onePer, 
            int num, 
            String token, 
            boolean skipVisRec,
            List<String> scTList,
            List<String> includedCharts,
            List<String> excludedCharts,
            Set<String> joinableTableIds) {
		this(timeOut, onePer, num, token, skipVisRec, scTList, includedCharts, excludedCharts);
		// Replaces the default empty set with the caller's set, which may be null.
		this.joinableTableIds = joinableTableIds;
	}

	/**
	 * @return the joinableColumnIds
	 */
	public Map<String, Set<String>> getJoinableColumnIds() {
		return joinableColumnIds;
	}

	/**
	 * @param joinableColumnIds the joinableColumnIds to set
	 */
	public void setJoinableColumnIds(Map<String, Set<String>> joinableColumnIds) {
		this.joinableColumnIds = joinableColumnIds;
	}
	
}
