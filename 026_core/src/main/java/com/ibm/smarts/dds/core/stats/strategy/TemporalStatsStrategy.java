/*
 * Derives temporal column stats by running the common and numeric passes. It then picks a DateUnit
 * from the span between min and max, treated as days, and stores the unit's name as dateUnit.
 */
package com.ibm.smarts.dds.core.stats.strategy;

import com.ibm.smarts.dds.core.numerics.Column;
import com.ibm.smarts.dds.core.numerics.StatsKey;
import com.ibm.smarts.dds.core.numerics.util.DateUnit;
import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.model.value.ValueFactory;

import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Temporal statistics
 * 
 */
public class TemporalStatsStrategy extends CommonStatsStrategy {

	private static final Logger logger = LoggerFactory.getLogger(TemporalStatsStrategy.class);

	@Override
	public void calculateStats(Column column) {
		
		if (column.getSamples().isEmpty()) {
			logger.info("There are no samples for column: {}", column.getId());
			return;
		}

		super.calculateStats(column);
		// The numeric pass runs the common count stats again and supplies the min and max read
		// below.
		new NumericStatsStrategy().calculateStats(column);

		Optional<Value> max = Optional.ofNullable(column.getStat(StatsKey.max));
		Optional<Value> min = Optional.ofNullable(column.getStat(StatsKey.min));

		if (min.isPresent() && max.isPresent()) {
			double maxDouble = max.get().doubleValue();
			double minDouble = min.get().doubleValue();
			double days = maxDouble - minDouble;
			// A zero span falls back to the max value itself.
			if (days == 0) {
				days = maxDouble;
			}

			DateUnit unit = getUnit(days);
			column.setUnivariateStat(StatsKey.dateUnit, ValueFactory.createString(unit.toString()));
		} else {
			column.setUnivariateStat(StatsKey.dateUnit, null);
		}

	}

	/**
	 * Returns the first unit, largest first, whose 3.5 multiple the span exceeds; day is also
	 * chosen from 2.5 days. Example: 40 days gives week, and 3 days gives day.
	 */
	private static DateUnit getUnit(double days) {

		for (DateUnit d : DateUnit.values()) {
			if (days > 3.5 * d.approxDaysPerUnit) {
				return d;
			} else if (d == DateUnit.day && days >= 2.5 * d.approxDaysPerUnit) {
				return d;
			}
		}

		return DateUnit.second;
	}

	@Override
	public int getGroupCount() {
		return 4;
	}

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
