package com.ibm.smarts.dds.core.numerics;

import com.ibm.smarts.dds.core.numerics.bivariate.Bivariate;
import com.ibm.smarts.dds.core.numerics.bivariate.TwoWayStatsCumulation;
import com.ibm.smarts.dds.core.numerics.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pairwise (bivariate) statistics over the useful columns of a data set,
 * retrievable by column pair.
 */
public class BivariateStatistics {
    private static final Logger logger = LoggerFactory.getLogger(BivariateStatistics.class);

    private final Map<Pair<Column>, Bivariate> map;

    /**
     * Constructor
     * @param columns              the list of columns in the source data
     */
    public BivariateStatistics(List<Column> columns) {
        // The sort uses Column.compareTo, so nominal columns come before numeric ones. Within each
        // kind the order follows hashCode, so it can differ from run to run.
        List<Column> usefulColumns = columns.stream().filter(Column::useful).sorted().collect(Collectors.toList());
        int numUsefulCols = usefulColumns.size();

        if (logger.isDebugEnabled()) {
            long numNumeric = usefulColumns.stream().filter(Column::isNumeric).count();
            logger.debug("# Numeric columns: {}", numNumeric);
            logger.debug("# Nominal columns: {}", numUsefulCols - numNumeric);
            if (numUsefulCols != columns.size()) {
                logger.debug("Ignoring {} columns that are flagged as not useful", columns.size() - numUsefulCols);
            }
        }

        // The row count is taken from the first column of the unfiltered list, so it assumes every
        // column has the same length and that the list is not empty.
        TwoWayStatsCumulation[][] cumulation = makeTwoWayStats(usefulColumns, columns.get(0).rowCount());



        map = new HashMap<>();
        // Only pairs with j < i are stored, once each, keyed as (later column, earlier column).
        // The get method tries both orders.
        for (int i = 0; i < numUsefulCols; i++) {
            for (int j = 0; j < i; j++) {
                TwoWayStatsCumulation c = cumulation[i][j];
                Column x = usefulColumns.get(i);
                Column y = usefulColumns.get(j);
                map.put(new Pair<>(x, y), c.finish(x.isNumeric(), y.isNumeric()));
            }
        }
    }

    /**
     * Add a row to the Analysis
     * @param row the row number
     * @param usefulColumns the list of columns to work with
     * @param cumulation to manage the cumulative stats
     */
    private void addRowToCumulation(int row, List<Column> usefulColumns, TwoWayStatsCumulation[][] cumulation) {
        // Each row is reduced once to a group index and a standardized value per column. A group
        // of -1 marks a null sample, which is skipped for every pair it takes part in.
        int[] groups = usefulColumns.stream().mapToInt(x -> x.groupOf(row)).toArray();
        double[] values = usefulColumns.stream().mapToDouble(x -> x.standardized(row)).toArray();

        // range over the bottom left triangle (exclusive diag)
        for (int i = 1; i < cumulation.length; i++) {
            if (groups[i] != -1) {
                int yGroup = groups[i];
                double yVal = values[i];
                TwoWayStatsCumulation[] cumulations = cumulation[i];
                for (int j = 0; j < i; j++) {
                    if (groups[j] != -1) {
                        cumulations[j].addValue(yGroup, groups[j], yVal, values[j]);
                    }
                }
            }
        }
    }

    /**
     * Make a table of two-way stats cumulations, indexed by column.
     * @param usefulColumns the useful columns
     * @param rowCount the number of rows
     * @return the table of stats cumulations
     */
    private TwoWayStatsCumulation[][] makeTwoWayStats(List<Column> usefulColumns, int rowCount) {
        int numUsefulColumns = usefulColumns.size();
        TwoWayStatsCumulation[][] cumulation = new TwoWayStatsCumulation[numUsefulColumns][];

        // First: create the helper stuff
        for (int i = 1; i < numUsefulColumns; i++) {
            cumulation[i] = new TwoWayStatsCumulation[i];
            for (int j = 0; j < i; j++) {
                cumulation[i][j] = new TwoWayStatsCumulation(
                        usefulColumns.get(i).isNumeric(), usefulColumns.get(j).isNumeric(),
                        usefulColumns.get(i).groupCount(), usefulColumns.get(j).groupCount());
            }
        }

        // Rows are added in parallel, so several threads call addValue on the same cumulation. Its
        // correctness depends on addValue tolerating concurrent calls.
        IntStream.range(0, rowCount).parallel().forEach(row -> addRowToCumulation(row, usefulColumns, cumulation));

        return cumulation;
    }

    /**
     * The pair order does not matter to callers. If both columns are the same, or a column is not
     * useful, the result is null.
     */
    public Bivariate get(Column a, Column b) {
        Bivariate result = map.get(new Pair<>(a, b));
        return result == null ? map.get(new Pair<>(b, a)) : result;
    }
}
