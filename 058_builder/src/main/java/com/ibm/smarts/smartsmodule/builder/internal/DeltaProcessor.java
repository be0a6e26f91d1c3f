/*
 * Reconciles an existing SmartsModule with a freshly read metadata Module in place, and records
 * what changed in a map from dataset id to DeltaAnalysisScope lists. execute first drops datasets
 * whose source no longer exists, then builds datasets for new visible query subjects. For query
 * subjects that already have a dataset, it copies label, description and comment and walks the
 * item tree recursively to add, move, update or delete columns and folders. Global calculations
 * and named sets are then reconciled the same way as one special dataset each. The builder field
 * is set only by execute, so every private helper depends on execute having run first.
 */
package com.ibm.smarts.smartsmodule.builder.internal;

import com.ibm.bi.platform.moser.common.generated.metadata.BaseQueryItemType;
import com.ibm.bi.platform.moser.common.generated.metadata.Calculation;
import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.NamedSet;
import com.ibm.bi.platform.moser.common.generated.metadata.ObjectType;
import com.ibm.bi.platform.moser.common.generated.metadata.QueryItem;
import com.ibm.bi.platform.moser.common.generated.metadata.QuerySubject;
import com.ibm.smarts.common.pipeline.DeltaAnalysisScope;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.model.common.util.ModuleUtil;
import com.ibm.smarts.model.common.util.QuerySubjectUtil;
import com.ibm.smarts.model.common.util.SmartsModuleBuilder;
import com.ibm.smarts.model.overwrites.OverwriteMap;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.BaseItemObject;
import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.DatasetType;
import com.ibm.smarts.schema.ItemType;
import com.ibm.smarts.schema.ObjectFactory;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.UsageType;
import com.ibm.smarts.schema.util.JAXBHelper;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each execute call replaces the shared builder field, so one instance should run one execute at a
 * time.
 */
public class DeltaProcessor {

    private final static Logger LOGGER = LoggerFactory.getLogger(DeltaProcessor.class);

    /**
     * Creates the ItemType wrappers that hold newly built columns and folders before they are
     * attached to a dataset or parent.
     */
    private final ObjectFactory mFactory = new ObjectFactory();
    /**
     * Stays null until execute assigns it; the helpers that call createDatasetInfo,
     * createColumnInfo or createFolder would fail if called before that.
     */
    private SmartsModuleBuilder builder = null;
    /**
     * When true, the aggregation, usage and non-empty concepts of newly built columns are
     * marshalled into each column's overwrite map; applyColumnModifications calls handleOverwrite
     * directly and so records overwrites whatever this flag says.
     */
    private boolean acceptOverwrites;

    public DeltaProcessor(boolean acceptOverwrites) {
        this.acceptOverwrites = acceptOverwrites;
    }

    /**
     * Mutates smartsModule and deltaAnalysisMap in place and returns nothing; any null argument
     * raises InternalException before anything changes.
     */
    public void execute(SmartsModule smartsModule, Module module, Map<String, List<DeltaAnalysisScope>> deltaAnalysisMap) {
        if (smartsModule == null || module == null || deltaAnalysisMap == null) {
            throw new InternalException("No null parameters allowed in DeltaProcessor", new Object[]{});
        } else {
            // An empty dataset list is taken as a first build, so module name, description,
            // comment and package type are copied only then and kept unchanged on later runs.
            if (smartsModule.getDatasets().isEmpty()) {
                setSmartsModuleProperties(smartsModule, module);
            }

            // The index is built before deletions, which is harmless for the loop below because a
            // query-subject dataset is removed only when no query subject in the module carries
            // its id.
            IndexedSmartsModule indexedSM = new IndexedSmartsModule(smartsModule);
            builder = new SmartsModuleBuilder(true);
            // Per-table key-type maps, looked up by query subject identifier when datasets are
            // inserted and by tableId when columns or folders are created.
            Map<String, Map<String, String>> columnKeyTypeMap = builder.getColumnKeyTypeMap(module);

            // Runs before the global steps, so an emptied calculation or named-set list removes
            // that dataset and handleGlobalCalcs or handleNamedSets then finds nothing to update.
            handleDeletedDatasets(module, smartsModule);

            for (QuerySubject qs : module.getQuerySubject()) {

                DatasetInfo ds = indexedSM.getDatasetInfo(qs.getIdentifier());

                // Visibility is checked only on this insert path; a dataset that already exists is
                // updated even if its query subject is now hidden.
                if (ds == null) {
                    handleDeltaInserts(module, qs, columnKeyTypeMap, deltaAnalysisMap, smartsModule);
                } else {
                    updateDatasetProperties(qs, ds, deltaAnalysisMap);
                    updateColumnInfoProperties(qs, ds, deltaAnalysisMap, indexedSM, columnKeyTypeMap);
                }
            }

            // Calculations and named sets are handled after all query subjects, each as a single
            // dataset found by its type rather than by id.
            handleGlobalCalcs(module, indexedSM, deltaAnalysisMap);
            handleNamedSets(module, indexedSM, deltaAnalysisMap);
        }
    }

    /**
     * Datasets of type CALCULATIONS or NAMED_SETS survive as long as the module has at least one
     * calculation or named set, whatever their ids; every other dataset survives only if a query
     * subject has its id. For example, a dataset "orders" with no query subject "orders" is
     * removed.
     */
    private void handleDeletedDatasets(Module module, SmartsModule sm) {
        Set<String> querySubjects = module.getQuerySubject().stream()
                .map(ObjectType::getIdentifier)
                .collect(Collectors.toSet());

        // Removal goes through the iterator so the datasets list can shrink during the walk
        // without a ConcurrentModificationException.
        for (Iterator<DatasetInfo> iterator = sm.getDatasets().iterator(); iterator.hasNext(); ) {
            DatasetInfo datset = iterator.next();
            if (datset.getType().equals(DatasetType.CALCULATIONS)) {
                if (module.getCalculation().isEmpty()) {
                    iterator.remove();
                }
            } else if (datset.getType().equals(DatasetType.NAMED_SETS)) {
                if (module.getNamedSet().isEmpty()) {
                    iterator.remove();
                }
            } else if (!querySubjects.contains(datset.getId())) {
                iterator.remove();
            }
        }
    }

    private void handleGlobalCalcs(Module module, IndexedSmartsModule indexedSM, Map<String, List<DeltaAnalysisScope>> deltaAnalysisMap) {
        // Adds a calculations dataset if none exists, otherwise updates the existing one column by
        // column.
        if (module.getCalculation() != null) {
            DatasetInfo targetDS = globalDataset(indexedSM.getSmartsModule(), DatasetType.CALCULATIONS);
            if (targetDS == null) {
                addGlobalCalcs(module.getCalculation(), indexedSM.getSmartsModule(), deltaAnalysisMap);
            } else {
                updateGlobalCalcProperties(module.getCalculation(), targetDS, deltaAnalysisMap, indexedSM);
            }

        }
    }

    private void handleNamedSets(Module module, IndexedSmartsModule indexedSM, Map<String, List<DeltaAnalysisScope>> deltaAnalysisMap) {
        if (module.basicGetNamedSet() != null) {
            // Same add-or-update split as for calculations, using the NAMED_SETS dataset.
            DatasetInfo targetDS = globalDataset(indexedSM.getSmartsModule(), DatasetType.NAMED_SETS);
            if (targetDS == null) {
                addNamedSets(module.getNamedSet(), indexedSM.getSmartsModule(), deltaAnalysisMap);
            } else {
                updateNamedSetProperties(module.getNamedSet(), targetDS, deltaAnalysisMap, indexedSM);
            }
        }
    }

    /**
     * Returns the first dataset of the given type, or null when there is none; enum values are
     * compared by identity.
     */
    private DatasetInfo globalDataset(SmartsModule module, DatasetType type) {
        return module.getDatasets().stream()
                .filter(d -> d.getType() == type)
                .findFirst().orElse(null);
    }

    private void addGlobalCalcs(List<Calculation> globalCalcs, SmartsModule smartsModule, Map<String, List<DeltaAnalysisScope>> deltaAnalysisMap) {
        // All calculations go into one dataset built with the fixed id "_global_calculations".
        DatasetInfo globalCalcsDataset = builder.createDatasetInfo("_global_calculations", DatasetType.CALCULATIONS, globalCalcs);
        // When the built dataset has no items, nothing is added and no scope is recorded, so an
        // empty calculation list leaves the module without this dataset.
        if (!globalCalcsDataset.getItem().isEmpty()) {
            replaceOrAddDataset(smartsModule, globalCalcsDataset, DatasetType.CALCULATIONS);
            // This replaces any scopes already queued under the dataset id with a single ALL
            // scope.
            addDeltaAnalysisNewDataset(deltaAnalysisMap, globalCalcsDataset.getId());
        }
    }

    /**
     * Works like addGlobalCalcs, but for named sets, under the id "_global_namedSets".
     */
    private void addNamedSets(List<NamedSet> namedSets, SmartsModule smartsModule, Map<String, List<DeltaAnalysisScope>> deltaAnalysisMap) {
        DatasetInfo namedSetDataset = builder.createDatasetInfo("_global_namedSets", DatasetType.NAMED_SETS, namedSets);
        if (!namedSetDataset.getItem().isEmpty()) {
            replaceOrAddDataset(smartsModule, namedSetDataset, DatasetType.NAMED_SETS);
            addDeltaAnalysisNewDataset(deltaAnalysisMap, namedSetDataset.getId());
        }
    }

    /**
     * Only the first dataset of the given type is replaced, and it keeps its position in the list;
     * when there is none, the new dataset is appended at the end.
     */
    private void replaceOrAddDataset(SmartsModule module, DatasetInfo dataset, DatasetType type) {
        List<DatasetInfo> datasets = module.getDatasets();

        for (int i = 0; i < datasets.size(); i++) {
            if (datasets.get(i).getType() == type) {
                datasets.set(i, dataset);
                return;
            }
        }

        datasets.add(dataset);
    }

    /**
     * Each field that differs is copied from the query subject, and a dataset-level TOKENIZE scope
     * with no column is queued for it. Null and blank count as equal, so an old "" against a new
     * null queues nothing.
     */
    private void updateDatasetProperties(QuerySubject sourceQS, DatasetInfo targetDS, Map<String, List<DeltaAnalysisScope>> deltaAnalysisMap) {
        if (!equals(targetDS.getName(), sourceQS.getLabel())) {
            targetDS.setName(sourceQS.getLabel());
            addPropertyChange(deltaAnalysisMap, targetDS.getId(), DeltaAnalysisScope.ModifiableProperty.NAME,
                    DeltaAnalysisScope.ScopedTask.TOKENIZE, Optional.empty());
        }

        if (!equals(targetDS.getDescription(), sourceQS.getDescription())) {
            targetDS.setDescription(sourceQS.getDescription());
            addPropertyChange(deltaAnalysisMap, targetDS.getId(), DeltaAnalysisScope.ModifiableProperty.DESCRIPTION,
                    DeltaAnalysisScope.ScopedTask.TOKENIZE, Optional.empty());
        }

        if (!equals(targetDS.getComment(), sourceQS.getComment())) {
            targetDS.setComment(sourceQS.getComment());
            addPropertyChange(deltaAnalysisMap, targetDS.getId(), DeltaAnalysisScope.ModifiableProperty.COMMENT,
                    DeltaAnalysisScope.ScopedTask.TOKENIZE, Optional.empty());
        }
    }

    private void updateColumnInfoProperties(QuerySubject sourceQS, DatasetInfo targetDS, Map<String, List<DeltaAnalysisScope>> deltaAnalysisMap,
                                            IndexedSmartsModule indexedSM, Map<String, Map<String, String>> columnKeyTypeMap) {

        // These maps come from the index and are extended by the walk as new columns and folders
        // are created, so later lookups in the same walk find them.
        Map<String, ColumnInfo> columnInfos = indexedSM.getColumnInfos(targetDS.getId());
        Map<String, ItemType.Folder> folders = indexedSM.getFolders(targetDS.getId());
        // Collects the id of every visible query item reached, including the descendants of newly
        // built columns; any indexed column missing from it is deleted afterwards.
        Set<String> queryItemsEncountered = new HashSet<>();

        processItems(queryItemsEncountered, sourceQS.getIdentifier(), targetDS, columnInfos, folders, sourceQS.getItem(), null,
                columnKeyTypeMap, deltaAnalysisMap);

        handleDeletedColumns(queryItemsEncountered, columnInfos, targetDS);
    }

    /**
     * For a visible query item that already has a column, it updates the column and then recurses
     * into the item's sub-items, with that column as their parent. A newly built column is not
     * recursed into, because the builder created its children and addToColumnInfosAndFolders has
     * already registered them. Hidden folders are skipped with all of their contents; a null
     * hidden flag counts as visible.
     */
    private void processItems(Set<String> queryItemsEncountered, String tableId, DatasetInfo targetDS, Map<String, ColumnInfo> columnInfos,
                              Map<String, ItemType.Folder> folders, List<com.ibm.bi.platform.moser.common.generated.metadata.ItemType> items,
                              BaseItemObject parent, Map<String, Map<String, String>> columnKeyTypeMap,
                              Map<String, List<DeltaAnalysisScope>> deltaAnalysisMap) {

        for (com.ibm.bi.platform.moser.common.generated.metadata.ItemType item : items) {
            QueryItem queryItem = item.getQueryItem();
            // A query item that is not visible is never added to queryItemsEncountered, so any
            // column it already has is removed by handleDeletedColumns.
            if (queryItem != null && QuerySubjectUtil.isVisible(queryItem, false)) {
                String expression = queryItem.basicGetIdForExpression();

                queryItemsEncountered.add(expression);
                if (!compareColumnItemWithQueryItem(queryItemsEncountered, tableId, targetDS, columnInfos, folders, queryItem, parent,
                        columnKeyTypeMap, deltaAnalysisMap)) {

                    // The existing column becomes the parent of the sub-items, so handling a child
                    // can move it under this column.
                    processItems(queryItemsEncountered, tableId, targetDS, columnInfos, folders, queryItem.getItem(),
                            columnInfos.get(expression), columnKeyTypeMap, deltaAnalysisMap);
                }
            } else {
                com.ibm.bi.platform.moser.common.generated.metadata.ItemType.Folder f = item.getFolder();
                if (f != null && (f.isHidden() == null || !f.isHidden())) {
                    if (!compareFolderItemWithFolder(queryItemsEncountered, tableId, targetDS, columnInfos, folders, f, parent,
                            columnKeyTypeMap, deltaAnalysisMap)) {

                        String expression = f.basicGetIdForExpression();
                        // An existing folder becomes the parent of its items;
                        // compareFolderItemWithFolder leaves the folder itself unchanged.
                        processItems(queryItemsEncountered, tableId, targetDS, columnInfos, folders, f.getItem(),
                                folders.get(expression), columnKeyTypeMap, deltaAnalysisMap);
                    }
                }
            }
        }
    }

    /**
     * Calculations have no per-table key types, so an empty map is passed. The dataset id is used
     * as tableId, so scopes are queued under the dataset. With a null parent, new calculations go
     * to the top level and existing ones are never moved.
     */
    private void updateGlobalCalcProperties(List<Calculation> calculations, DatasetInfo targetDS, Map<String, List<DeltaAnalysisScope>> deltaAnalysisMap,
                                            IndexedSmartsModule indexedSM) {
        Map<String, ColumnInfo> columnInfos = indexedSM.getColumnInfos(targetDS.getId());
        Map<String, ItemType.Folder> folders = indexedSM.getFolders(targetDS.getId());
        Set<String> queryItemsEncountered = new HashSet<>();

        for (Calculation calc : calculations) {
            queryItemsEncountered.add(calc.basicGetIdForExpression());
            compareColumnItemWithQueryItem(queryItemsEncountered, targetDS.getId(), targetDS, columnInfos, folders, calc, null,
                    Collections.emptyMap(), deltaAnalysisMap);
        }

        handleDeletedColumns(queryItemsEncountered, columnInfos, targetDS);
    }

    /**
     * deleteColumn changes only the dataset's items, bivariates and logical groups, never
     * columnInfos, so deleting while iterating this map is fine.
     */
    private void handleDeletedColumns(Set<String> queryItemsEncountered, Map<String, ColumnInfo> columnInfos, DatasetInfo targetDS) {
        for (Map.Entry<String, ColumnInfo> mapEntry : columnInfos.entrySet()) {
            if (!queryItemsEncountered.contains(mapEntry.getKey())) {
                deleteColumn(targetDS, mapEntry.getValue());
            }
        }
    }

    /**
     * Mirrors updateGlobalCalcProperties for named sets: an empty key-type map, a null parent,
     * then deletion of every column whose id was not seen.
     */
    private void updateNamedSetProperties(List<NamedSet> namedSets, DatasetInfo targetDS, Map<String, List<DeltaAnalysisScope>> deltaAnalysisMap,
                                          IndexedSmartsModule indexedSM) {
        Map<String, ColumnInfo> columnInfos = indexedSM.getColumnInfos(targetDS.getId());
        Map<String, ItemType.Folder> folders = indexedSM.getFolders(targetDS.getId());
        Set<String> queryItemsEncountered = new HashSet<>();

        for (NamedSet namedSet : namedSets) {
            queryItemsEncountered.add(namedSet.basicGetIdForExpression());
            compareColumnItemWithQueryItem(queryItemsEncountered, targetDS.getId(), targetDS, columnInfos, folders, namedSet, null,
                    Collections.emptyMap(), deltaAnalysisMap);
        }

        handleDeletedColumns(queryItemsEncountered, columnInfos, targetDS);
    }

    /**
     * Returns true only when a column was created, and processItems uses that to skip recursion. A
     * new column is built with all of its children, wrapped, attached under parent or at the
     * dataset root, and registered. It also gets a scope for every task, as do its descendants. An
     * existing column is moved under parent if needed and then has its properties reconciled.
     */
    private boolean compareColumnItemWithQueryItem(Set<String> queryItemsEncountered, String tableId, DatasetInfo targetDS, Map<String, ColumnInfo> columnInfos,
                                                   Map<String, ItemType.Folder> folders, BaseQueryItemType queryItem, BaseItemObject parent,
                                                   Map<String, Map<String, String>> columnKeyTypeMap,
                                                   Map<String, List<DeltaAnalysisScope>> deltaAnalysisMap) {
        boolean isNew = false;

        ColumnInfo ci = columnInfos.get(queryItem.getIdForExpression());
        if (ci == null) {
            isNew = true;
            ColumnInfo col = builder.createColumnInfo(queryItem, columnKeyTypeMap.get(tableId));
            handleOverwrites(col);
            ItemType item = mFactory.createItemType();
            item.setColumn(col);
            List<ItemType> items = targetDS.getItem();
            // A null parent means the top level of the dataset.
            if (parent != null) {
                items = parent.getItem();
            }
            items.add(item);

            String expression = col.getIdForExpression();
            columnInfos.put(expression, col);
            addDeltaAnalysisNewColumn(deltaAnalysisMap, tableId, expression);
            // Registers the descendants the builder created so that they count as encountered and
            // are not deleted by handleDeletedColumns.
            addToColumnInfosAndFolders(deltaAnalysisMap, tableId, targetDS, queryItemsEncountered, columnInfos, folders, col.getItem());
        } else {
            // move the column under the given parent if it is not there yet
            if (parent != null) {
                // Only the direct children of parent are checked; with a null parent the column
                // stays wherever it is.
                Optional<ItemType> col = parent.getItem().stream()
                        .filter(item -> item.getColumn() != null && item.getColumn().getIdForExpression()
                                .equals(ci.getIdForExpression()))
                        .findFirst();

                if (!col.isPresent()) {
                    // The current item holding this column is detached, and the same ColumnInfo is
                    // attached under parent in a new wrapper, so the column keeps its properties
                    // and appears once.
                    SmartsModuleUtil.deleteItemWithColumn(targetDS.getItem(), ci.getIdForExpression());
                    ItemType item = new ItemType();
                    item.setColumn(ci);
                    parent.getItem().add(item);
                }
            }

            applyColumnModifications(queryItem, tableId, ci, deltaAnalysisMap);
        }

        return isNew;
    }

    /**
     * Walks a freshly built subtree and marks every column in it as encountered. A column whose id
     * is already known is passed to deleteColumn, and the map keeps the earlier entry. Otherwise
     * the column is registered and queued as new. Folders are put into folders, replacing any
     * entry with the same id, and are walked but not tracked for deletion.
     */
    private void addToColumnInfosAndFolders(Map<String, List<DeltaAnalysisScope>> deltaAnalysisMap, String tableId, DatasetInfo targetDS,
                                            Set<String> queryItemsEncountered, Map<String, ColumnInfo> columnInfos, Map<String, ItemType.Folder> folders,
                                            List<ItemType> items) {
        items.forEach(item -> {
            ColumnInfo c = item.getColumn();
            if (c != null) {
                String expression = c.getIdForExpression();
                if (columnInfos.containsKey(expression)) {
                    deleteColumn(targetDS, c);
                } else {
                    columnInfos.put(expression, c);
                    addDeltaAnalysisNewColumn(deltaAnalysisMap, tableId, expression);
                }
                queryItemsEncountered.add(expression);
                addToColumnInfosAndFolders(deltaAnalysisMap, tableId, targetDS, queryItemsEncountered, columnInfos, folders, c.getItem());
            } else {
                ItemType.Folder f = item.getFolder();
                if (f != null) {
                    folders.put(f.getIdForExpression(), f);
                    addToColumnInfosAndFolders(deltaAnalysisMap, tableId, targetDS, queryItemsEncountered, columnInfos, folders, f.getItem());
                }
            }
        });
    }

    /**
     * Returns true only when a folder was created; an existing folder is neither moved nor
     * updated, and processItems then recurses into its items. A new folder is built with its whole
     * subtree, gets overwrites for its items, is attached under parent or at the root, and has its
     * contents registered.
     */
    private boolean compareFolderItemWithFolder(Set<String> queryItemsEncountered, String tableId, DatasetInfo targetDS, Map<String, ColumnInfo> columnInfos,
                                                Map<String, ItemType.Folder> folders,
                                                com.ibm.bi.platform.moser.common.generated.metadata.ItemType.Folder folder, BaseItemObject parent,
                                                Map<String, Map<String, String>> columnKeyTypeMap, Map<String, List<DeltaAnalysisScope>> deltaAnalysisMap) {
        boolean isNew = false;

        ItemType.Folder f = folders.get(folder.getIdForExpression());
        if (f == null) {
            isNew = true;
            f = builder.createFolder(folder, columnKeyTypeMap.get(tableId));
            handleOverwrites(f.getItem());
            ItemType item = mFactory.createItemType();
            item.setFolder(f);
            List<ItemType> items = targetDS.getItem();
            if (parent != null) {
                items = parent.getItem();
            }
            items.add(item);
            folders.put(f.getIdForExpression(), f);

            addToColumnInfosAndFolders(deltaAnalysisMap, tableId, targetDS, queryItemsEncountered, columnInfos, folders, f.getItem());
        }

        return isNew;
    }

    /**
     * Removes the column's item, then every bivariate statistic and logical group that refers to
     * the column's id, so no statistic points at a missing column.
     */
    private void deleteColumn(DatasetInfo targetDS, ColumnInfo ciToDelete) {
        SmartsModuleUtil.deleteItemWithColumn(targetDS.getItem(), ciToDelete.getIdForExpression());
        cleanupBivariates(targetDS, ciToDelete.getId());
        CommonUtil.cleanupLogicalGroups(targetDS, ciToDelete.getId());
    }

    /**
     * Drops every statistics pair in which the column appears on either side; a ListIterator is
     * used so entries can be removed during the walk.
     */
    public static void cleanupBivariates(DatasetInfo ds, String columnId) {
        List<BivariateStatistics> bivariates = ds.getBivariateStatistics();
        ListIterator<BivariateStatistics> itr = bivariates.listIterator();
        while (itr.hasNext()) {
            BivariateStatistics bi = itr.next();
            if (bi.getColumn1().equals(columnId) || bi.getColumn2().equals(columnId)) {
                itr.remove();
            }
        }
    }

    /**
     * Name, description and comment are copied directly. A name change queues both TOKENIZE and
     * CLASSIFY, because the name feeds both tasks. Aggregation, usage and concepts are applied
     * through handleOverwrite, which also records them as overwrites.
     */
    private void applyColumnModifications(BaseQueryItemType qi, String dsId, ColumnInfo colInfo,
                                          Map<String, List<DeltaAnalysisScope>> deltaAnalysisMap) {

        //If changed, accept change to label, description, comment , usage, and aggregation

        if (!equals(colInfo.getName(), qi.getLabel())) {
            colInfo.setName(qi.getLabel());
            addPropertyChange(deltaAnalysisMap, dsId, DeltaAnalysisScope.ModifiableProperty.NAME,
                    DeltaAnalysisScope.ScopedTask.TOKENIZE, Optional.of(colInfo.getIdForExpression()));
            addPropertyChange(deltaAnalysisMap, dsId, DeltaAnalysisScope.ModifiableProperty.NAME,
                    DeltaAnalysisScope.ScopedTask.CLASSIFY, Optional.of(colInfo.getIdForExpression()));
        }

        if (!equals(colInfo.getDescription(), qi.getDescription())) {
            colInfo.setDescription(qi.getDescription());
            addPropertyChange(deltaAnalysisMap, dsId, DeltaAnalysisScope.ModifiableProperty.DESCRIPTION,
                    DeltaAnalysisScope.ScopedTask.TOKENIZE, Optional.of(colInfo.getIdForExpression()));
        }

        if (!equals(colInfo.getComment(), qi.getComment())) {
            colInfo.setComment(qi.getComment());
            addPropertyChange(deltaAnalysisMap, dsId, DeltaAnalysisScope.ModifiableProperty.COMMENT,
                    DeltaAnalysisScope.ScopedTask.TOKENIZE, Optional.of(colInfo.getIdForExpression()));
        }

        AggregationType desiredAggregation = SmartsModuleBuilder.reMapAggregation(qi.getRegularAggregate());
        // A change counts when the current aggregation is set and differs, or is unset while the
        // new one is set. A change to null queues a CLASSIFY scope, but handleOverwrite then
        // ignores the null value and leaves the aggregation as it is.
        if ((colInfo.getDefaultAggregation() != null && !colInfo.getDefaultAggregation().equals(desiredAggregation))
                || (colInfo.getDefaultAggregation() == null && desiredAggregation != null)) {
            addPropertyChange(deltaAnalysisMap, dsId, DeltaAnalysisScope.ModifiableProperty.AGGREGATION,
                    DeltaAnalysisScope.ScopedTask.CLASSIFY, Optional.of(colInfo.getIdForExpression()));
            handleOverwrite(colInfo, DeltaAnalysisScope.ModifiableProperty.AGGREGATION, desiredAggregation);
        }

        //handle usage
        UsageType usageType = SmartsModuleBuilder.reMapUsageType(qi.getUsage());
        // Only a non-null new usage counts as a change. For example, current null and new usage
        // set queues USAGE; new usage null queues nothing.
        if (usageType != null &&
                ((colInfo.getUsage() != null && !colInfo.getUsage().equals(usageType)) || colInfo.getUsage() == null)) {
            addPropertyChange(deltaAnalysisMap, dsId, DeltaAnalysisScope.ModifiableProperty.USAGE, DeltaAnalysisScope.ScopedTask.CLASSIFY, Optional.of(colInfo.getIdForExpression()));
            handleOverwrite(colInfo, DeltaAnalysisScope.ModifiableProperty.USAGE, usageType);

            // After a usage change the aggregation is applied again, and a second AGGREGATION
            // entry is queued; addPropertyChange merges it into the dataset's existing CLASSIFY
            // scope.
            if (desiredAggregation != null) {
                colInfo.getSemanticInfo().setDefaultAggregation(desiredAggregation);
                addPropertyChange(deltaAnalysisMap, dsId, DeltaAnalysisScope.ModifiableProperty.AGGREGATION, DeltaAnalysisScope.ScopedTask.CLASSIFY, Optional.of(colInfo.getIdForExpression()));
                handleOverwrite(colInfo, DeltaAnalysisScope.ModifiableProperty.AGGREGATION, desiredAggregation);
            }
        }

        List<ConceptInfo> taxonomyConcepts = new ArrayList<>();
        SmartsModuleBuilder.reMapTaxonomyToConcepts(qi.getTaxonomy(), taxonomyConcepts);
        // A change is reported only when the taxonomy yields concepts and none of their names
        // matches any current concept.
        if (conceptChangeDetected(taxonomyConcepts, colInfo.getSemanticInfo().getConcepts())) {
            addPropertyChange(deltaAnalysisMap, dsId, DeltaAnalysisScope.ModifiableProperty.CONCEPTS, DeltaAnalysisScope.ScopedTask.CLASSIFY, Optional.of(colInfo.getIdForExpression()));
            handleOverwrite(colInfo, DeltaAnalysisScope.ModifiableProperty.CONCEPTS, taxonomyConcepts);
        }
    }

    /**
     * Null values are ignored, and the overwrite map is created on first use. Usage and
     * aggregation are set on the semantic info and stored as JSON under the property name. For
     * concepts, only the JSON (with "owl:Nothing" filtered out) is stored, and the concepts list
     * on the semantic info is not replaced. Any other property is ignored.
     */
    private void handleOverwrite(ColumnInfo colInfo, DeltaAnalysisScope.ModifiableProperty property, Object newValue) {

        if (newValue == null) {
            return;
        }

        if (colInfo.getSemanticInfo().getOverwrites() == null) {
            colInfo.getSemanticInfo().setOverwrites(new OverwriteMap());
        }

        try {
            if (property.equals(DeltaAnalysisScope.ModifiableProperty.USAGE)) {
                // The value is set before marshalling, so if marshalling throws, the column holds
                // the new usage without a matching overwrite entry.
                colInfo.getSemanticInfo().setUsage((UsageType) newValue);
                String usageJSON = JAXBHelper.marshalToJSON(newValue);
                colInfo.getSemanticInfo().getOverwrites().put(DeltaAnalysisScope.ModifiableProperty.USAGE.name(), usageJSON);
            } else if (property.equals(DeltaAnalysisScope.ModifiableProperty.AGGREGATION)) {
                colInfo.getSemanticInfo().setDefaultAggregation((AggregationType) newValue);
                String aggrJSON = JAXBHelper.marshalToJSON(newValue);
                colInfo.getSemanticInfo().getOverwrites().put(DeltaAnalysisScope.ModifiableProperty.AGGREGATION.name(), aggrJSON);
            } else if (property.equals(DeltaAnalysisScope.ModifiableProperty.CONCEPTS)) {
                List<ConceptInfo> concepts = (List<ConceptInfo>) newValue;
                String conceptsJSON = JAXBHelper.marshalToJSON(concepts.stream()
                        .filter(c -> !c.getConceptID().equals("owl:Nothing"))
                        .collect(Collectors.toList()));
                colInfo.getSemanticInfo().getOverwrites().put(DeltaAnalysisScope.ModifiableProperty.CONCEPTS.name(), conceptsJSON);
            }
        } catch (IOException e) {
            LOGGER.error("handle overwrite IOException", e);
        }
    }

    /**
     * Any shared concept name means no change. For example, new [A, B] against old [B, C] gives
     * false, new [A] against old [] gives true, and an empty new list always gives false.
     */
    private boolean conceptChangeDetected(List<ConceptInfo> newList, List<ConceptInfo> oldList) {
        if (newList.isEmpty()) {
            return false;
        }

        for (ConceptInfo cNew : newList) {
            for (ConceptInfo cOld : oldList) {
                if (ConceptsUtil.getConceptName(cOld).equals(ConceptsUtil.getConceptName(cNew))) {
                    return false;
                }
            }
        }
        return true; //change detected!
    }

    /**
     * Keeps at most one scope per task for each dataset. A change for a task already present is
     * merged into that scope; otherwise a scope is appended, and the list is created when the
     * dataset has none. For example, NAME and then DESCRIPTION, both with TOKENIZE, end up in one
     * TOKENIZE scope.
     */
    private DeltaAnalysisScope addPropertyChange(Map<String, List<DeltaAnalysisScope>> deltaAnalysisMap, String dsId,
                                                 DeltaAnalysisScope.ModifiableProperty property, DeltaAnalysisScope.ScopedTask task, Optional<String> columnIdForExpression) {
        DeltaAnalysisScope scope = null;
        if (deltaAnalysisMap.containsKey(dsId)) {
            List<DeltaAnalysisScope> scopeList = deltaAnalysisMap.get(dsId);
            for (DeltaAnalysisScope existingScope : scopeList) {
                if (existingScope.getScopedTask().equals(task)) {
                    scope = existingScope;
                    scope.addPropertyChange(task, columnIdForExpression, property);
                    break;
                }
            }
            if (scope == null) {
                scope = new DeltaAnalysisScope(dsId, task, columnIdForExpression, property);
                scopeList.add(scope);
            }
        } else {
            scope = new DeltaAnalysisScope(dsId, task, columnIdForExpression, property);
            List<DeltaAnalysisScope> scopeList = new ArrayList<>();
            scopeList.add(scope);
            deltaAnalysisMap.put(dsId, scopeList);

        }

        return scope;
    }

    /**
     * Null-safe string comparison in which blank and null are the same. ("a","a") and (null,"  ")
     * are equal; ("a",null) and (null,"a") are not.
     */
    private static boolean equals(String oldName, String newName) {
        return (oldName != null && oldName.equals(newName))
                || (StringUtils.isBlank(newName) && StringUtils.isBlank(oldName));
    }

    private void handleDeltaInserts(Module module, QuerySubject qs, Map<String, Map<String, String>> columnKeyTypeMap,
                                    Map<String, List<DeltaAnalysisScope>> deltaAnalysisMap, SmartsModule smartsModule) {
        if (SmartsModuleBuilder.isQuerySubjectVisible(module, qs)) {
            // A query subject with no key-type entry gets an empty map rather than null.
            Map<String, String> keyTypeMap = columnKeyTypeMap.getOrDefault(qs.getIdentifier(), Collections.emptyMap());
            DatasetInfo ds = builder.createDatasetInfo(qs, keyTypeMap);
            smartsModule.getDatasets().add(ds);
            // Runs after the dataset is added to the module; it removes "owl:Nothing" concepts
            // even when acceptOverwrites is false.
            handleOverwrites(ds);
            addDeltaAnalysisNewDataset(deltaAnalysisMap, qs.getIdentifier());
        }
    }

    /**
     * Processes every column returned flattened for the dataset. The unknown-concept filter runs
     * after the overwrite, but the stored concept JSON is already filtered, so the order does not
     * change what is recorded.
     */
    private void handleOverwrites(DatasetInfo ds) {
        List<ColumnInfo> colInfos = SmartsModuleUtil.getFlattenedColumns(ds);
        for (ColumnInfo ci : colInfos) {
            handleOverwrites(ci);
            ci.getSemanticInfo().getConcepts().removeIf(c -> c.getConceptID().equals("owl:Nothing")); //remove UNKNOWN concepts
        }
    }

    /**
     * Does nothing when acceptOverwrites is false. Null aggregation or usage values are skipped
     * inside handleOverwrite, and concepts are recorded only when the list is non-empty; child
     * items are then processed recursively.
     */
    private void handleOverwrites(ColumnInfo ci) {
        if (acceptOverwrites) {
            handleOverwrite(ci, DeltaAnalysisScope.ModifiableProperty.AGGREGATION, ci.getDefaultAggregation());
            handleOverwrite(ci, DeltaAnalysisScope.ModifiableProperty.USAGE, ci.getUsage());
            if (!ci.getSemanticInfo().getConcepts().isEmpty()) {
                handleOverwrite(ci, DeltaAnalysisScope.ModifiableProperty.CONCEPTS, ci.getSemanticInfo().getConcepts());
            }
            handleOverwrites(ci.getItem());
        }
    }

    /**
     * Walks the tree, recursing into columns and folders; a folder itself has no overwrites, only
     * its contents do.
     */
    private void handleOverwrites(List<ItemType> items) {
        if (acceptOverwrites && items != null) {
            items.stream().forEach(item -> {
                if (item.getColumn() != null) {
                    handleOverwrites(item.getColumn());
                } else if (item.getFolder() != null) {
                    handleOverwrites(item.getFolder().getItem());
                }
            });
        }
    }

    /**
     * Replaces rather than merges, so property scopes queued earlier for this dataset id are
     * discarded in favour of one ALL-task, ALL-columns scope.
     */
    private void addDeltaAnalysisNewDataset(Map<String, List<DeltaAnalysisScope>> deltaAnalysisMap, String datasetId) {
        DeltaAnalysisScope deltaAnalysisScope = new DeltaAnalysisScope(datasetId, DeltaAnalysisScope.ScopedTask.ALL, DeltaAnalysisScope.ScopedColumns.ALL);
        List<DeltaAnalysisScope> newList = new ArrayList<>();
        newList.add(deltaAnalysisScope);
        deltaAnalysisMap.put(datasetId, newList);
    }

    /**
     * Queues the column with property ALL under every task except ALL itself, merging into any
     * existing scope for each task.
     */
    private void addDeltaAnalysisNewColumn(Map<String, List<DeltaAnalysisScope>> deltaAnalysisMap, String datasetId, String columnIdForExpression) {
        //register a change of all properties of the column for every task
        for (DeltaAnalysisScope.ScopedTask taskEnum : DeltaAnalysisScope.ScopedTask.values()) {
            //do anything that is not all
            if (!taskEnum.equals(DeltaAnalysisScope.ScopedTask.ALL)) {
                addPropertyChange(deltaAnalysisMap, datasetId, DeltaAnalysisScope.ModifiableProperty.ALL, taskEnum, Optional.of(columnIdForExpression));
            }
        }
    }

    /**
     * Only non-null module values are copied. The type becomes "package" only for FM package
     * modules and is otherwise left as it was.
     */
    private void setSmartsModuleProperties(SmartsModule smartsModule, Module module) {
        if (ModuleUtil.isFMPackageModule(module)) {
            smartsModule.setType("package");
        }
        if (module.getLabel() != null) {
            smartsModule.setName(module.getLabel());
        }
        if (module.getDescription() != null) {
            smartsModule.setDescription(module.getDescription());
        }
        if (module.getComment() != null) {
            smartsModule.setComment(module.getComment());
        }
    }
}
