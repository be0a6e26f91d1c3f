/*
 * Static helpers that read, migrate and trim a SmartsModule tree, in which datasets hold ItemType
 * entries that each wrap a column or a folder, and either can nest further items. Recursive
 * walkers flatten, delete or clear data in that tree, and filterSmartsModuleByOptions applies them
 * to each dataset according to SmartsModuleOptions. migrate first moves column embeddings from the
 * module's "ColumnEmbedding" property JSON into its datasets, then sets the version to "1.2" with
 * a marker property. Questions are stored as a JSON property that JAXBHelper reads and writes, and
 * inherited embeddings or samples can be merged into generated ones.
 */
package com.ibm.smarts.schema.util;

import com.ibm.smarts.model.builder.ColumnEmbedding;
import com.ibm.smarts.model.builder.QGEncodedSamples;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.model.qg.Question;
import com.ibm.smarts.schema.AnalysisPhase;
import com.ibm.smarts.schema.AnalysisStateType;
import com.ibm.smarts.schema.BaseItemObject;
import com.ibm.smarts.schema.BaseObject;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.DatasetType;
import com.ibm.smarts.schema.ItemType;
import com.ibm.smarts.schema.ObjectFactory;
import com.ibm.smarts.schema.PropertyType;
import com.ibm.smarts.schema.SemanticInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.SourceCategoryType;
import com.ibm.smarts.schema.Statistic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only constants and static methods; the logger is the only other static field.
 */
public class SmartsModuleUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(SmartsModuleUtil.class);

    public static final String GLOBAL_CALCULATIONS = "_global_calculations";
    public static final String GLOBAL_NAMEDSETS = "_global_namedSets";
    
    /**
     * Name of the module property whose value is a JSON list of column embeddings;
     * copyColumnEmbedding moves its content into datasets and then removes it.
     */
    public static final String COLUMN_EMBEDDING = "ColumnEmbedding";
    /**
     * Appended to "1.2" to name the marker property that bumpVersion adds, giving
     * "1.2_SmartsModuleUpgrade".
     */
    public static final String UPGRADE_FLAG = "_SmartsModuleUpgrade";
    public static final String UPGRADE_MESSAGE = "SmartsModule version has been upgraded to 1.2";

    /**
     * Name of the property holding the question list as JSON, read by unMarshalQuestions and
     * replaced by marshalQuestions.
     */
    public static final String QUESTIONS = "Questions";

    public static final String PK_COLUMN = "PK";

    public static final String FK_COLUMN = "FK";

    /**
     * Compared exactly, including case, with the module type in isPackageType.
     */
    public static final String PACKAGE = "package";
    
    /**
     * Removed together with COLUMN_EMBEDDING once copyColumnEmbedding has copied the embeddings.
     */
    public static final String COLUMN_EMBEDDING_VERSION_KEY = "column-embedding-Version";

    /**
     * Collects every ColumnInfo reachable from the item, depth first, with each column placed
     * before the columns nested in it.
     */
    public static List<ColumnInfo> getFlattenedColumns(ItemType item) {
        List<ColumnInfo> columns = new ArrayList<>();
        getFlattenedColumns(columns, item);
        return columns;
    }

    public static List<ColumnInfo> getFlattenedColumns(BaseItemObject itemObject) {
        List<ColumnInfo> columns = new ArrayList<>();
        getFlattenedColumns(columns, itemObject);
        return columns;
    }

    /**
     * An item holding both a column and a folder is walked only through its column; an item
     * holding neither adds nothing.
     */
    public static void getFlattenedColumns(List<ColumnInfo> columns, ItemType item) {
        final BaseItemObject column;
        if (item.getColumn() != null) {
            column = item.getColumn();
        } else if (item.getFolder() != null) {
            column = item.getFolder();
        } else {
            return;
        }
        getFlattenedColumns(columns, column);
    }

    /**
     * The node is added before its children are visited, so parents precede their descendants.
     * Folders are not added but are still descended into, and a null node adds nothing.
     */
    public static void getFlattenedColumns(List<ColumnInfo> columns, BaseItemObject itemObject) {
        if (itemObject instanceof ColumnInfo) {
            columns.add((ColumnInfo) itemObject);
        }
        if (itemObject != null) {
            // Each child goes back through the ItemType overload, which chooses its column or
            // folder.
            itemObject.getItem().forEach(item -> getFlattenedColumns(columns, item));
        }
    }

    /**
     * Same walk as getFlattenedColumns but collects folders, including folders nested under
     * columns.
     */
    public static List<ItemType.Folder> getFlattenedFolders(BaseItemObject itemObject) {
        List<ItemType.Folder> folders = new ArrayList<>();
        getFlattenedFolders(folders, itemObject);
        return folders;
    }

    /**
     * Uses the same column-first choice as the column walk, so a folder on an item that also has a
     * column is not reached.
     */
    public static void getFlattenedFolders(List<ItemType.Folder> folders, ItemType item) {
        BaseItemObject obj = null;
        if (item.getColumn() != null) {
            obj = item.getColumn();
        } else if (item.getFolder() != null) {
            obj = item.getFolder();
        } else {
            return;
        }
        getFlattenedFolders(folders, obj);
    }

    public static void getFlattenedFolders(List<ItemType.Folder> folders, BaseItemObject itemObject) {
        if (itemObject instanceof ItemType.Folder) {
            folders.add((ItemType.Folder) itemObject);
        }
        if (itemObject != null) {
            itemObject.getItem().forEach(item -> getFlattenedFolders(folders, item));
        }
    }

    /**
     * Migrate the smartsModules to make sure they reflect the latest changes in the schema. For example, this method
     * centralizes the place to handle version migration.
     */
    public static void migrate(SmartsModule smartsModule) {
        // Copy column embedding from property to dataset and remove the property.
        copyColumnEmbedding(smartsModule);

        // Bump version if needed
        bumpVersion(smartsModule);
    }

    /**
     * Null elements are skipped. A non-null element that is not a SmartsModule makes the cast
     * throw ClassCastException, and modules processed before it stay migrated.
     */
    public static void migrate(Collection<?> smartsModules) {
        smartsModules.stream().filter(Objects::nonNull).map(SmartsModule.class::cast).forEach(SmartsModuleUtil::migrate);
    }

    /**
     * Copy the columnEmbedding from the properties to the Datasets. The columnEmbeddingJson may contain embeddings for columns of multiple datasets.
     * If the SmartsModule has no datasets, create one per dataset id and copy all the columnEmbedding for that dataset to it. Otherwise, copy
     * the columnEmbedding to each existing dataset unless this dataset already has columnEmbedding.
     * Finally, remove the properties "ColumnEmbedding" and "column-embedding-Version".
     */
    public static void copyColumnEmbedding(SmartsModule smartsModule) {
        // A null module throws NullPointerException here, unlike bumpVersion, which ignores null.
        Objects.requireNonNull(smartsModule);
        List<DatasetInfo> datasets = smartsModule.getDatasets();
        List<PropertyType> properties = smartsModule.getProperties();
        // With no properties there is nothing to move; migrate still runs bumpVersion afterwards.
        if (properties.isEmpty()) {
            return;
        }
        // Every property needs a non-null name because equals is called on it; if several share
        // the name, findAny may return any of them.
        PropertyType columnEmbeddingProperty = properties.stream()
                .filter(p -> p.getName().equals(SmartsModuleUtil.COLUMN_EMBEDDING))
                .findAny().orElse(null);
        if (columnEmbeddingProperty == null) {
            return;
        }
        String columnEmbeddingJson = columnEmbeddingProperty.getValue();
        // A property with a null value is left in place and no dataset is changed.
        if (columnEmbeddingJson == null) {
            return;
        }
        try {
            // A parse failure jumps to the catch before anything is changed, so datasets and
            // properties stay as they were.
            List<ColumnEmbedding> columnEmbeddingsInSmartsModule = JAXBHelper.unmarshalListFromJSON(ColumnEmbedding.class, columnEmbeddingJson);

            // Groups the embeddings by dataset id, so every embedding needs a non-null dataset id.
            // For example, embeddings for datasets a, a and b give a mapped to two entries and b
            // to one.
            Map<String, List<ColumnEmbedding>> datasetToColumnEmbeddings =  columnEmbeddingsInSmartsModule.stream().collect(Collectors.
                    groupingBy(ColumnEmbedding::getDatasetId));
            // A module without datasets gets one new DatasetInfo per distinct dataset id, carrying
            // only that id and its embeddings.
            if (datasets.isEmpty()) {
                List<DatasetInfo> datasetInfos = datasetToColumnEmbeddings.entrySet().stream()
                        .map(entry -> {
                           List<ColumnEmbedding> columnEmbeddings =  entry.getValue();
                           if (!columnEmbeddings.isEmpty()) {
                               DatasetInfo dataset = new DatasetInfo();
                               dataset.setId(entry.getKey());
                               dataset.getColumnEmbeddings().addAll(columnEmbeddings);
                               return dataset;
                           }
                           return null;
                        }).filter(Objects::nonNull).collect(Collectors.toList());
                smartsModule.getDatasets().addAll(datasetInfos);
            } else {
                // Embeddings whose dataset id matches no existing dataset are dropped, and a
                // dataset that already has embeddings keeps them and gets none added. For example,
                // dataset A with none and B with three, given JSON for A, B and C: A receives its
                // group, B keeps its three, C's entries are discarded.
                for (DatasetInfo dataset : datasets) {
                    String id = dataset.getId();
                    List<ColumnEmbedding> columnEmbeddings = datasetToColumnEmbeddings.get(id);
                    List<ColumnEmbedding> columnEmbeddingsInDataset = dataset.getColumnEmbeddings();
                    if (columnEmbeddings != null && !columnEmbeddings.isEmpty() && columnEmbeddingsInDataset.isEmpty()) {
                        columnEmbeddingsInDataset.addAll(columnEmbeddings);
                    }
                }
            }
            // Runs only after a successful parse, removing both the embedding property and its
            // version property.
            removeProperty(smartsModule, COLUMN_EMBEDDING, COLUMN_EMBEDDING_VERSION_KEY);
        } catch (IOException e) {
            // The error is logged and not rethrown, so migrate still goes on to bumpVersion and
            // the property stays on the module.
            LOGGER.error("Error occurred while migrate columnEmbedding from properties to datasets for smarts-module Id {}, " +
                    "error-details: {}", smartsModule.getId(), e);
        }
    }

    /**
     * Bump the version to 1.2, and put a sentence in the property.
     */
    private static void bumpVersion(SmartsModule smartsModule) {
        if (smartsModule == null) {
            return;
        }

        // Any version other than exactly "1.2", whether lower, higher or null, is reset to "1.2".
        // A module already at "1.2" is untouched, so repeated migrate calls add only one marker
        // property.
        if (smartsModule.getVersion() == null || !"1.2".equals(smartsModule.getVersion()) ) {
            // Add a property
            List<PropertyType> properties = smartsModule.getProperties();
            PropertyType upgradeMessageProperty = new PropertyType();
            upgradeMessageProperty.setName("1.2" + SmartsModuleUtil.UPGRADE_FLAG);
            upgradeMessageProperty.setValue(SmartsModuleUtil.UPGRADE_MESSAGE);
            properties.add(upgradeMessageProperty);
            // Bump version
            smartsModule.setVersion("1.2");
        }
    }

    /**
     * Returns false for a null type instead of throwing.
     */
    public static boolean isPackageType(SmartsModule smartsModule) {
        return smartsModule.getType() != null && smartsModule.getType().equals(PACKAGE);
    }

    /**
     * Wraps the column in a new ItemType from the ObjectFactory and appends it at the end of the
     * dataset's top-level items, without checking for an existing column with the same id.
     */
    public static void addColumn(DatasetInfo dataset, ColumnInfo column) {
        ObjectFactory factory = new ObjectFactory();
        ItemType item = factory.createItemType();
        item.setColumn(column);
        dataset.getItem().add(item);
    }

    /**
     * Matches by idForExpression and descends only into folders, not into items nested under
     * columns. It removes just the first match and returns true at once; each column it reaches
     * needs a non-null idForExpression.
     */
    public static boolean deleteItemWithColumn(List<ItemType> items, String idForExpression) {
        ListIterator<ItemType> itemsIterator = items.listIterator();
        // Using ListIterator to support removal or replacement of the found item.
        while (itemsIterator.hasNext()) {
            ItemType itemType = itemsIterator.next();
            if (itemType.getColumn() != null && itemType.getColumn().getIdForExpression().equals(idForExpression)) {
                // Removes the whole ItemType from its containing list, so the list shrinks, unlike
                // deleteColumn.
                itemsIterator.remove();
                return true;
            } else if (itemType.getFolder() != null) {
                if (deleteItemWithColumn(itemType.getFolder().getItem(), idForExpression)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches by id, removes every match and returns the removed columns in the order found,
     * leaving each emptied ItemType in the tree with a null column.
     */
    public static List<ColumnInfo> deleteColumn(DatasetInfo dataset, String id) {
        List<ColumnInfo> deleted = new ArrayList<>();
        deleteColumn(dataset.getItem(), id, deleted);
        return deleted;
    }

    /**
     * A null options value is replaced by the builder defaults. Datasets are handled one at a
     * time, and a dataset removed for failure skips all later filters.
     */
    public static void filterSmartsModuleByOptions(SmartsModule smartsModule, SmartsModuleOptions options) {
        if (smartsModule == null) {
            return;
        }
        if (options == null) {
            options = new SmartsModuleOptions.SmartsModuleOptionsBuilder().build();
        }

        Iterator<DatasetInfo> it = smartsModule.getDatasets().iterator();
        while (it.hasNext()) {
            DatasetInfo ds = it.next();
            // removeDataset removes through this same iterator, which avoids
            // ConcurrentModificationException while the datasets are being walked.
            if (!options.isIncludeFailedDataSets()) {
                if (removeDataset(it, ds)) {
                    continue;
                }
            }

            if (!options.isIncludeBivariates()) {
                removeBivariates(ds);
            }

            if (!options.isIncludeColumnEmbedding()) {
                ds.getColumnEmbeddings().clear();
            }

            // The flags are mixed in sense: the three checks above remove data when an include
            // flag is false, while these remove data when an exclude flag is true.
            if (options.isExcludeStatistics()) {
                removeColumnStatistics(ds.getItem());
            }

            if (options.isExcludeSampleStatistics()) {
                removeColumnSampleStatistics(ds.getItem());
            }

            if (options.isExcludeLogicGroups()) {
                removeLogicGroups(ds);
            }

            if (options.isExcludeHierarchies()) {
                removeHierarchies(ds);
            }

            if (options.isExcludeLabels()) {
                removeLabels(ds);
            }

            // Concepts-only mode also clears phases, hierarchies, dataset labels, bivariates and
            // logic groups, whatever the other flags say.
            if (options.isConceptsOnly()){
                removeNonConcept(ds);
            }
        }
        // Marks the module FAILED whenever no dataset is left, whether all were filtered out or
        // there were none to begin with.
        if (smartsModule.getDatasets().isEmpty()) {
            smartsModule.setAnalysisState(AnalysisStateType.FAILED);
        }
        // options is never null by this point. In concepts-only mode the analysis state is cleared
        // as well, which overrides a FAILED state set just above.
        if (options != null && options.isConceptsOnly()){
            smartsModule.setAnalysisMode(null);
            smartsModule.setAnalysisState(null);
            smartsModule.setModuleCreationTime(null);
            smartsModule.setModuleLastModifiedTime(null);
        }
    }

    /**
     * Only the first analysis phase decides: a dataset with no phases is kept, one whose first
     * phase is DONE is kept even if later phases are not, and any other first state removes it.
     * The first phase must have a non-null state because equals is called on it.
     */
    private static boolean removeDataset(Iterator<DatasetInfo> iterator, DatasetInfo dataset) {
        if (!dataset.getAnalysisPhases().isEmpty() && !dataset.getAnalysisPhases().get(0).getAnalysisState().equals(AnalysisStateType.DONE)) {
            iterator.remove();
            return true;
        }
        return false;
    }

    /**
     * Removes the bivariate statistics from the dataset.
     * @param ds the dataset.
     */
    private static void removeBivariates(DatasetInfo ds) {
        if (!ds.getBivariateStatistics().isEmpty()) {
            ds.getBivariateStatistics().clear();
        }
    }

    /**
     * Removes all non-concepts. This removes labels, samples, logic groups and hierarchies from the dataset.
     * In addition, it only keeps concepts that are directly associated with the datset (i.e., concept IDs that contain "/domain/"). 
     * @param ds the dataset.
     */
    private static void removeNonConcept(DatasetInfo ds) {
        // Remove the analysis phases.
        if (!ds.getAnalysisPhases().isEmpty()) {
            // Clears the phases after the failure check in filterSmartsModuleByOptions has already
            // used them.
            ds.getAnalysisPhases().clear();
        }
        // Remove the hierarchies and labels of the datasets.
        removeHierarchies(ds);
        // Clears only dataset-level labels; filterNonConcepts nulls the column labels itself.
        removeDatasetLabels(ds);
        // Remove the bivariate statistics.
        removeBivariates(ds);
        // Remove the logic groups.
        removeLogicGroups(ds);
        // Filter the non-concept data of the columns.
        filterNonConcepts(ds.getItem());
    }

    /**
     * Removes the hierarchies from the dataset.
     * @param ds the dataset.
     */
    private static void removeHierarchies(DatasetInfo ds) {
        if (!ds.getHierarchies().isEmpty()) {
            ds.getHierarchies().clear();
        }
    }

    /**
     * Removes logic groups from the dataset.
     * @param ds the dataset.
     */
    private static void removeLogicGroups(DatasetInfo ds) {
        if (!ds.getLogicalGroups().isEmpty()) {
            ds.getLogicalGroups().clear();
        }
    }

    /**
     * Removes all labels from the dataset, both dataset labels and the labels of the columns.
     * @param ds the dataset.
     */
    public static void removeLabels(DatasetInfo ds) {
        // Column labels are cleared recursively, but only their label field, not their description
        // label.
        removeDatasetLabels(ds);
        removeColumnsLabels(ds.getItem());
    }

    /**
     * Only keeps the external semantic labels (concept IDs that contain "/domain/") from the columns.
     * @param list the list of items.
     */
    public static void filterNonConcepts(List<ItemType> list) {
        // Walks folders and columns nested under columns, clearing every column in the tree in
        // place.
        for (ItemType item : list) {
            ColumnInfo column = item.getColumn();
            if (column != null) {
                // The following are redundant with Concepts and so will be removed.
                column.setDataType(null);
                column.setDefaultAggregation(null);
                column.setExpression(null);
                column.setId(null);
                column.setLabel(null);
                column.setName(null);
                column.setPrettyName(null);
                column.setUsage(null);
                column.setDescriptionLabel(null);
                // clear SampleDistinctValueCounts
                if (!column.getSampleDistinctValueCounts().isEmpty()) {
                    column.getSampleDistinctValueCounts().clear();
                }
                // clear SampleDistinctValues
                if (!column.getSampleDistinctValues().isEmpty()) {
                    column.getSampleDistinctValues().clear();
                }
                // clear Samples
                if (!column.getSamples().isEmpty()) {
                    column.getSamples().clear();
                }
                // clear Statistics
                removeStatistics(column.getStatistics());
                // clear SampleStatistics
                removeStatistics(column.getSampleStatistics());
                // clear ValueDecorations
                if (!column.getValueDecorations().isEmpty()) {
                    column.getValueDecorations().clear();
                }

                // Keeps the semantic info object but clears its aggregation, usage, overwrites and
                // relations, leaving only filtered concepts.
                SemanticInfo semanticInfo = column.getSemanticInfo();
                if (semanticInfo != null) {
                    semanticInfo.setDefaultAggregation(null);
                    semanticInfo.setUsage(null);
                    semanticInfo.setOverwrites(null);
                    if (!column.getSemanticInfo().getRelations().isEmpty()) {
                        column.getSemanticInfo().getRelations().clear();
                    }

                    // The iterator's remove drops concepts while looping. A concept is kept only
                    // if its ID contains "/domain/" anywhere, so "a/domain/b" stays and "a/b"
                    // goes; a null concept ID throws NullPointerException.
                    Iterator<ConceptInfo> i = semanticInfo.getConcepts().iterator();
                    while (i.hasNext()) {
                        ConceptInfo concept = i.next();
                        String id = concept.getConceptID();
                        if (!id.contains("/domain/")) {
                            i.remove();
                        }
                    }
                }

                // Sub-columns need to be filtered as well
                filterNonConcepts(column.getItem());
            } else if (item.getFolder() != null) {
                filterNonConcepts(item.getFolder().getItem());
            }
        }
    }

    /**
     * Nulls the dataset's label and description label only; column labels are handled separately.
     */
    private static void removeDatasetLabels(DatasetInfo ds) {
        // There's no properties for labels... Just erase the values!
        ds.setLabel(null);
        ds.setDescriptionLabel(null);
    }

    /**
     * Recurses through both folders and columns, nulling each column's label and nothing else.
     */
    private static void removeColumnsLabels(List<ItemType> items) {
        for (ItemType item : items) {
            ColumnInfo column = item.getColumn();
            if (column != null) {
                column.setLabel(null);
                removeColumnsLabels(column.getItem());
            } else if (item.getFolder() != null) {
                removeColumnsLabels(item.getFolder().getItem());
            }
        }
    }

    /**
     * Clears only the full statistics; sample statistics are handled by
     * removeColumnSampleStatistics, so the two options work independently.
     */
    private static void removeColumnStatistics(List<ItemType> items) {
        for (ItemType item : items) {
            ColumnInfo column = item.getColumn();
            if (column != null) {
                removeStatistics(column.getStatistics());
                removeColumnStatistics(column.getItem());
            } else if (item.getFolder() != null) {
                removeColumnStatistics(item.getFolder().getItem());
            }
        }
    }

    /**
     * Same walk as removeColumnStatistics, but clears the sample statistics of every nested
     * column.
     */
    private static void removeColumnSampleStatistics(List<ItemType> items) {
        for (ItemType item : items) {
            ColumnInfo column = item.getColumn();
            if (column != null) {
                removeStatistics(column.getSampleStatistics());
                removeColumnSampleStatistics(column.getItem());
            } else if (item.getFolder() != null) {
                removeColumnSampleStatistics(item.getFolder().getItem());
            }
        }
    }

    /**
     * Clears the list in place, so the column's own statistics list is emptied.
     */
    private static void removeStatistics(List<Statistic> statistics) {
        if (!statistics.isEmpty()) {
            statistics.clear();
        }
    }

    /**
     * Descends only into folders, so columns nested under columns are never matched. Each column
     * it reaches needs a non-null id, and the forEach is safe because the list is not
     * restructured, only the column field is set to null.
     */
    private static void deleteColumn(List<ItemType> items, String id, List<ColumnInfo> deleted) {
        items.forEach(item -> {
            if (item.getColumn() != null && item.getColumn().getId().equals(id)) {
                deleted.add(item.getColumn());
                item.setColumn(null);
            } else if (item.getFolder() != null) {
                deleteColumn(item.getFolder().getItem(), id, deleted);
            }
        });
    }

    /**
     * Null columns return true. If no column has samples, null lists counting as empty, it logs
     * and returns false, and this takes precedence: an empty list or one with neither samples nor
     * data types also returns false. Samples present but every data type null returns true;
     * otherwise false.
     */
    public static boolean logMissingData(String smartsId, String datasetId, List<ColumnInfo> columns, String taskId) {
        // Null-safety
        if (columns == null) {
            return true;
        }
        if (columns.stream().map(ColumnInfo::getSamples).allMatch(samples -> samples == null || samples.isEmpty())) {
            LOGGER.info("NO SAMPLES! -> skipping {} for SmartsModule: {}, Dataset: {}", taskId , smartsId, datasetId);
            return false;
        }
        if (columns.stream().map(ColumnInfo::getDataType).allMatch(Objects::isNull)) {
            LOGGER.info("NO DATATYPES! -> skipping {} for SmartsModule: {}, Dataset: {}", taskId , smartsId, datasetId);
            return true;
        }
        return false;
    }

    /**
     * Returns the dataset for global calculations.
     */
    public static DatasetInfo getCalculations(SmartsModule smartsModule) {
        // Returns the first dataset typed CALCULATIONS, or null if none; every dataset checked
        // before a match needs a non-null type.
        return smartsModule.getDatasets().stream().filter(ds-> ds.getType().equals(DatasetType.CALCULATIONS)).findFirst().orElse(null);
    }

    /**
     * Returns the dataset for global named sets.
     */
    public static DatasetInfo getNamedSets(SmartsModule smartsModule) {
        // Same search as getCalculations for the first dataset typed NAMED_SETS; null if absent.
        return smartsModule.getDatasets().stream().filter(ds-> ds.getType().equals(DatasetType.NAMED_SETS)).findFirst().orElse(null);
    }

    /**
     * Returns true if the given dataset is a dimension.
     */
    public static boolean isDimension(DatasetInfo dataset) {
        // A null source category matches neither constant, so the method returns false.
        SourceCategoryType sct = dataset.getSourceCategory();
        return SourceCategoryType.DIMENSION_MEASURE.equals(sct)
                || SourceCategoryType.DIMENSION_REGULAR.equals(sct);
    }

    /**
     * Scans all flattened columns of the calculations dataset, nested ones included, on every
     * call; each column's idForExpression must be non-null.
     */
    public static boolean isGlobalCalculation(String idForExpression, SmartsModule smartsModule) {
        DatasetInfo globalCalculations = getCalculations(smartsModule);
        if (globalCalculations == null) {
            return false;
        }
        return getFlattenedColumns(globalCalculations).stream().map(BaseObject::getIdForExpression).anyMatch(id -> id.equals(idForExpression));
    }

    // This method retrieves column embeddings from both the old place (properties) and the new place (datasets)
    @Deprecated
    public static List<ColumnEmbedding> unMarshalColumnEmbedding(SmartsModule smartsModule) throws IOException {
        // Embeddings found on datasets take precedence; the property is parsed only when no
        // dataset has any. Parse errors are logged and rethrown.
        try {
            if (smartsModule != null) {
                List<DatasetInfo> datasets = smartsModule.getDatasets();
                List<PropertyType> properties = smartsModule.getProperties();
                // Check the datasets first
                if (!datasets.isEmpty()) {
                    List<ColumnEmbedding> columnEmbeddingsInSmartsModule = datasets.stream().flatMap(dataset
                            -> dataset.getColumnEmbeddings().stream()).collect(Collectors.toList());
                    if (!columnEmbeddingsInSmartsModule.isEmpty()) {
                        return columnEmbeddingsInSmartsModule;
                    }
                }
                // Check the properties
                if (!properties.isEmpty()) {
                    PropertyType propertyType = properties.stream()
                            .filter(p -> p.getName().equals(SmartsModuleUtil.COLUMN_EMBEDDING))
                            .findAny().orElse(null);
                    if (null != propertyType) {
                        String columnEmbeddingJson = propertyType.getValue();
                        // Returns every embedding from the property, for all datasets, without
                        // grouping them by dataset id.
                        return JAXBHelper.unmarshalListFromJSON(ColumnEmbedding.class, columnEmbeddingJson);
                    }
                }
            }
        } catch (IOException e) {
            LOGGER.error("Error occurred while un-marshaling the column embedding for smarts-module Id {}, " +
                    "error-details: {}", smartsModule.getId(), e);
            throw e;
        }
        return Collections.emptyList();
    }

    /**
     * Returns the shared immutable empty list when the module is null or has no Questions
     * property, so callers cannot add to that result.
     */
    public static List<Question> unMarshalQuestions(SmartsModule smartsModule) throws IOException {
        List<Question> questions = Collections.emptyList();
        try {
            if ((smartsModule != null) && (!smartsModule.getProperties().isEmpty())) {
                PropertyType questionsPropertyType = smartsModule.getProperties().stream()
                        .filter(p -> p.getName().equals(SmartsModuleUtil.QUESTIONS))
                        .findAny().orElse(null);
                if (null != questionsPropertyType) {
                    String questionsJson = questionsPropertyType.getValue();
                    questions = JAXBHelper.unmarshalListFromJSON(Question.class, questionsJson);
                }
            }
        } catch (IOException ex) {
            LOGGER.error("Error occurred while un-marshaling the question-generator questions for smarts-module Id {}, " +
                    "error-details: {}", smartsModule.getId(), ex);
            throw ex;
        }
        return questions;
    }

    /**
     * Removes one existing Questions property before adding the new one. If marshalling throws,
     * the old property is already gone and no replacement is added, and the exception is rethrown.
     */
    public static void marshalQuestions(SmartsModule smartsModule, List<Question> questions) throws IOException {
        String questionsJson = null;
        try {
            if (!smartsModule.getProperties().isEmpty()) {
                PropertyType questionsPropertyType = smartsModule.getProperties().stream()
                        .filter(p -> p.getName().equals(SmartsModuleUtil.QUESTIONS))
                        .findAny().orElse(null);
                if (null != questionsPropertyType) {
                    smartsModule.getProperties().remove(questionsPropertyType);
                }
            }
            questionsJson = JAXBHelper.marshalToJSON(questions);
            PropertyType questionsProp = new PropertyType();
            questionsProp.setName(SmartsModuleUtil.QUESTIONS);
            questionsProp.setValue(questionsJson);
            smartsModule.getProperties().add(questionsProp);
        } catch (IOException ex) {
            LOGGER.error("Error occurred while marshaling the question-generator questions for smarts-module Id {}, " +
                    "error-details: {}", smartsModule.getId(), ex);
            throw ex;
        }
    }

    /**
     * Same dataset lookup as unMarshalColumnEmbedding but without the property fallback, and a
     * null module yields an empty list.
     */
    public static List<ColumnEmbedding> fetchColumnEmbeddingsFromSmartsModule(SmartsModule smartsModule) {
        if (smartsModule != null) {
            List<DatasetInfo> datasets = smartsModule.getDatasets();
            if (!datasets.isEmpty()) {
                List<ColumnEmbedding> columnEmbeddingsInSmartsModule = datasets.stream().flatMap(dataset -> dataset.
                        getColumnEmbeddings().stream()).collect(Collectors.toList());
                if (!columnEmbeddingsInSmartsModule.isEmpty()) {
                    return columnEmbeddingsInSmartsModule;
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * Appends to the generated list in place, and generated entries win on an idForExpression
     * clash. The id set is built once, so repeats within the inherited list all pass: generated
     * {a} with inherited {a, b, b} adds b twice.
     */
    public static void appendFilteredColumnEmbedding(List<ColumnEmbedding> generatedColumnEmbedding, List<ColumnEmbedding> inheritedColumnEmbedding) {
        if (!inheritedColumnEmbedding.isEmpty()) {
            // Skip inherited embeddings for columns that already have a generated embedding.
            Set<String> idForExpressions = generatedColumnEmbedding.stream().map(ColumnEmbedding::getIdForExpression).collect(Collectors.toSet());
            inheritedColumnEmbedding.forEach(em -> {
                if (!idForExpressions.contains(em.getIdForExpression())) {
                    generatedColumnEmbedding.add(em);
                }
            });
        }
    }

    /**
     * Same merge rule as appendFilteredColumnEmbedding, keyed by idForExpression for encoded
     * samples.
     */
    public static void appendFilteredEncodedSamples(List<QGEncodedSamples> generatedEncodedSamples, List<QGEncodedSamples> inheritedEncodedSamples) {
        if (!inheritedEncodedSamples.isEmpty()) {
            Set<String> idForExpressions = generatedEncodedSamples.stream().map(QGEncodedSamples::getIdForExpression).collect(Collectors.toSet());
            inheritedEncodedSamples.forEach(em -> {
                if (!idForExpressions.contains(em.getIdForExpression())) {
                    generatedEncodedSamples.add(em);
                }
            });
        }
    }

    /**
     * Returns null if no property has the name; among duplicates any one may be returned.
     */
    public static PropertyType findProperty(SmartsModule sm, String propertyName) {
        return sm.getProperties().stream()
                .filter(p -> p.getName().equals(propertyName))
                .findAny().orElse(null);
    }

    /**
     * Removes every property whose name is in the given set, duplicates included, and keeps the
     * others in order. For example, [ColumnEmbedding, X, column-embedding-Version] becomes [X]. It
     * clears and refills the module's own list, so references to that list see the change.
     */
    public static void removeProperty(SmartsModule sm, String... propertyName) {
        List<PropertyType> properties = sm.getProperties();
        if (properties.isEmpty()) {
            return;
        }
        HashSet<String> propertyNames = new HashSet<>(Arrays.asList(propertyName));
        Map<Boolean, List<PropertyType>> dividedProperties = properties.stream().collect(Collectors.partitioningBy(property
                -> propertyNames.contains(property.getName())));
        properties.clear();
        properties.addAll(dividedProperties.get(false));
    }
}
