/*
 * Builds, once and on demand, a shared table that maps each standard chart element name to a
 * ChartElementType. Each ChartElementType lists which basic data types (category, date, location,
 * measure) may fill that element and, for some elements, a chart concept id. The first call to
 * getTypes runs the private constructor, which fills the map with one put per element, and later
 * calls return that same map. Each entry is keyed by StdChartElements.name() and passes that same
 * name and the element's slot() into its ChartElementType, so a lookup by name yields a type whose
 * own name matches the key.
 */
package com.ibm.smarts.visualization.recommender.internal.charts;

import com.ibm.smarts.visualization.recommender.api.BasicType;

import java.util.HashMap;
import java.util.Map;

import static com.ibm.smarts.visualization.recommender.api.BasicType.CATEGORY;
import static com.ibm.smarts.visualization.recommender.api.BasicType.DATE;
import static com.ibm.smarts.visualization.recommender.api.BasicType.LOCATION;
import static com.ibm.smarts.visualization.recommender.api.BasicType.MEASURE;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;

/**
 * Singleton holder whose only state is the map, filled once in the constructor and not changed by
 * this class afterwards.
 */
public class ChartElementTypes {

	/**
	 * Stays null until the first getTypes call, and after that points to the one instance.
	 */
	private static ChartElementTypes instance;

	/**
	 * Synchronized so that two threads making the first call together cannot both see null and
	 * build two instances. It returns the live map rather than a copy, so any change a caller
	 * makes to it is seen by every later caller.
	 */
	public synchronized static Map<String, ChartElementType> getTypes() {
		if (instance == null)
			instance = new ChartElementTypes();
		return instance.map;
	}

	/**
	 * The field initializer runs before the constructor body, so the map already exists when the
	 * puts below run. Keys are unique, so putting a name twice would keep only the later entry.
	 */
	public final Map<String, ChartElementType> map = new HashMap<String, ChartElementType>();

	/**
	 * Private, so getTypes is the only way to build the table.
	 */
	private ChartElementTypes() {
		// NONE gets an empty type list, so no basic type fits it, while ANY below lists all four.
		map.put(StdChartElements.NONE.name(), new ChartElementType(StdChartElements.NONE.name(), StdChartElements.NONE.slot(), emptyList()));

		map.put(StdChartElements.ANY.name(), new ChartElementType(StdChartElements.ANY.name(), StdChartElements.ANY.slot(),
				asList(CATEGORY, DATE, LOCATION, MEASURE)));

		// In the four-argument form, the last argument ties the element to a StdChartConcepts id.
		// FROM and TO both take only categories and share the HIERARCHY concept.
		map.put(StdChartElements.FROM.name(), new ChartElementType(StdChartElements.FROM.name(), StdChartElements.FROM.slot(),
				asList(CATEGORY),
				StdChartConcepts.HIERARCHY.getId()));

		map.put(StdChartElements.TO.name(), new ChartElementType(StdChartElements.TO.name(), StdChartElements.TO.slot(),
				asList(CATEGORY),
				StdChartConcepts.HIERARCHY.getId()));

		// These elements carry no concept: CATEGORY takes categories only, while CATEGORIES also
		// admits dates.
		map.put(StdChartElements.CATEGORY.name(), new ChartElementType(StdChartElements.CATEGORY.name(), StdChartElements.CATEGORY.slot(),
				asList(CATEGORY)));

		map.put(StdChartElements.CATEGORIES.name(), new ChartElementType(StdChartElements.CATEGORIES.name(), StdChartElements.CATEGORIES.slot(),
				asList(CATEGORY, DATE)));

		map.put(StdChartElements.DATE.name(), new ChartElementType(StdChartElements.DATE.name(), StdChartElements.DATE.slot(),
				asList(DATE)));

		map.put(StdChartElements.LOCATION.name(), new ChartElementType(StdChartElements.LOCATION.name(), StdChartElements.LOCATION.slot(),
				asList(LOCATION)));

		map.put(StdChartElements.MEASURE.name(), new ChartElementType(StdChartElements.MEASURE.name(), StdChartElements.MEASURE.slot(),
				asList(MEASURE)));


		// START_DATE and END_DATE both accept only dates.
		map.put(StdChartElements.START_DATE.name(), new ChartElementType(StdChartElements.START_DATE.name(), StdChartElements.START_DATE.slot(),
				asList(DATE)));

		map.put(StdChartElements.END_DATE.name(), new ChartElementType(StdChartElements.END_DATE.name(), StdChartElements.END_DATE.slot(),
				asList(DATE)));

		map.put(StdChartElements.VALUE.name(), new ChartElementType(StdChartElements.VALUE.name(), StdChartElements.VALUE.slot(),
				asList(MEASURE)));

		// Color is split by data type: COLOR takes categories or dates, COLOR_CATEGORY and
		// COLOR_DATE each narrow that to one type, and NUMERIC_COLOR takes measures.
		map.put(StdChartElements.COLOR.name(), new ChartElementType(StdChartElements.COLOR.name(), StdChartElements.COLOR.slot(),
				asList(CATEGORY, DATE)));

		map.put(StdChartElements.COLOR_CATEGORY.name(), new ChartElementType(StdChartElements.COLOR_CATEGORY.name(), StdChartElements.COLOR_CATEGORY.slot(),
				asList(CATEGORY)));

		map.put(StdChartElements.COLOR_DATE.name(), new ChartElementType(StdChartElements.COLOR_DATE.name(), StdChartElements.COLOR_DATE.slot(),
				asList(DATE)));

		map.put(StdChartElements.NUMERIC_COLOR.name(), new ChartElementType(StdChartElements.NUMERIC_COLOR.name(), StdChartElements.NUMERIC_COLOR.slot(),
				asList(MEASURE)));

		// X, Y, Y1 and Y2 each accept measures only.
		map.put(StdChartElements.X.name(), new ChartElementType(StdChartElements.X.name(), StdChartElements.X.slot(),
				asList(MEASURE)));

		map.put(StdChartElements.Y.name(), new ChartElementType(StdChartElements.Y.name(), StdChartElements.Y.slot(),
				asList(MEASURE)));

		map.put(StdChartElements.Y1.name(), new ChartElementType(StdChartElements.Y1.name(), StdChartElements.Y1.slot(),
				asList(MEASURE)));

		map.put(StdChartElements.Y2.name(), new ChartElementType(StdChartElements.Y2.name(), StdChartElements.Y2.slot(),
				asList(MEASURE)));

		map.put(StdChartElements.SIZE.name(), new ChartElementType(StdChartElements.SIZE.name(), StdChartElements.SIZE.slot(),
				asList(MEASURE)));

		map.put(StdChartElements.LINK_WIDTH.name(), new ChartElementType(StdChartElements.LINK_WIDTH.name(), StdChartElements.LINK_WIDTH.slot(),
				asList(MEASURE)));

		// PLANNED and ACTUAL are measure elements, each tagged with the concept of the same name.
		map.put(StdChartElements.PLANNED.name(), new ChartElementType(StdChartElements.PLANNED.name(), StdChartElements.PLANNED.slot(),
				asList(MEASURE),
				StdChartConcepts.PLANNED.getId()));

		map.put(StdChartElements.ACTUAL.name(), new ChartElementType(StdChartElements.ACTUAL.name(), StdChartElements.ACTUAL.slot(),
				asList(MEASURE),
				StdChartConcepts.ACTUAL.getId()));

		map.put(StdChartElements.COLUMN.name(), new ChartElementType(StdChartElements.COLUMN.name(), StdChartElements.COLUMN.slot(),
				asList(CATEGORY, DATE)));

		map.put(StdChartElements.ROW.name(), new ChartElementType(StdChartElements.ROW.name(), StdChartElements.ROW.slot(),
				asList(CATEGORY, DATE)));

		// HIERARCHY, COLUMN_HIERARCHY and ROW_HIERARCHY accept categories or dates and carry the
		// same HIERARCHY concept as FROM and TO.
		map.put(StdChartElements.HIERARCHY.name(), new ChartElementType(StdChartElements.HIERARCHY.name(), StdChartElements.HIERARCHY.slot(),
				asList(CATEGORY, DATE),
				StdChartConcepts.HIERARCHY.getId()));

		map.put(StdChartElements.COLUMN_HIERARCHY.name(), new ChartElementType(StdChartElements.COLUMN_HIERARCHY.name(), StdChartElements.COLUMN_HIERARCHY.slot(),
				asList(CATEGORY, DATE),
				StdChartConcepts.HIERARCHY.getId()));

		map.put(StdChartElements.ROW_HIERARCHY.name(), new ChartElementType(StdChartElements.ROW_HIERARCHY.name(), StdChartElements.ROW_HIERARCHY.slot(),
				asList(CATEGORY, DATE),
				StdChartConcepts.HIERARCHY.getId()));

		// CYCLICAL and BIVALUED accept categories or dates, each tagged with the concept of its
		// own name.
		map.put(StdChartElements.CYCLICAL.name(), new ChartElementType(StdChartElements.CYCLICAL.name(), StdChartElements.CYCLICAL.slot(),
				asList(CATEGORY, DATE),
				StdChartConcepts.CYCLICAL.getId()));

		map.put(StdChartElements.BIVALUED.name(), new ChartElementType(StdChartElements.BIVALUED.name(), StdChartElements.BIVALUED.slot(),
				asList(CATEGORY, DATE),
				StdChartConcepts.BIVALUED.getId()));


		// CUMULATIVE takes measures and carries the CUMULATIVE concept.
		map.put(StdChartElements.CUMULATIVE.name(), new ChartElementType(StdChartElements.CUMULATIVE.name(), StdChartElements.CUMULATIVE.slot(),
				asList(MEASURE),
				StdChartConcepts.CUMULATIVE.getId()));




		// LONGITUDE and LATITUDE accept categories or dates, not the LOCATION type. Their concept
		// ids are reused by COORDINATE_LONGITUDE and COORDINATE_LATITUDE further down.
		map.put(StdChartElements.LONGITUDE.name(), new ChartElementType(StdChartElements.LONGITUDE.name(), StdChartElements.LONGITUDE.slot(),
				asList(CATEGORY, DATE),
				StdChartConcepts.LONGITUDE.getId()));

		map.put(StdChartElements.LATITUDE.name(), new ChartElementType(StdChartElements.LATITUDE.name(), StdChartElements.LATITUDE.slot(),
				asList(CATEGORY, DATE),
				StdChartConcepts.LATITUDE.getId()));

		// REGION_LOCATION and POINT_LOCATION, together with LOCATION and ANY, are the only entries
		// that accept the LOCATION type.
		map.put(StdChartElements.REGION_LOCATION.name(), new ChartElementType(StdChartElements.REGION_LOCATION.name(), StdChartElements.REGION_LOCATION.slot(),
				asList(LOCATION)));

		map.put(StdChartElements.REGION_COLOR.name(), new ChartElementType(StdChartElements.REGION_COLOR.name(), StdChartElements.REGION_COLOR.slot(),
				asList(CATEGORY, DATE)));

		map.put(StdChartElements.POINT_LOCATION.name(), new ChartElementType(StdChartElements.POINT_LOCATION.name(), StdChartElements.POINT_LOCATION.slot(),
				asList(LOCATION)));

		map.put(StdChartElements.POINT_COLOR.name(), new ChartElementType(StdChartElements.POINT_COLOR.name(), StdChartElements.POINT_COLOR.slot(),
				asList(CATEGORY, DATE)));

		map.put(StdChartElements.POINT_SIZE.name(), new ChartElementType(StdChartElements.POINT_SIZE.name(), StdChartElements.POINT_SIZE.slot(),
				asList(MEASURE)));

		// Has the same type list and concept id as LONGITUDE, and COORDINATE_LATITUDE likewise
		// mirrors LATITUDE.
		map.put(StdChartElements.COORDINATE_LONGITUDE.name(), new ChartElementType(StdChartElements.COORDINATE_LONGITUDE.name(), StdChartElements.COORDINATE_LONGITUDE.slot(),
				asList(CATEGORY, DATE),
				StdChartConcepts.LONGITUDE.getId()));

		map.put(StdChartElements.COORDINATE_LATITUDE.name(), new ChartElementType(StdChartElements.COORDINATE_LATITUDE.name(), StdChartElements.COORDINATE_LATITUDE.slot(),
				asList(CATEGORY, DATE),
				StdChartConcepts.LATITUDE.getId()));


		map.put(StdChartElements.COORDINATE_COLOR.name(), new ChartElementType(StdChartElements.COORDINATE_COLOR.name(), StdChartElements.COORDINATE_COLOR.slot(),
				asList(CATEGORY, DATE)));

		map.put(StdChartElements.COORDINATE_SIZE.name(), new ChartElementType(StdChartElements.COORDINATE_SIZE.name(), StdChartElements.COORDINATE_SIZE.slot(),
				asList(MEASURE)));

		map.put(StdChartElements.COORDINATE_LABEL.name(), new ChartElementType(StdChartElements.COORDINATE_LABEL.name(), StdChartElements.COORDINATE_LABEL.slot(),
				asList(CATEGORY, DATE)));

		map.put(StdChartElements.POINTS.name(), new ChartElementType(StdChartElements.POINTS.name(), StdChartElements.POINTS.slot(),
				asList(CATEGORY, DATE)));

		// TARGET_NUMERIC takes measures, while TARGET_CATEGORY takes categories or dates.
		map.put(StdChartElements.TARGET_NUMERIC.name(), new ChartElementType(StdChartElements.TARGET_NUMERIC.name(), StdChartElements.TARGET_NUMERIC.slot(),
				asList(MEASURE)));

		map.put(StdChartElements.TARGET_CATEGORY.name(), new ChartElementType(StdChartElements.TARGET_CATEGORY.name(), StdChartElements.TARGET_CATEGORY.slot(),
				asList(CATEGORY, DATE)));

		map.put(StdChartElements.BARS.name(), new ChartElementType(StdChartElements.BARS.name(), StdChartElements.BARS.slot(),
				asList(CATEGORY, DATE)));

		map.put(StdChartElements.WIDTH.name(), new ChartElementType(StdChartElements.WIDTH.name(), StdChartElements.WIDTH.slot(),
				asList(MEASURE)));

		map.put(StdChartElements.LENGTH.name(), new ChartElementType(StdChartElements.LENGTH.name(), StdChartElements.LENGTH.slot(),
				asList(MEASURE)));

		// MINIMUM, MAXIMUM and MIDDLE accept measures only.
		map.put(StdChartElements.MINIMUM.name(), new ChartElementType(StdChartElements.MINIMUM.name(), StdChartElements.MINIMUM.slot(),
				asList(MEASURE)));

		map.put(StdChartElements.MAXIMUM.name(), new ChartElementType(StdChartElements.MAXIMUM.name(), StdChartElements.MAXIMUM.slot(),
				asList(MEASURE)));

		map.put(StdChartElements.MIDDLE.name(), new ChartElementType(StdChartElements.MIDDLE.name(), StdChartElements.MIDDLE.slot(),
				asList(MEASURE)));

		// ORDINAL accepts categories or dates and carries the ORDINAL concept.
		map.put(StdChartElements.ORDINAL.name(), new ChartElementType(StdChartElements.ORDINAL.name(), StdChartElements.ORDINAL.slot(),
				asList(CATEGORY, DATE),
				StdChartConcepts.ORDINAL.getId()));

		// TARGET_LINE reuses the PLANNED concept id rather than one of its own, so it and PLANNED
		// share a concept, and both accept measures only.
		map.put(StdChartElements.TARGET_LINE.name(), new ChartElementType(StdChartElements.TARGET_LINE.name(), StdChartElements.TARGET_LINE.slot(),
				asList(MEASURE),
				StdChartConcepts.PLANNED.getId()));
	}
}
