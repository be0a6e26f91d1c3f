/*
 * Builds one Column per named data series, picks a statistics strategy from each column's base
 * type, computes univariate stats and then pairwise stats over the useful columns, and answers
 * lookups by index or id. Indexes follow the iteration order of the data map's entries, so they
 * are stable only if the caller's map has a defined order.
 */
package com.ibm.smarts.dds.core.numerics;

import com.ibm.smarts.dds.core.numerics.bivariate.Bivariate;
import com.ibm.smarts.dds.core.stats.strategy.NominalStatsStrategy;
import com.ibm.smarts.dds.core.stats.strategy.NumericStatsStrategy;
import com.ibm.smarts.dds.core.stats.strategy.StatsStrategy;
import com.ibm.smarts.dds.core.stats.strategy.TemporalStatsStrategy;
import com.ibm.smarts.model.datatype.DataType;
import com.ibm.smarts.model.value.Value;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class StatsAnalysis {

    List<Column> columns = null;
    BivariateStatistics bivariates = null;
    
    private static final String INDEX_ERROR = "Bad column index requested: ";

    public StatsAnalysis(Map<String, DataType> columnDatatypes, Map<String, List<String>> data) {
        // Every key of data needs an entry in columnDatatypes, since a missing type reaches
        // getStrategy as null and fails on getBaseType.
        this.columns = data.entrySet().stream()
                .map(anEntry -> new Column(anEntry.getKey(),
                                           columnDatatypes.get(anEntry.getKey()),
                                           this.getStrategy(columnDatatypes.get(anEntry.getKey())),
                                           anEntry.getValue())).collect(Collectors.toList());

        // Must finish before the bivariate pass, which reads each column's transformed samples and
        // its quartile, mean and stddev stats.
        columns.forEach(Column::calculateStats);
        this.bivariates = new BivariateStatistics(this.columns);
    }

    private StatsStrategy getStrategy(DataType type) {
    	StatsStrategy statsStrategy = null;

    	// Numeric types get the numeric strategy, dates and times the temporal one, and STRING,
    	// BOOLEAN and UNKNOWN the nominal one; a base type without a case leaves the strategy
    	// null.
    	switch(type.getBaseType()) {
    	case DECIMAL:
    	case DOUBLE:
    	case FLOAT:
    	case INTEGER:
    	case LONG:
    	case SHORT:
    	case BYTE:
    		statsStrategy = new NumericStatsStrategy();
    		break;
    	case STRING:
    	case BOOLEAN:
    		statsStrategy = new NominalStatsStrategy();
    		break;
    	case DATE:
    	case TIME:
    	case TIMESTAMP:
    		statsStrategy = new TemporalStatsStrategy();
    		break;
    	case UNKNOWN:
    		statsStrategy = new NominalStatsStrategy();
    		break;
    	}

    	return statsStrategy;
    }

    public Map<StatsKey, Value> univariateInfo(int index) {
        if (index < 0 || index >= columns.size()) {
            throw new IllegalArgumentException(INDEX_ERROR + index);
        } else {
            Column column = this.columns.get(index);

            // Returns the column's own stats map, not a copy, so caller changes alter the column.
            return column.getStat();
        }

    }
    
    public Bivariate getBivariateStats(int indexI, int indexJ) {
        if (indexI < 0 || indexI >= columns.size()) {
            throw new IllegalArgumentException(INDEX_ERROR + indexI);
        } else if (indexJ < 0 || indexJ >= columns.size()) {
            throw new IllegalArgumentException(INDEX_ERROR + indexJ);
        } else {
            // Argument order does not matter because the lookup also tries the reversed pair; the
            // same index twice, or a column not flagged useful, has no stored pair and yields
            // null.
            return bivariates.get(columns.get(indexI), columns.get(indexJ));

        }
    }

    public Map<String, Column> getColumnsByIdMap() {
        Map<String, Column> result = new HashMap<>();
        columns.forEach(col -> {
                    Column column = result.put(col.getId(), col);

                }
        );
        
        return result;

    }

}
