/*
 * Computes numeric column statistics from the non-null samples, converted to doubles and sorted:
 * counts, min and max, mean, spread and shape, quartiles, granularity and a suggested number of
 * decimal places. Everything after the counts and min/max needs at least two values. Density is
 * stored last because it reads the valid and N stats written earlier. TemporalStatsStrategy reuses
 * this pass to get its min and max.
 */
package com.ibm.smarts.dds.core.stats.strategy;

import com.ibm.smarts.dds.core.numerics.Column;
import com.ibm.smarts.dds.core.numerics.StatsKey;
import com.ibm.smarts.model.value.DoubleValue;
import com.ibm.smarts.model.value.IntegerValue;
import com.ibm.smarts.model.value.LongValue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Numeric statistics computation.
 * 
 */
public class NumericStatsStrategy extends CommonStatsStrategy {

	private static final Logger logger = LoggerFactory.getLogger(NumericStatsStrategy.class);

	@Override
	public void calculateStats(Column column) {

		if (column.getSamples().isEmpty()) {
			logger.info("There are no samples for column: {} statistics will not be calculated", column.getId());
			return;
		}

		super.calculateStats(column);

		Set<Double> distinct = new HashSet<>();
		List<Double> dataList = column.getSamples().stream().filter(Objects::nonNull).map(column::toDouble).sorted()
				.collect(Collectors.toList());

		// With no non-null samples, count stays 0 and min and max are stored as 0.
		double minSample = 0, maxSample = 0, avg;
		int distinctCount = 0, count = 0;
		avg = 0;
		if (!dataList.isEmpty()) {
			minSample = dataList.get(0);
			count = dataList.size();
			maxSample = dataList.get(count - 1);
		}

		// count and sum
		for (Double sample : dataList) {
			distinct.add(sample);
			avg += sample;
		}

		avg = avg / count;
		distinctCount = distinct.size();

		// counts
		column.setUnivariateStat(StatsKey.validNumeric, new IntegerValue(count));
		column.setUnivariateStat(StatsKey.valid, new IntegerValue(count));
		column.setUnivariateStat(StatsKey.unique, new LongValue(distinctCount));

		// max, min
		if (column.getDataType().isInteger()) {
			column.setUnivariateStat(StatsKey.min, new LongValue((long) minSample));
			column.setUnivariateStat(StatsKey.max, new LongValue((long) maxSample));
		} else {
			column.setUnivariateStat(StatsKey.min, new DoubleValue(minSample));
			column.setUnivariateStat(StatsKey.max, new DoubleValue(maxSample));
		}

		// distinct values count
		column.setUnivariateStat(StatsKey.unique, new LongValue(distinctCount));

		if (count <= 1) {
			logger.info("There is not enough valid numberic data for column: {} statistics will not be calculated",
					column.getId());
			return;
		}

		// stdev, skew, kurtosis
		double mean = avg;
		// One parallel pass sums the squared, cubed and fourth-power deviations, and each sum is
		// divided by count - 1. Example: [1, 2, 3] gives variance 1, skew 0 and kurtosis 1 - 3 =
		// -2.
		List<Double> mm = dataList.stream().parallel().mapToDouble(x -> x - mean)
				.mapToObj(x -> Arrays.asList(x * x, x * x * x, x * x * x * x))
				.reduce((a, b) -> Arrays.asList(a.get(0) + b.get(0), a.get(1) + b.get(1), a.get(2) + b.get(2)))
				.orElse(Arrays.asList(4d));

		double variance = mm.get(0) / (count - 1);
		double m3 = mm.get(1) / (count - 1);
		double m4 = mm.get(2) / (count - 1);
		double stddev = Math.sqrt(variance);

		// setUseful
		column.setUseful(Double.isFinite(stddev));

		column.setUnivariateStat(StatsKey.mean, new DoubleValue(mean));
		column.setUnivariateStat(StatsKey.stddev, new DoubleValue(stddev));
		column.setUnivariateStat(StatsKey.variance, new DoubleValue(variance));

		// Skew Kurtosis
		if (variance != 0) {

			column.setUnivariateStat(StatsKey.skew, new DoubleValue(m3 / variance / Math.sqrt(variance)));
			column.setUnivariateStat(StatsKey.kurtosis, new DoubleValue(m4 / variance / variance - 3));
		} else {
			logger.info(
					"The standard deviation for column: {} was zero! Skew and kurtosis cannot be calculated and will be set to '0'",
					column.getId());
			column.setUnivariateStat(StatsKey.skew, new DoubleValue(0));
			column.setUnivariateStat(StatsKey.kurtosis, new DoubleValue(0));

		}

		// Locations
		Double dataMin = column.getStat(StatsKey.min).doubleValue();
		Double dataMax = column.getStat(StatsKey.max).doubleValue();

		// av averages the values at the floor and ceiling of a fractional index. Count 4 puts the
		// median at 1.5, q1 at 0.5 and q3 at 2.5; count 5 puts q1 at 1 and q3 at 3.
		column.setUnivariateStat(StatsKey.median, av(dataList, (count - 1) * .5));

		if (count % 2 == 0) {
			column.setUnivariateStat(StatsKey.q1, av(dataList, (count / 2.0 - 1) * .5));
			column.setUnivariateStat(StatsKey.q3, av(dataList, count / 2.0 + (count / 2.0 - 1) * .5));
		} else {
			column.setUnivariateStat(StatsKey.q1, av(dataList, (count - 1) * .25));
			column.setUnivariateStat(StatsKey.q3, av(dataList, (count - 1) / 2.0 + (count - 1) * .25));
		}

		boolean allInteger = true;
		// Granularity starts from the span, or from |max| when the span is zero, and shrinks to
		// the smallest positive gap between neighbours; example: [1, 2, 4] gives 1. allInteger is
		// cleared once any value after the first is not whole.
		double dataGran = dataMax - dataMin;
		if (dataGran == 0) {
			dataGran = Math.abs(dataMax);
		}
		for (int i = 1; i < dataList.size(); i++) {
			double d = dataList.get(i) - dataList.get(i - 1);
			if (d > 0) {
				dataGran = Math.min(dataGran, d);
			}
			if (allInteger && dataList.get(i) != Math.round(dataList.get(i))) {
				allInteger = false;
			}
		}
		column.setUnivariateStat(StatsKey.granularity, new DoubleValue(dataGran));
		double range;
		if (dataMax.equals(dataMin))
			range = dataMax == 0 ? 1 : dataMax;
		else
			range = dataMax - dataMin;
		// Places is round(4 - log10(range)), floored at 0: range 0.5 gives 4 and range 1000 gives
		// 1. Whole-number data spanning more than 5 gets 0.
		double places = Math.max(0, Math.round(4 - Math.log(range) / Math.log(10)));

		column.setUnivariateStat(StatsKey.decimalPlaces,
				new DoubleValue((allInteger && ((dataMax - dataMin) > 5)) ? 0 : places));

		// density estimation
		setDensityEstimation(column);
	}

	private static DoubleValue av(List<Double> v, double index) {
		return new DoubleValue((v.get((int) Math.floor(index)) + v.get((int) Math.ceil(index))) / 2);
	}

	@Override
	public int getGroupCount() {
		// binning always 4
		return 4;
	}

	/**
	 * Numeric columns have no category index, so this returns -1 and getCategoryIndex returns
	 * null.
	 */
	@Override
	public int getCategoryCount() {
		return -1;
	}

	@Override
	public Map<String, Integer> getCategoryIndex() {
		return null;
	}

	@Override
	public boolean isNumeric() {
		return true;
	}
}
