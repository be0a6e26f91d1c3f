package com.ibm.smarts.dds.core.numerics;

import com.ibm.smarts.dds.core.numerics.util.DateUtil;
import com.ibm.smarts.dds.core.stats.strategy.StatsStrategy;
import com.ibm.smarts.model.datatype.DataType;
import com.ibm.smarts.model.value.BooleanValue;
import com.ibm.smarts.model.value.ByteValue;
import com.ibm.smarts.model.value.DecimalValue;
import com.ibm.smarts.model.value.DoubleValue;
import com.ibm.smarts.model.value.FloatValue;
import com.ibm.smarts.model.value.IntegerValue;
import com.ibm.smarts.model.value.LongValue;
import com.ibm.smarts.model.value.ShortValue;
import com.ibm.smarts.model.value.StringValue;
import com.ibm.smarts.model.value.Value;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The class representing a single column of data, i.e. the set of observations of a particular variable
 */
public class Column implements Comparable<Column> {

    /**
     * Constructor
     *
     * @param id            - the column identifier, i.e. the column label
     * @param type          - the {@link DataType} of the column
     * @param strategy      - the statistics strategy to use in computing univariate stats
     * @param data          - the data samples in the column
     */
    public Column(String id, DataType type, StatsStrategy strategy, List<String> data) {
        this.id = id;
        this.rawSamples = data;
        this.type = type;
        this.strategy = strategy;
    }

    /**
     * Calculate all stats determined by the {@link StatsStrategy}
     */
    public void calculateStats() {
        // Samples stay null until this runs. rowCount, groupOf and standardized all depend on it,
        // and so does the strategy, which reads this column.
        this.samples = transformSamples(this.rawSamples, getDataType());
        this.strategy.calculateStats(this);
    }

    /**
     * Milliseconds in a day: 1000 × 60 × 60 × 24 = 86,400,000. The double literal keeps the
     * arithmetic in floating point.
     */
    private final static double MILLIS_PER_DAY = 1000 * 60 * 60 * 24D;

	/**
	 * Converts a single sample into an instance of the given value class,
	 * returning null for null samples or if the value cannot be instantiated.
	 */
    private <T extends Value> T convertSampleHandler(String sample, Class<T> valueClass) {
        if (sample == null) {
            return null;
        }
        // The value class needs a public no-argument constructor. Any exception from assignFrom is
        // not caught here.
        try {
            T ret = valueClass.newInstance();
            ret.assignFrom(sample);
            return ret;
        } catch (InstantiationException | IllegalAccessException e) {
            return null;
        }
    }

    /**
     * Transform the samples before we start computing stats on them
     *
     * @param stringSamples the input samples
     * @param type the targeted data type
     * @return the possibly transformed samples
     */
    private List<Value> transformSamples(List<String> stringSamples, DataType type) {
        switch (type.getBaseType()) {

        case BOOLEAN:
            // Boolean.parseBoolean maps every string other than a case-insensitive "true" to
            // false, so malformed input becomes false, not null.
            return stringSamples.stream().map(s ->
                    (s == null) ? null : new BooleanValue(Boolean.parseBoolean(s))).collect(Collectors.toList());
        case BYTE:
            return stringSamples.stream().map(s -> convertSampleHandler(s, ByteValue.class)).collect(Collectors.toList());
        case DATE:
            return new DateUtil().getProcessedSamples(stringSamples);
        case DECIMAL:
            return stringSamples.stream().map(s -> convertSampleHandler(s, DecimalValue.class)).collect(Collectors.toList());
        case DOUBLE:
            return stringSamples.stream().map(s -> convertSampleHandler(s, DoubleValue.class)).collect(Collectors.toList());
        case FLOAT:
            return stringSamples.stream().map(s -> convertSampleHandler(s, FloatValue.class)).collect(Collectors.toList());
        case INTEGER:
            return stringSamples.stream().map(s -> convertSampleHandler(s, IntegerValue.class)).collect(Collectors.toList());
        case LONG:
            return stringSamples.stream().map(s -> convertSampleHandler(s, LongValue.class)).collect(Collectors.toList());
        case SHORT:
            return stringSamples.stream().map(s -> convertSampleHandler(s, ShortValue.class)).collect(Collectors.toList());
        case STRING:
            return stringSamples.stream().map(s -> (s == null) ? null : new StringValue(s)).collect(Collectors.toList());
        case TIME:
            return new DateUtil().getProcessedSamples(stringSamples);
        case TIMESTAMP:
            return new DateUtil().getProcessedSamples(stringSamples);
        case UNKNOWN:
            // Assume it's a nominal string
            return stringSamples.stream().map(s -> (s == null) ? null : new StringValue(s)).collect(Collectors.toList());
        }
        // This is reached only for a base type not listed above. The result is then an empty,
        // immutable list.
        List<Value> dflt = Collections.emptyList(); // should not happen
        return dflt;
    }

    // Getters and Setters


    /**
     * @return the column id
     */
    public String getId() {
        return this.id;
    }

    /**
     * Get a single univariate stat
     * @param key the stat to sample
     * @return the value, or null if we don't have it
     */
    public Value getStat(StatsKey key) {
        return this.statsMap.get(key);
    }

    /**
     * Getter for the map containing all the calculated univariate measures
     *
     * @return The map of univariate measures
     */
    public Map<StatsKey, Value> getStat() {
        // This returns the live map, so callers' changes go straight into this column's stats.
        return this.statsMap;
    }
    
    /**
     * Set a single univariate stat, or remove it if the value is null
     *
     * @return this column
     */
    public Column setUnivariateStat(StatsKey key, Value val) {
        if(val == null){
            this.statsMap.remove(key);
        } else {
            this.statsMap.put(key, val);
        }
        return this;
    }

    /**
     * @return the array of samples in the column
     */
    public List<Value> getSamples() {
        return this.samples;
    }

    public int rowCount() {
        return this.samples.size();
    }

    /**
     * For categorical columns, returns the most frequent distinct values
     *
     * @return array of distinct values
     */
    public List<String> getSampleDistinctValues() {
        return strategy.getSampleDistinctValues();
    }

    public List<Integer> getSampleDistinctValuesCount() {
        return strategy.getSampleDistinctValuesCount();
    }

    /**
     * Getter for the data type of the column
     *
     * @return the {@link DataType} of the column
     */
    public DataType getDataType() {
        return this.type;
    }

    /**
     * @param useful whether the column should be considered in further analysis
     */
    public void setUseful(boolean useful) {
        this.useful = useful;
    }

    public boolean useful() {
        return this.useful;
    }

    public boolean isNumeric() {
        return strategy.isNumeric();
    }

    /**
     * The number of unique groups in the column.  Typically quite small, so
     * we can use this stat as a candidate for treatment as a categorical variable
     *
     * @return the number of groups
     */
    int groupCount() {
        return strategy.getGroupCount();
    }

    /**
     * @param x some object value
     * @return the conversion of x to a double for the purposes of binning, or null if not appropriate
     */
    public Double toDouble(Value x) {
        // Temporal values become fractional days since the epoch. For example, 12:00 UTC on the
        // day after the epoch gives 1.5.
        if(getDataType().isNumeric()){
            return x.doubleValue();
        } else if(getDataType().isTemporal()){
            return x.dateValue().getTime() / MILLIS_PER_DAY;
        }
        return null;
    }

    /**
     * @param row index of the sample to inspect
     * @return an integer indicating that the sample falls into one of the group categories
     */
    public int groupOf(int row) {
        Value v = samples.get(row);
        if (v == null)
            return -1;

        // A category that is not in the index falls into the last category, at getCategoryCount()
        // - 1.
        if (!type.isNumeric() && !type.isTemporal()) {
            // Judge it by the index
            return strategy.getCategoryIndex().getOrDefault(v.stringValue(), strategy.getCategoryCount() - 1);
        } else {
            // Numeric and temporal columns are binned into quartiles 0 to 3. This requires the q1,
            // median and q3 stats to have been set, or the call throws a NullPointerException. For
            // example, with q1 = 2, median = 5 and q3 = 9, the value 5 goes to bin 2 and the value
            // 9 goes to bin 3.
            double q1 = statsMap.get(StatsKey.q1).doubleValue();
            double q2 = statsMap.get(StatsKey.median).doubleValue();
            double q3 = statsMap.get(StatsKey.q3).doubleValue();
            double x = toDouble(v);
            if (x < q2) {
                return x < q1 ? 0 : 1;
            } else {
                return x < q3 ? 2 : 3;
            }
        }
    }

    /**
     * @param row the index of the sample
     * @return a value representing the standardized position of the sample compared to the column model
     */
    public double standardized(int row) {
        Value v = samples.get(row);
        // Nominal and missing values standardize to 0, so they add nothing to the numeric terms.
        if (v == null || (!type.isNumeric() && !type.isTemporal())) {
            return 0;
        }
        double mean = statsMap.get(StatsKey.mean).doubleValue();
        double stddev = statsMap.get(StatsKey.stddev).doubleValue();
        // A zero stddev, for a constant column, gives 0 instead of dividing by zero. The value is
        // a z-score, for example (7 - 5) / 2 = 1.0.
        return stddev == 0 ? 0 : (toDouble(v) - mean) / stddev;
    }

    private final String id;
    // samples is set in calculateStats
    private List<Value> samples = null;
    private final List<String> rawSamples;
    private EnumMap<StatsKey, Value> statsMap = new EnumMap<StatsKey, Value>(StatsKey.class);
    private final DataType type;
    // Indicate if this column should or should not be considered 'useful' to the overall analysis
    private boolean useful;
    private final StatsStrategy strategy;

	@Override
	public int compareTo(Column o) {
		// Nominal columns sort before numeric ones. Ties are broken by identity hash, so the order
		// is stable only within one run, and unequal columns can compare as 0 on a hash collision.
		if(o.isNumeric() != this.isNumeric()) {
			return this.isNumeric() ? 1 : -1;
		} else {
			return Integer.compare(this.hashCode(), o.hashCode());
		}
		
	}

	@Override
	public String toString() {
		return id;
	}

}
