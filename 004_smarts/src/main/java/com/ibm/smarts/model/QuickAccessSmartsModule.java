/*
 * Wraps a SmartsModule with lookup maps built on demand, so columns and pairwise statistics are
 * found by key instead of by scanning datasets. createIndices walks every dataset once. It
 * registers each flattened column under its idForExpression and under its dataset id plus column
 * id, then files that dataset's bivariate statistics in a map nested by dataset id, first column
 * and second column. Lookups by idForExpression build the indices on first use through
 * maybeCreateIndices, and the indexed flag keeps this from happening again.
 */
package com.ibm.smarts.model;

import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.ColumnIdentifier;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class QuickAccessSmartsModule {
    /**
     * Column lookup by idForExpression. Columns with a null or empty idForExpression are left out,
     * and when two columns share one, the column visited later replaces the earlier.
     */
    private Map<String, ColumnIdentifier> idForExpressionMap;
    /**
     * Maps dataset id to a map of column id to identifier; storeBivariate uses it to turn a
     * statistic's column ids into identifiers.
     */
    private Map<String, Map<String, ColumnIdentifier>> datasetMap;

    // First Map is indexed by dataset id
    private Map<String, Map<ColumnIdentifier, Map<ColumnIdentifier, BivariateStatistics>>> bivariates = new HashMap<>();

    private final SmartsModule smartsModule;
    private boolean indexed;

    public QuickAccessSmartsModule(SmartsModule smartsModule) {
        this.smartsModule = smartsModule;
    }

    public void maybeCreateIndices() {
        if (!indexed) {
            createIndices();
        }
    }

    private void createIndices() {
        this.idForExpressionMap = new HashMap<>();
        this.datasetMap = new HashMap<>();
        try {
            // Within each dataset, columns are registered before its bivariates are stored,
            // because storeBivariate resolves column ids through datasetMap.
            this.smartsModule.getDatasets().forEach(d -> {
                SmartsModuleUtil.getFlattenedColumns(d).forEach(c -> {
                    ColumnIdentifier columnIdentifier = new ColumnIdentifier(d, c);

                    if (!StringUtils.isEmpty(c.getIdForExpression())) {
                        this.idForExpressionMap.put(c.getIdForExpression(), columnIdentifier);
                    }

                    this.datasetMap.putIfAbsent(d.getId(), new HashMap<>());
                    this.datasetMap.get(d.getId()).put(c.getId(), columnIdentifier);
                });

                d.getBivariateStatistics().forEach(bi ->
                    this.storeBivariate(bi, d)
                );

            });
        }
        finally {
            // Set in finally, so an exception thrown while indexing still marks the module as
            // indexed and maybeCreateIndices will not run the build again.
            this.indexed = true;
        }
    }

    /**
     * Rebuilds unconditionally: both column maps are replaced, and every dataset's bivariates are
     * stored again into the existing bivariates map.
     */
    public void resetIndices() {
        indexed = false;
        createIndices();
    }

    public SmartsModule getSmartsModule() {
        return smartsModule;
    }

    public ColumnIdentifier getColumnIdentifier(String idForExpression) {
        maybeCreateIndices();
        return this.idForExpressionMap.get(idForExpression);
    }

    public ColumnIdentifier getColumnIdentifier(String datasetId, String columnId) {
        Map<String, ColumnIdentifier> columns = this.datasetMap.get(datasetId);
        return columns != null ? columns.get(columnId) : null;
    }

    public Map<String, Map<ColumnIdentifier, Map<ColumnIdentifier, BivariateStatistics>>> getAllBivariates() {
        return this.bivariates;
    }

    /**
     * Never returns null. An unknown dataset id gets a new empty map inserted and returned, so
     * this lookup also adds an entry to the map that getAllBivariates exposes.
     */
    public Map<ColumnIdentifier, Map<ColumnIdentifier, BivariateStatistics>> getAllBivariatesByDatasetId(String datasetId) {
        if (bivariates.containsKey(datasetId)) {
            return bivariates.get(datasetId);
        }
        else {
            bivariates.put(datasetId, new HashMap<>());
            return bivariates.get(datasetId);
        }
    }


    public Map<ColumnIdentifier, BivariateStatistics> getBivariates(ColumnInfo columnInfo) {
        return getBivariates(getColumnIdentifier(columnInfo.getIdForExpression()));
    }

    /**
     * Returns null when the column has no stored pair, because the inner lookup is a plain
     * Map.get.
     */
    public Map<ColumnIdentifier, BivariateStatistics> getBivariates(ColumnIdentifier columnIdentifier) {
        return getAllBivariatesByDatasetId(columnIdentifier.datasetId).get(columnIdentifier);
    }

    public boolean hasBivariates(ColumnInfo columnInfo) {
        return hasBivariates(getColumnIdentifier(columnInfo.getIdForExpression()));
    }

    public boolean hasBivariates(ColumnIdentifier columnIdentifier) {
        return getAllBivariatesByDatasetId(columnIdentifier.datasetId).containsKey(columnIdentifier);
    }

    private void storeBivariate(BivariateStatistics bi, DatasetInfo ds) {
        Map<ColumnIdentifier, Map<ColumnIdentifier, BivariateStatistics>> bivariatesByDataset = getAllBivariatesByDatasetId(ds.getId());

        ColumnIdentifier columnIdentifier1 = getColumnIdentifier( ds.getId(), bi.getColumn1());
        if (!bivariatesByDataset.containsKey(columnIdentifier1)) {
            bivariatesByDataset.put(columnIdentifier1, new HashMap<>());
        }
        ColumnIdentifier columnIdentifier2 = getColumnIdentifier( ds.getId(), bi.getColumn2());
        Map<ColumnIdentifier, BivariateStatistics> storedMap = bivariatesByDataset.get(columnIdentifier1);
        // The same statistic is stored under both orders: for columns A and B in dataset d,
        // bivariates[d][A][B] and bivariates[d][B][A] hold one object, so either column finds it,
        // and a later statistic for the same pair replaces the earlier one.
        storedMap.put(columnIdentifier2, bi);


        if (!bivariatesByDataset.containsKey(columnIdentifier2)) {
            bivariatesByDataset.put(columnIdentifier2, new HashMap<>());
        }
        Map<ColumnIdentifier, BivariateStatistics> storedMap2 = bivariatesByDataset.get(columnIdentifier2);
        storedMap2.put(columnIdentifier1, bi);
    }

}
