/*
 * Shared base for column statistics strategies: it stores the sample count and null count on the
 * column, min and max for types that are neither numeric nor temporal, and a density ratio that
 * subclasses request. It also holds the distinct-value lists that subclasses fill and
 * StatsStrategy callers read back.
 */
package com.ibm.smarts.dds.core.stats.strategy;

import com.ibm.smarts.dds.core.numerics.Column;
import com.ibm.smarts.dds.core.numerics.StatsKey;
import com.ibm.smarts.model.datatype.DataType;
import com.ibm.smarts.model.value.FloatValue;
import com.ibm.smarts.model.value.LongValue;
import com.ibm.smarts.model.value.Value;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommonStatsStrategy implements StatsStrategy {
	private static final Logger logger = LoggerFactory.getLogger(CommonStatsStrategy.class);

	private List<String> sampleDistinctValues;
	private List<Integer> sampleDistinctValuesCount;

	
	@Override
	public void calculateStats(Column column) {

		if (column.getSamples().isEmpty()) {
			logger.info("There are no samples for column: {}, statistics will not be calculated", column.getId());
			return;
		}

		// count stats
		setCountStats(column);

		// neither numeric nor temporal
		DataType dataType = column.getDataType();
		// Min and max come from the natural ordering of the non-null samples; numeric and temporal
		// types are left to subclasses.
		if (!dataType.isNumeric() && !dataType.isTemporal()) {
			List<Value> dataList = column.getSamples().stream().filter(Objects::nonNull).sorted()
					.collect(Collectors.toList());
			if (dataList.isEmpty()) {
				return;
			}

			// min, max
			column.setUnivariateStat(StatsKey.min, dataList.get(0));
			column.setUnivariateStat(StatsKey.max, dataList.get(dataList.size() - 1));
		}
	}

	private void setCountStats(Column column) {
		long totalCount = column.getSamples().size();
		long nullCount = (int) column.getSamples().stream().filter(Objects::isNull).count();

		column.setUnivariateStat(StatsKey.N, new LongValue(totalCount));
		column.setUnivariateStat(StatsKey.nullCount, new LongValue(nullCount));

	}

	/**
	 * Needs valid and N already stored on the column, so subclasses call it last. Example: valid 8
	 * of N 10 gives 0.8.
	 */
	protected void setDensityEstimation(Column column) {

		int valid = column.getStat(StatsKey.valid).intValue();
		int totalCount = column.getStat(StatsKey.N).intValue();
		if (totalCount == 0) {
			logger.error("The total count was 0! Can't extimate density for column: {}", column.getId());
			return;
		}
		float densityEstimation = (float) valid / totalCount;
		column.setUnivariateStat(StatsKey.DENSITY, new FloatValue(densityEstimation));

	}

	/**
	 * Null until a subclass stores a list.
	 */
	@Override
	public List<String> getSampleDistinctValues() {
		return sampleDistinctValues;
	}

	public void setSampleDistinctValues(List<String> sampleDistinctValues) {
		this.sampleDistinctValues = sampleDistinctValues;
	}

	@Override
	public List<Integer> getSampleDistinctValuesCount() {
		return sampleDistinctValuesCount;
	}

	public void setSampleDistinctValuesCount(List<Integer> sampleDistinctValuesCount) {
		this.sampleDistinctValuesCount = sampleDistinctValuesCount;
	}

}
