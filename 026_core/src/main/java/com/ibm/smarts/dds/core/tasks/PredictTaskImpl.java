/*
 * Computes pairwise and per-column statistics for one dataset of a Smarts module and writes them
 * into the in-memory module store. execute loads the module part, flattens the first dataset's
 * columns, and builds a StatsAnalysis from each column's data type and samples. It then walks
 * every unordered pair of columns and keeps the bivariate measures that pass validNonZero. Finally
 * it calls moduleStore.apply so that applyStatistics adds the bivariates and the per-column
 * univariates to the stored dataset. When the dataset has no columns, nothing is computed or
 * applied.
 */
package com.ibm.smarts.dds.core.tasks;

import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.logging.PerformanceLogger;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.dds.core.numerics.Column;
import com.ibm.smarts.dds.core.numerics.StatsAnalysis;
import com.ibm.smarts.dds.core.numerics.StatsKey;
import com.ibm.smarts.dds.core.numerics.bivariate.Bivariate;
import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.model.value.ValueFactory;
import com.ibm.smarts.schema.BaseObject;
import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.Statistic;
import com.ibm.smarts.schema.StatisticType;
import com.ibm.smarts.schema.util.SmartsModuleUtil;
import com.ibm.smarts.store.api.provider.IInMemoryModuleStore;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This task computes statistics like bivariates and univariates and applies the results to the in-memory store.
 */
public class PredictTaskImpl{
    /**
     * Threshold for validNonZero: a statistic whose absolute value is at most 1e-5 counts as zero
     * and is dropped.
     */
    private static final double VIRTUALLY_ZERO = 1e-5;
    private final Logger LOGGER = LoggerFactory.getLogger(PredictTaskImpl.class);

    @SuppressWarnings("Duplicates")
    public void execute(SmartsTaskContext taskContext) {

        String smartsId = taskContext.getSmartsModuleId();
        String datasetId = taskContext.getDatasetId();
        PerformanceLogger.get().info(smartsId + "." + datasetId);

        RequestContext rc = taskContext.getRequestContext();
        IStoreProvider storeProvider = taskContext.getStoreProvider();
        String taskId = "smarts.dds.predict";

        IInMemoryModuleStore moduleStore = getModuleStore(storeProvider, rc);

        // Get Smarts module using partial data requested
        SmartsModule smartsModule = moduleStore.getSmartsModulePart(smartsId, datasetId);
        if (smartsModule == null) {
            throw new InternalException("SmartsModule not found", new Object[] {});
        }

        //We presume only 1 dataset exists for each SmartsModule
        DatasetInfo datasetInfo = smartsModule.getDatasets().get(0);

        // Load all in-memory columns for flat files
        List<ColumnInfo> columns = SmartsModuleUtil.getFlattenedColumns(datasetInfo);

        // With no flattened columns, the missing-data check, the analysis and the apply step are
        // all skipped, and only the closing performance log runs.
        if (!columns.isEmpty()) {
            // Abandon if data are missing 
            if (SmartsModuleUtil.logMissingData(smartsId, datasetInfo.getId(), columns, taskId)) {
                throw new InternalException("Missing data", new Object[] {});
            }

            // Create the bivariate statistics tha we will determine from the columns
            int columnCount = columns.size();
            List<String> ids = new ArrayList<>(columnCount);
            // Collectors.toMap throws IllegalStateException when two columns share an id, so
            // column ids must be unique within the dataset.
            Map<String, List<String>> columnSamples = columns.stream()
                    .collect(Collectors.toMap(BaseObject::getId, ColumnInfo::getSamples));

            StatsAnalysis stats = new StatsAnalysis(
                columns.stream().collect(Collectors.toMap(BaseObject::getId, ColumnInfo::getDataType)),
                columnSamples);

            // ids lists the column ids in the iteration order of columnSamples; the indices i and
            // j below read each pair's column ids from this list.
            columnSamples.forEach((id, samples) -> ids.add(id));

            List<BivariateStatistics> bivariatesList = new ArrayList<>();
            // j runs only below i, so each unordered pair is visited once and no column is paired
            // with itself; for 3 columns the pairs are (1,0), (2,0) and (2,1).
            for (int i = 0; i < columnCount; i++) {
                for (int j = 0; j < i; j++) {

                    Bivariate bivariate = stats.getBivariateStats(i, j);
                    if (bivariate != null) {

                        BivariateStatistics bivariates = new BivariateStatistics();
                        bivariates.setColumn1(ids.get(i));
                        bivariates.setColumn2(ids.get(j));

                        // Adds a statistic only when validNonZero accepts its value: 0.42 or -0.3
                        // is kept, while 0.000005, NaN or null is dropped.
                        BiConsumer<StatisticType, Double> addBivariate = (t, v) -> {
                            Statistic stat = new Statistic();
                            stat.setType(t);
                            if (validNonZero(v)) {
                                stat.setValue(ValueFactory.createDouble(v));
                                //include only if has value and valid non zero
                                bivariates.getStatistics().add(stat);
                            }
                        };

                        addBivariate.accept(StatisticType.CRAMERS_V, bivariate.cramersV());

                        double eta = bivariate.eta();
                        // A result of exactly -2 is skipped before the validity filter is applied;
                        // any other value goes on to validNonZero.
                        if (Double.compare(eta, -2) != 0) {
                            addBivariate.accept(StatisticType.ETA, eta);
                        }
                        double pearson = bivariate.pearson();
                        if (Double.compare(pearson, -2) != 0) {
                            addBivariate.accept(StatisticType.PEARSON, pearson);
                        }

                        // A pair is recorded only if at least one of its measures survived, so a
                        // pair whose values were all near zero or invalid leaves no entry.
                        if (bivariates.getStatistics() != null && !bivariates.getStatistics()
                                .isEmpty()) {
                            bivariatesList.add(bivariates);
                        }
                    }
                }
            }

            // applyStatistics fills this map with each column's sample statistics, keyed by column
            // id.
            Map<String, List<Statistic>> smartsUnivariates = new HashMap<>();
            // Find dataset by ID in the built smartsModule and apply results to it
            moduleStore.apply(smartsId, datasetId, (dataset) -> {
                return applyStatistics(dataset, stats.getColumnsByIdMap(), bivariatesList, smartsUnivariates);
            });
        }

        PerformanceLogger.get().info(smartsId + "." + datasetId);
    }

    private IInMemoryModuleStore getModuleStore(IStoreProvider storeProvider, RequestContext rc) {
        return storeProvider.getModuleStore(rc);
    }

    private boolean validNonZero(Double d) {
        // Rejects null, NaN and any value with an absolute value of 1e-5 or less; infinities pass
        // because their absolute value exceeds the threshold.
        return d != null && !Double.isNaN(d) && Math.abs(d) > VIRTUALLY_ZERO;
    }

    /**
     * Changes dataset in place and returns it. It appends all bivariates, then for each flattened
     * column copies distinct sample values (string and boolean columns only) and turns the
     * column's StatsKey results into Statistic entries. Each column id of dataset is looked up in
     * columnInfoAndUnivariates and the result is used directly, so every id needs an entry there.
     */
    public DatasetInfo applyStatistics(DatasetInfo dataset, Map<String, Column> columnInfoAndUnivariates,
            List<BivariateStatistics> bivariates, Map<String, List<Statistic>> smartsUnivariates) {

        dataset.getBivariateStatistics().addAll(bivariates);

        SmartsModuleUtil.getFlattenedColumns(dataset)
                .forEach(column -> {
                    // Add in-memory analysis
                    Column col = columnInfoAndUnivariates.get(column.getId());
                    Map<StatsKey, Value> univStats = col.getStat();

                    // Add sample distinct values for string and boolean columns
                    if (column.getDataType().isString() || column.getDataType().isBoolean()) {
                        // Null lists from the analysis are skipped; non-null ones are appended to
                        // what the column already holds rather than replacing it.
                        if (col.getSampleDistinctValues() != null) {
                            column.getSampleDistinctValues().addAll(col.getSampleDistinctValues());
                        }
                        if (col.getSampleDistinctValuesCount() != null) {
                            column.getSampleDistinctValueCounts().addAll(col.getSampleDistinctValuesCount());
                        }
                    }

                    List<Statistic> sampleStatistics = column.getSampleStatistics();
                    List<Statistic> statistics = column.getStatistics();
                    // Keys the analysis did not produce are skipped. Each produced statistic goes
                    // to sampleStatistics, and the same Statistic object also goes to statistics
                    // when its type is one of the seven in getStatsKeys.
                    BiConsumer<StatisticType, StatsKey> addUnivariate = (statType, statKey) -> {
                        if (univStats.containsKey(statKey)) {
                            Statistic stat = new Statistic();
                            stat.setType(statType);
                            stat.setValue(univStats.get(statKey));
                            sampleStatistics.add(stat);

                            //share some stats between instantiated dataset and sample stats
                            if (getStatsKeys().contains(stat.getType())) {
                                statistics.add(stat);
                            }
                        }
                    };

                    //add here all the stats that we are interested to keep an update of for this version of 'dataset'
                    addUnivariate.accept(StatisticType.COUNT, StatsKey.valid);
                    addUnivariate.accept(StatisticType.TOTAL_COUNT, StatsKey.N);
                    addUnivariate.accept(StatisticType.VALID_NUMERIC, StatsKey.validNumeric);
                    addUnivariate.accept(StatisticType.VALID, StatsKey.valid);

                    addUnivariate.accept(StatisticType.DISTINCT_COUNT, StatsKey.unique);
                    addUnivariate.accept(StatisticType.MIN_VALUE, StatsKey.min);
                    addUnivariate.accept(StatisticType.MAX_VALUE, StatsKey.max);
                    addUnivariate.accept(StatisticType.MEAN, StatsKey.mean);
                    addUnivariate.accept(StatisticType.STDDEV, StatsKey.stddev);
                    addUnivariate.accept(StatisticType.VARIANCE, StatsKey.variance);
                    addUnivariate.accept(StatisticType.SKEW, StatsKey.skew);
                    addUnivariate.accept(StatisticType.KURTOSIS, StatsKey.kurtosis);
                    addUnivariate.accept(StatisticType.MEDIAN, StatsKey.median);
                    addUnivariate.accept(StatisticType.Q_1, StatsKey.q1);
                    addUnivariate.accept(StatisticType.Q_3, StatsKey.q3);
                    addUnivariate.accept(StatisticType.GRANULARITY, StatsKey.granularity);
                    addUnivariate.accept(StatisticType.DECIMAL_PLACES, StatsKey.decimalPlaces);
                    addUnivariate.accept(StatisticType.DATE_UNIT, StatsKey.dateUnit);
                    addUnivariate.accept(StatisticType.NULL_COUNT, StatsKey.nullCount);
                    addUnivariate.accept(StatisticType.DENSITY,StatsKey.DENSITY);

                    // Collect the sample statistics per column
                    smartsUnivariates.put(column.getId(), sampleStatistics);
                });

        return dataset;
    }

    /**
     * Builds a new list on each call; its order has no effect because the only use is a contains
     * check.
     */
    private List<StatisticType> getStatsKeys() {
        List<StatisticType> keys = new ArrayList<>();
        keys.add(StatisticType.COUNT);
        keys.add(StatisticType.MIN_VALUE);
        keys.add(StatisticType.MAX_VALUE);
        keys.add(StatisticType.NULL_COUNT);
        keys.add(StatisticType.DENSITY);
        keys.add(StatisticType.DISTINCT_COUNT);
        keys.add(StatisticType.TOTAL_COUNT);

        return keys;
    }
}
