/*
 * Holds fixed string constants, grouped into static nested classes by topic: key names for module
 * info, dashboard content, visualization modifiers and filters, the values of several filter
 * types, and Markdown emphasis markers.
 */
package com.ibm.smarts.conversation.schema.utils;

public class ConversationStrings {
	public static class ModuleInfo {
        public static final String MODULE_ID = "module";
		public static final String MODULE_TYPE = "type";
	}

	public static class GenerateDashboard {
		public static final String CONTENT = "content";
	}
	
	public static class VisModifier {
		/**
		 * COL_ID and VisFilter.COLUMN_ID both equal "id", so modifiers and filters name their
		 * column under the same key.
		 */
		public static final String COL_ID = "id";
		public static final String BY = "by";
		public static final String VALUE = "value";
		public static final String AGGREGATE = "aggregate";
		public static final String ORDER = "order";
		public static final String LIMIT = "limit";
		public static final String BY_AGGREGATE = "by_aggregate";
	}
	
	public static class VisFilter {
		public static final String CONDITION = "condition";
		public static final String COLUMN_ID = "id";
		public static final String VALUES = "values";
	}
	
	public static class TopBottomFilterType {
		public static final String TOPCOUNT = "topcount";
		public static final String BOTTOMCOUNT = "bottomcount";
		public static final String TOPPERCENT = "toppercent";
		public static final String BOTTOMPERCENT = "bottompercent";
	}
	
	public static class TopBottomModifier {
		public static final String TYPE = "type";
	}
	
	public static class Markdown {
		/**
		 * In Markdown, three asterisks combine the bold pair and the italic single, so text
		 * wrapped in BOLD_ITALIC renders bold and italic.
		 */
		public static final String BOLD_ITALIC = "***";
		public static final String BOLD = "**";
		public static final String ITALIC = "*";
	}
	
	public static class InclusionExclusionFilterType {
		/**
		 * These values, like every filter type value here except AGGREGATION, are all lowercase
		 * with no separators.
		 */
		public static final String ORCONTAINS = "orcontains";
		public static final String NOTCONTAINS = "notcontains";
	}
	
	public static class NumericFilterType {
		public static final String GREATER_THAN = "greaterthan";
		public static final String LESS_THAN = "lessthan";
		public static final String AGGREGATION = "aggregationType";
	}
	
	public static final String VIS_MODIFIERS = "vis_modifiers";
	public static final String VIS_FILTERS = "vis_filters";	
	

}
