/*
 * Builds lookup indexes over a SmartsModule once, in the constructor, so callers can find a
 * dataset, its flattened columns or its flattened folders by dataset id without walking the module
 * tree again. The constructor indexes each dataset the module lists, then the calculations dataset
 * if it has items. Each dataset id maps to its DatasetInfo and to two maps keyed by
 * idForExpression. The getters only read these maps and return null for an id that was never
 * indexed.
 */
package com.ibm.smarts.smartsmodule.builder.internal;

import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.ItemType;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class to hold a smartsmodule i.e. a subset of columns from a module along with other supporting
 * information that can be obtained via the pre-computation
 */
public class IndexedSmartsModule {

    private Map<String, DatasetInfo> datasetMap;
    private Map<String, Map<String, ItemType.Folder>> datasetsToFoldersByIdForExpression;
    private Map<String, Map<String, ColumnInfo>> datasetsToColumnInfosByIdForExpression;
    private SmartsModule smartsModule;

    public IndexedSmartsModule(SmartsModule sm) {
        smartsModule = sm;
        this.datasetMap = new HashMap<>();
        this.datasetsToColumnInfosByIdForExpression = new HashMap<>();
        this.datasetsToFoldersByIdForExpression = new HashMap<>();
        for (DatasetInfo ds : sm.getDatasets()) {
            indexDataset(ds);
        }

        // The calculations dataset is skipped when absent or empty, so containsDatasetId is false
        // for its id then; if its id equals a regular dataset's id, its entries replace that
        // dataset's.
        if (sm.getCalculations() != null && sm.getCalculations().getItem().isEmpty() == false) {
            indexDataset(sm.getCalculations());
        }
    }

    private void indexDataset(DatasetInfo ds) {
        this.datasetMap.put(ds.getId(), ds);
        Map<String, ColumnInfo> columnInfoMap = new HashMap<>();
        this.datasetsToColumnInfosByIdForExpression.put(ds.getId(), columnInfoMap);
        // Columns are keyed by idForExpression, so when two flattened columns share that id, the
        // later one in the list replaces the earlier.
        List<ColumnInfo> columnInfos = SmartsModuleUtil.getFlattenedColumns(ds);
        for (ColumnInfo ci : columnInfos) {
            columnInfoMap.put(ci.getIdForExpression(), ci);
        }

        Map<String, ItemType.Folder> folderMap = new HashMap<>();
        this.datasetsToFoldersByIdForExpression.put(ds.getId(), folderMap);
        List<ItemType.Folder> folders = SmartsModuleUtil.getFlattenedFolders(ds);
        for (ItemType.Folder f : folders) {
            folderMap.put(f.getIdForExpression(), f);
        }

    }

    public boolean containsDatasetId(String dsId) {
        return datasetMap.containsKey(dsId);
    }

    public Map<String, ColumnInfo> getColumnInfos(String dsId) {
        // Null here means the dataset id was never indexed, so callers must check the result
        // before reading from the map.
        return this.datasetsToColumnInfosByIdForExpression.getOrDefault(dsId, null);
    }

    public Map<String, ItemType.Folder> getFolders(String dsId) {
        return this.datasetsToFoldersByIdForExpression.getOrDefault(dsId, null);
    }

    public DatasetInfo getDatasetInfo(String dsId) {
        return this.datasetMap.getOrDefault(dsId, null);
    }

    public SmartsModule getSmartsModule() {
        return smartsModule;
    }

}
