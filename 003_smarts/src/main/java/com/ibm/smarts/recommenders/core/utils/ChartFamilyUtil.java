/*
 * Maps a chart type name to the family whose fixed name set contains it, falling back to
 * NON_FAMILY, which has no members.
 */
package com.ibm.smarts.recommenders.core.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ChartFamilyUtil {

	public enum ChartFamily {

		COLUMN_BAR_FAMILY("Column", "Bar"), FANCY_COLUMN_BAR_FAMILY("StackedColumn", "StackedBar", "ClusteredColumn",
				"ClusteredBar"), BUBBLE_FAMILY("Bubble", "PackedBubble", "Scatter", "Point"), AREA_FAMILY("Area", "StackedArea", "Line",
						"ClusteredLine"), NON_FAMILY();

		private final Set<String> members = new HashSet<String>();

		public Set<String> getFamilyMembers() {
			return members;
		}

		private ChartFamily(String... strings) {
			members.addAll(Arrays.asList(strings));
		}
	}

	/**
	 * Families are tried in declaration order with an exact, case-sensitive match; no name sits in
	 * two families, so e.g. "Scatter" gives BUBBLE_FAMILY, while "scatter" gives NON_FAMILY.
	 */
	public static ChartFamily getChartFamily(String chartType) {
		for (ChartFamily family : ChartFamily.values()) {
			if (family.getFamilyMembers().contains(chartType)) {
				return family;
			}
		}
		return ChartFamily.NON_FAMILY;
	}
}
