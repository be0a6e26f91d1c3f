/*
 * Standard chart element kinds, each mapped to the slot name that a binding fills. Slots are
 * shared: CATEGORIES, CATEGORY, DATE and ORDINAL all use "CATEGORY"; COLOR, COLOR_DATE,
 * COLOR_CATEGORY and NUMERIC_COLOR use "COLOR"; MEASURE uses "VALUE"; TARGET_NUMERIC and
 * TARGET_CATEGORY use "TARGET". Because of this, a slot string cannot be mapped back to one
 * constant.
 */
package com.ibm.smarts.visualization.recommender.internal.charts;

public enum StdChartElements { 
	NONE("NONE"),
	ANY("ANY"),
	FROM("FROM"),
	TO("TO"),
	CATEGORIES("CATEGORY"),
	CATEGORY("CATEGORY"),
	DATE("CATEGORY"),
	START_DATE("START_DATE"),
	END_DATE("END_DATE"),
	LOCATION("LOCATION"),
	VALUE("VALUE"),
	COLOR("COLOR"),
	COLOR_DATE("COLOR"),
	COLOR_CATEGORY("COLOR"),
	NUMERIC_COLOR("COLOR"),
	X("X"),
	Y("Y"),
	Y1("Y1"),
	Y2("Y2"),
	SIZE("SIZE"),
	LINK_WIDTH("LINK_WIDTH"),
	PLANNED("PLANNED"),
	ACTUAL("ACTUAL"),
	COLUMN("COLUMN"),
	ROW("ROW"),
	HIERARCHY("HIERARCHY"),
	COLUMN_HIERARCHY("COLUMN_HIERARCHY"),
	ROW_HIERARCHY("ROW_HIERARCHY"),
	CYCLICAL("CYCLICAL"),
	BIVALUED("BIVALUED"),
	CUMULATIVE("CUMULATIVE"),
	MEASURE("VALUE"),
	LONGITUDE("LONGITUDE"),
	LATITUDE("LATITUDE"),
	POINTS("POINTS"),
	TARGET_NUMERIC("TARGET"),
	TARGET_CATEGORY("TARGET"),
	MATRIX_COLUMN("MATRIX_COLUMN"),
	MATRIX_ROW("MATRIX_ROW"),
	BARS("BARS"),
	LENGTH("LENGTH"),
	WIDTH("WIDTH"),
	MAXIMUM("MAXIMUM"),
	MIDDLE("MIDDLE"),
	MINIMUM("MINIMUM"),
	ORDINAL("CATEGORY"), 
	TARGET_LINE("TARGET_LINE"),
	REGION_LOCATION("REGION_LOCATION"),
	REGION_COLOR("REGION_COLOR"),
	POINT_LOCATION("POINT_LOCATION"),
	POINT_COLOR("POINT_COLOR"),
	POINT_SIZE("POINT_SIZE"),
	COORDINATE_LONGITUDE("COORDINATE_LONGITUDE"),
	COORDINATE_LATITUDE("COORDINATE_LATITUDE"),
	COORDINATE_COLOR("COORDINATE_COLOR"),
	COORDINATE_SIZE("COORDINATE_SIZE"),
	COORDINATE_LABEL("COORDINATE_LABEL")
	;
	
	/**
	 * Set only in the constructor and never changed afterwards.
	 */
	private String slot;

	StdChartElements(String slot) {
		this.slot = slot;
	}

	/**
	 * Returns the shared slot name, not the constant name; for example, DATE.slot() returns
	 * "CATEGORY".
	 */
	public String slot() {
		return this.slot;
	}

};
