/*
 * Computes category statistics for nominal columns: it counts non-blank sample strings, orders
 * categories by descending frequency, and stores valid, unique and density stats on the column. It
 * keeps up to 1000 categories with their counts as the sample distinct lists. It also builds an
 * index of up to 50 of the most frequent categories, which getCategoryIndex and getCategoryCount
 * expose. These getters reflect only the last calculateStats call.
 */
package com.ibm.smarts.dds.core.stats.strategy;

import com.ibm.smarts.dds.core.numerics.Column;
import com.ibm.smarts.dds.core.numerics.StatsKey;
import com.ibm.smarts.model.value.IntegerValue;
import com.ibm.smarts.model.value.LongValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Nominal statistics computation
 * 
 */
public class NominalStatsStrategy extends CommonStatsStrategy {

	private static final Logger logger = LoggerFactory.getLogger(NominalStatsStrategy.class);

	private static final int MAX_COLUMN_CATEGORIES = 50;
	private static final int MAX_DISTINCT_SAMPLES = 1000;

	private Map<String, Integer> indexMap;

	private int indexCount;

	@Override
	public void calculateStats(Column column) {
		super.calculateStats(column);

		if (column.getSamples().isEmpty()) {
			logger.info("There are no samples for column: {} , statistics will not be calculated", column.getId());
			return;
		}

		// add counts
		Map<String, Long> counts = column.getSamples().stream()
				.filter(s -> Objects.nonNull(s) && StringUtils.isNotBlank(s.stringValue()))
				.collect(Collectors.groupingBy(s -> s.stringValue(), Collectors.counting()));

		// sort
		List<Map.Entry<String, Long>> entries = counts.entrySet().stream()
				.sorted(Map.Entry.<String, Long>comparingByValue().reversed()).collect(Collectors.toList());

		// collect categories
		List<String> allCategories = new ArrayList<>();
		List<Integer> allFrequencies = new ArrayList<>();

		int nValid = 0;
		// nValid sums the count of every category, including those beyond the 1000 kept.
		for (int i = 0; i < entries.size(); i++) {
			Map.Entry<String, Long> entry = entries.get(i);
			int n = entry.getValue().intValue();
			if (i < MAX_DISTINCT_SAMPLES) {
				allCategories.add(entry.getKey());
				allFrequencies.add(n);
			}
			nValid += n;
		}

		// count case insensitive distinct values
		int countCaseInsensitive = 0;
		// Unique ignores case: samples "A", "a" and "B" give three keys but a unique count of 2.
		Set<String> categoriesLowercased = new HashSet<>();
		for (String category : counts.keySet()) {
			if (categoriesLowercased.add(category.toLowerCase())) {
				countCaseInsensitive++;
			}
		}

		// set stats
		column.setUnivariateStat(StatsKey.unique, new LongValue(countCaseInsensitive));
		column.setUnivariateStat(StatsKey.valid, new IntegerValue(nValid));
		column.setUnivariateStat(StatsKey.validNumeric, new IntegerValue(0));
		setSampleDistinctValues(allCategories);
		setSampleDistinctValuesCount(allFrequencies);
		column.setUseful(isUseful(column));

		// Make index map
		int maxCategories = Math.min(entries.size(), MAX_COLUMN_CATEGORIES);
		makeIndexMap(allCategories.subList(0, maxCategories), allFrequencies.subList(0, maxCategories));

		// density estimation
		setDensityEstimation(column);
	}

	/**
	 * Reads the column's own distinct counts, not this strategy's fields, and is true only when
	 * the first count is at least 3.
	 */
	private static boolean isUseful(Column col) {
		List<Integer> counts = col.getSampleDistinctValuesCount();
		return !counts.isEmpty() && counts.get(0).intValue() >= 3;
	}

	/**
	 * Relies on calculateStats having stored the distinct list first.
	 */
	@Override
	public int getGroupCount() {
		return Math.min(MAX_COLUMN_CATEGORIES, getSampleDistinctValues().size());
	}

	private void makeIndexMap(List<String> mostFrequent, List<Integer> frequencies) {
		// A column whose most frequent category occurs fewer than 3 times gets no index map.
		if (frequencies.isEmpty() || frequencies.get(0).intValue() < 3) {
			indexMap = null;
			indexCount = 0;
			return;
		}
		// Each index follows frequency rank: counts [5, 4, 2] map the three categories to 0, 1 and
		// 2.
		indexMap = new HashMap<>(mostFrequent.size());
		for (int i = 0; i < mostFrequent.size(); i++) {
			indexMap.put(mostFrequent.get(i), i);
		}
		indexCount = indexMap.size();
	}

	/**
	 * Zero when no index map was built.
	 */
	@Override
	public int getCategoryCount() {
		return indexCount;
	}

	@Override
	public Map<String, Integer> getCategoryIndex() {
		return indexMap;
	}

	@Override
	public boolean isNumeric() {
		return false;
	}

}
