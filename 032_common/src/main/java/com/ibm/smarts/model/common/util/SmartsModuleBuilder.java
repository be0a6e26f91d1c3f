/*
 * Converts a metadata Module into a SmartsModule. buildFromModule first derives per-table key
 * types ("PK"/"FK") from item normalizations and relationship links. It then turns each visible,
 * non-excluded query subject into a dataset whose items become columns and folders, recursing
 * through nested items. Calculations and named sets become two synthetic datasets that are either
 * appended to the dataset list or stored in separate fields; finalizeIntermediateSmartsModule
 * later moves them from the list into those fields. With the shallow flag set, each column also
 * gets a default aggregation, a usage and concepts derived from its taxonomy.
 */
package com.ibm.smarts.model.common.util;

import com.ibm.bi.platform.moser.common.generated.metadata.BaseQueryItemType;
import com.ibm.bi.platform.moser.common.generated.metadata.CardinalityEnum;
import com.ibm.bi.platform.moser.common.generated.metadata.CardinalityType;
import com.ibm.bi.platform.moser.common.generated.metadata.FolderItemType;
import com.ibm.bi.platform.moser.common.generated.metadata.FolderType;
import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.NamedSet;
import com.ibm.bi.platform.moser.common.generated.metadata.ObjectType;
import com.ibm.bi.platform.moser.common.generated.metadata.QueryItem;
import com.ibm.bi.platform.moser.common.generated.metadata.QuerySubject;
import com.ibm.bi.platform.moser.common.generated.metadata.RegularAggregateType;
import com.ibm.bi.platform.moser.common.generated.metadata.TaxonomyType;
import com.ibm.smarts.model.datatype.DataTypes;
import com.ibm.smarts.model.stats.StatisticsFactory;
import com.ibm.smarts.model.value.decor.SubItemDecoration;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.BaseObject;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.DatasetType;
import com.ibm.smarts.schema.ItemType;
import com.ibm.smarts.schema.ObjectFactory;
import com.ibm.smarts.schema.SemanticInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.SourceCategoryType;
import com.ibm.smarts.schema.UsageType;
import com.ibm.smarts.schema.util.JAXBHelper;
import com.ibm.smarts.schema.util.SmartsModuleFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class SmartsModuleBuilder
{
    /**
     * One ObjectFactory shared by every DatasetInfo, ItemType, folder and ColumnInfo this builder
     * creates.
     */
    private final ObjectFactory mFactory = new ObjectFactory();
    /**
     * When true, createColumnInfo also fills semantic info, default aggregation and usage for each
     * column; it stays false unless the boolean constructor passes true.
     */
    private boolean analyzeSmartsFieldsForShallowBuilder = false;

    public SmartsModuleBuilder()
    {
        this.analyzeSmartsFieldsForShallowBuilder = false;
    }
    
    public SmartsModuleBuilder(boolean isShallowBuilder)
    {
        this.analyzeSmartsFieldsForShallowBuilder = isShallowBuilder;
    }
    
    /**
     * Consolidation is on, so the calculation and named-set datasets end up in getDatasets() after
     * the table datasets.
     */
    public SmartsModule buildFromModule(String smartsId, Module module, Set<String> excludedTables)
    {
        return buildFromModule(smartsId, module, excludedTables, true);
    }
    
    /**
     * Makes the same call as buildFromModule, so the calculation and named-set datasets sit in the
     * dataset list until finalizeIntermediateSmartsModule moves them out.
     */
    public SmartsModule buildIntermediateSmartsModuleFromModule(String smartsId, Module module, Set<String> excludedTables)
    {
        return buildFromModule(smartsId, module, excludedTables, true);
    }
    
    // Returns true if contains calculations or named sets, false otherwise
    public boolean finalizeIntermediateSmartsModule(SmartsModule intermediateSmartsModule)
    {
        Optional<DatasetInfo> calculations = Optional.empty();
        Optional<DatasetInfo> namedSets = Optional.empty();
        
        // Scan through datasets, remove calculations and namedsets
        Iterator<DatasetInfo> it = intermediateSmartsModule.getDatasets().iterator();
        while(it.hasNext())
        {
            DatasetInfo ds = it.next();
            // Matches by dataset type, not id, so any dataset typed CALCULATIONS or NAMED_SETS is
            // taken, whatever its name.
            if(ds.getType().equals(DatasetType.CALCULATIONS))
            {
                calculations = Optional.of(ds);
                // Removal goes through the iterator so the list can be changed during the scan
                // without a concurrent-modification failure.
                it.remove();
            }
            else if(ds.getType().equals(DatasetType.NAMED_SETS))
            {
                namedSets = Optional.of(ds);
                it.remove();
            }
            
            // Have we gotten all the datasets?
            if(calculations.isPresent() && namedSets.isPresent())
            {
                // The scan stops once both kinds are found, so any later datasets are not
                // examined.
                break;
            }
        }
        
        // Add them to the module
        if(calculations.isPresent())
        {
            // A kind that was absent from the list leaves the matching field unchanged.
            intermediateSmartsModule.setCalculations(calculations.get());
        }
        
        if(namedSets.isPresent())
        {
            intermediateSmartsModule.setNamedSets(namedSets.get());
        }
        
        return calculations.isPresent() || namedSets.isPresent();
    }
    
    /**
     * Order matters: key types come from the module before it is changed, and addNamedSets runs
     * before the named-set check, so named sets that exist only inside query-subject items still
     * yield a named-set dataset.
     */
    private SmartsModule buildFromModule(String smartsId, Module module, Set<String> excludedTables, boolean consolidateDatasets)
    {
        Map<String, Map<String, String>> columnKeyTypeMap = getColumnKeyTypeMap(module);

        SmartsModule container = SmartsModuleFactory.createSmartsModule();
        container.setId(smartsId);
        // Only FM package modules get type "package"; others keep the factory default.
        if(ModuleUtil.isFMPackageModule(module)) {
            container.setType("package");
        }
        
        // Null label, description or comment leave the container's values as the factory set them.
        if (null != module.getLabel()) {container.setName(module.getLabel());}
        if (null != module.getDescription()) {container.setDescription(module.getDescription());}
        if (null != module.getComment()) {container.setComment(module.getComment());}
        List<DatasetInfo> datasets = container.getDatasets();

        // Query subjects are processed in module order. A subject is skipped if its own hidden
        // flag is set, if a folder on its tree-view path is hidden, or if its identifier is in
        // excludedTables; a null excludedTables excludes nothing.
        module.getQuerySubject().forEach(qs -> {
            if (isQuerySubjectVisible(module, qs)) {
                if (excludedTables == null || !excludedTables.contains(qs.getIdentifier())) {
                    // A subject with no key information gets an empty map, so its columns end up
                    // with a null key type.
                    Map<String, String> keyTypeMap = columnKeyTypeMap.containsKey(qs.getIdentifier())
                        ? columnKeyTypeMap.get(qs.getIdentifier())
                        : Collections.emptyMap();

                    datasets.add(createDatasetInfo(qs, keyTypeMap));
                }
            }
        });

        // Analytics fields.

        DatasetInfo calculations = module.basicGetCalculation() == null || module.basicGetCalculation().isEmpty()
            ? null
            : createDatasetInfo("_global_calculations", DatasetType.CALCULATIONS, module.getCalculation());
      
        // This mutates the passed module: every build appends the collected named sets to
        // module.getNamedSet() again.
        addNamedSets(module); // Add any NamedSets items to the module's NamedSet list
        // basicGetNamedSet is checked for null or empty before getNamedSet is read, so a module
        // with no named sets yields no named-set dataset.
        DatasetInfo namedSets = module.basicGetNamedSet() == null || module.basicGetNamedSet().isEmpty()
            ? null
            : createDatasetInfo("_global_namedSets", DatasetType.NAMED_SETS, module.getNamedSet());
        
        // With consolidation, the calculations dataset is appended before the named-set dataset. A
        // null dataset is simply not added.
        if(consolidateDatasets)
        {
            if (calculations != null) {datasets.add(calculations);}
            if (namedSets != null) {datasets.add(namedSets);}
        }
        else
        {
            // Without consolidation, the fields are set even when null, which clears any earlier
            // value.
            container.setCalculations(calculations);
            container.setNamedSets(namedSets);
        }

        return container;
    }

    /**
     * Copies id, name and texts from the query subject and marks the dataset as DATASETS. Its
     * items are converted recursively using this subject's key-type map.
     */
    public DatasetInfo createDatasetInfo(QuerySubject querySubject, Map<String, String> keyTypeMap) {
        // Dataset (QuerySubject) information
        DatasetInfo dataset = mFactory.createDatasetInfo();
        setBaseObjectProperty(dataset, querySubject);
        dataset.setType(DatasetType.DATASETS);
        dataset.setSourceCategory(createSourceCategoryType(querySubject.getSourceCategory()));

        // Item information
        dataset.getItem().addAll(createItems(querySubject.getItem(), keyTypeMap));

        return dataset;
    }

    /**
     * Builds a synthetic dataset whose id and name are both qualifiedId. Each entry becomes one
     * item holding a column, and no source category is set.
     */
    public DatasetInfo createDatasetInfo(String qualifiedId, DatasetType type, List<? extends BaseQueryItemType> calculations) {
        // Dataset (QuerySubject) information
        DatasetInfo dataset = mFactory.createDatasetInfo();
     
        dataset.setId(qualifiedId);
        dataset.setName(qualifiedId);
        dataset.setType(type);
        // Item information
        calculations.forEach(c -> {
            ItemType item = mFactory.createItemType();
            // The empty map means these columns always get a null key type.
            item.setColumn(createColumnInfo(c, Collections.emptyMap()));

            dataset.getItem().add(item);
        });

        return dataset;
    }

    /**
     * The folder's items get the same keyTypeMap, so key types from the enclosing query subject
     * also apply to columns nested in folders.
     */
    public ItemType.Folder createFolder(com.ibm.bi.platform.moser.common.generated.metadata.ItemType.Folder folder, Map<String, String> keyTypeMap) {
        // Folder/Item information
        ItemType.Folder result = mFactory.createItemTypeFolder();
        setBaseObjectProperty(result, folder);
        result.getItem().addAll(createItems(folder.getItem(), keyTypeMap));

        return result;
    }

    /**
     * Builds a column from a query item or named set, then recurses into its sub-items with the
     * same keyTypeMap. It can therefore return a tree of columns.
     */
    public ColumnInfo createColumnInfo(BaseQueryItemType queryItem, Map<String, String> keyTypeMap) {
        // ColumnInfo (QueryItem) information
        ColumnInfo column = mFactory.createColumnInfo();
        setBaseObjectProperty(column, queryItem);
        column.setSourceCategory(createSourceCategoryType(queryItem.getSourceCategory()));
        // A missing source datatype gives the unknown type instead of a null data type.
        if (queryItem.getDatatype() != null) {
            column.setDataType(ModuleDataTypeUtil.createDataType(queryItem.getDatatype()));
        } else {
            column.setDataType(DataTypes.getUnknownType());
        }
        // Every column gets exactly one nullable statistic; a null isNullable counts as false.
        boolean nullable = queryItem.isNullable() == null ? false : queryItem.isNullable().booleanValue();
        column.getStatistics().add(StatisticsFactory.createNullable(nullable));
        // The lookup uses the column id, which setBaseObjectProperty copied from the source
        // identifier. For example, a map {"x" → "PK"} gives "PK" to the column with identifier x
        // and null to all others.
        column.setKeyType(keyTypeMap == null ? null : keyTypeMap.getOrDefault(column.getId(), null));
        column.setExpression(queryItem.getExpression());
        
        // Item information
        column.getItem().addAll(createItems(queryItem.getItem(), keyTypeMap));

        // Marks columns that sit inside another query item, which means two levels of parents must
        // be present.
        if (hasQueryItemParent(queryItem)) {
            column.getValueDecorations().add(new SubItemDecoration());
        }
        // The shallow path fills analysis fields straight from the source metadata.
        if (analyzeSmartsFieldsForShallowBuilder) {
            // Semantic info must exist before reMapTaxonomyToConcepts runs, because that method
            // adds to its concept list.
            if (column.getSemanticInfo() == null) {
                column.setSemanticInfo(new SemanticInfo());
            }
            column.setDefaultAggregation(reMapAggregation(queryItem.getRegularAggregate()));
            column.setUsage(reMapUsageType(queryItem.getUsage()));
            reMapTaxonomyToConcepts(queryItem.getTaxonomy(),column);
        }
        return column;
    }

    /**
     * Looks two levels up: the item's parent must be a metadata ItemType, and that ItemType's
     * parent must be a QueryItem.
     */
    private boolean hasQueryItemParent(BaseQueryItemType queryItem) {
        boolean hasQueryItemParent = false;
        Object parentItem = queryItem.getParent();
        if (parentItem != null && parentItem instanceof com.ibm.bi.platform.moser.common.generated.metadata.ItemType) {
            Object parentOfItem = ((com.ibm.bi.platform.moser.common.generated.metadata.ItemType) parentItem).getParent();
            if (parentOfItem != null && parentOfItem instanceof QueryItem) {
                hasQueryItemParent = true;
            }
        }
        return hasQueryItemParent;
    }

    /***
     * Usage type mapping from FM source metadata to the locally defined schema, copied through JSON.
     * Returns null if the usage type is null or cannot be converted.
     */
    public static UsageType reMapUsageType(com.ibm.bi.platform.moser.common.generated.metadata.UsageType usageType) {
        if(usageType == null) { return null; }
        try {
            // Conversion goes through the JSON form of the value. Only IOException is caught and
            // turned into null; runtime exceptions from marshalling propagate.
            String json = JAXBHelper.marshalToJSON(usageType);
            return JAXBHelper.unmarshalFromJSON(UsageType.class, json);
        } catch (IOException e) {
        }
        return null;
    }

    /***
     * Taxonomy type mapping from FM source metadata to the concepts of the given column.
     */
    private static void reMapTaxonomyToConcepts(List<TaxonomyType> taxonomyTypes,ColumnInfo columnInfo) {
        // This requires columnInfo.getSemanticInfo() to be non-null, which createColumnInfo
        // ensures before calling.
        reMapTaxonomyToConcepts(taxonomyTypes,columnInfo.getSemanticInfo().getConcepts());
    }

    /**
     * Null concept lists from TaxonomyUtil.getConcept are dropped, and the rest are flattened in
     * taxonomy order. New concepts are appended to existingConceptList.
     */
    public static void reMapTaxonomyToConcepts(List<TaxonomyType> taxonomyTypes,List<ConceptInfo> existingConceptList) {
        // For each taxonomy id used in the source-metadata, strip out the concept value, flatten, and resolve final concept:
        // a) if taxonomy class is cGeoLocation or cTime => add the concept in the common domain ontology
        // b) if taxonomy class is cNone                  => add 'owl:Nothing'
        // c) all others are ignored

        List<String> taxonomyIds = taxonomyTypes.stream()
                                                .map(TaxonomyUtil::getConcept)
                                                .filter(Objects::nonNull)
                                                .flatMap(Collection::stream)
                                                .collect(Collectors.toList());

        // Each "cNone" concept appends a new owl:Nothing entry, so two such taxonomies add two
        // entries.
        for(String newConcept : taxonomyIds) {
            TaxonomyTypeWrapper tax = TaxonomyUtil.getTaxonomyType(newConcept);
            if (tax.getClazz().equals("cGeoLocation") || tax.getClazz().equals("cTime")) {
                addNestedConcept(existingConceptList, newConcept);
            } else if (tax.getClazz().equals("cNone")) {
                existingConceptList.add(createOWLNothingConcept());
            }
        }
    }

    /**
     * The concept is appended to conceptList in every case, even when it was found there already.
     * Its confidence is forced to 1.0 either way.
     */
    public static ConceptInfo addNestedConcept(List<ConceptInfo> conceptList,String conceptName)
    {
        ConceptInfo conceptInfo = findExistingConceptOrCreateNew(conceptList,conceptName);                     
        conceptInfo.setConfidence(1.0f);
        conceptList.add(conceptInfo);
        return conceptInfo;
    }
    
    /**
     * A concept matches only if both its name and its ontology id equal the common-domain
     * ontology; the first match in list order wins.
     */
    private static ConceptInfo findExistingConceptOrCreateNew(List<ConceptInfo> conceptList, String conceptName) {
        for(ConceptInfo concept : conceptList) {
            if(ConceptsUtil.getConceptName(concept).equals(conceptName) &&
               ConceptsUtil.getOntologyId(concept).equals("http://www.ibm.com/ontologies/waca/domain/common")) {
                return concept;
            }
        }
        return createDomainCommonConcept(conceptName);
    }
    
    /**
     * The id is the common-domain ontology URI, then '#', then the name; "Year", for instance,
     * becomes that URI followed by "#Year".
     */
    public static ConceptInfo createDomainCommonConcept(String conceptName) {
        ConceptInfo conceptInfo = new ConceptInfo();
        conceptInfo.setConceptID(makeConceptId(conceptName));
        conceptInfo.setConfidence(1.0f);
        return conceptInfo;
    }

    /**
     * Unlike domain concepts, no confidence is set here.
     */
    public static ConceptInfo createOWLNothingConcept() {
        ConceptInfo conceptInfo = new ConceptInfo();
        conceptInfo.setConceptID("owl:Nothing");
        return conceptInfo;
    }

    /**
     * The name is appended as is, with no escaping.
     */
    private static String makeConceptId(String conceptName) {
        StringBuilder strBuilder = new StringBuilder("http://www.ibm.com/ontologies/waca/domain/common");
        strBuilder.append("#");
        strBuilder.append(conceptName);
        return strBuilder.toString(); 
    }

    /***
     * Explicit mapping of FM aggregation types to SMARTS aggregation types; null and unmapped types become NONE.
     */
    public static AggregationType reMapAggregation(RegularAggregateType regularAggregateType) {
        AggregationType smartsAggregationType = AggregationType.NONE;
        if(regularAggregateType == null) {
            return smartsAggregationType;
        } 
        // TOTAL is the only constant whose name changes, becoming SUM.
        switch (regularAggregateType) {
            case AVERAGE:
                smartsAggregationType = AggregationType.AVERAGE;
                break;
            case COUNT_DISTINCT:
                smartsAggregationType = AggregationType.COUNT_DISTINCT;
                break;
            case COUNT:
                smartsAggregationType = AggregationType.COUNT;
                break;
            case TOTAL:
                smartsAggregationType = AggregationType.SUM;
                break;
            case MAXIMUM:
                smartsAggregationType = AggregationType.MAXIMUM;
                break;
            case MINIMUM:
                smartsAggregationType = AggregationType.MINIMUM;
                break;
            // Any other source aggregation, including ones added to the enum later, maps to NONE.
            default:
                smartsAggregationType = AggregationType.NONE;
                break;
        }
        return smartsAggregationType;
    }
    // Converts visible query items, named sets and folders; hidden ones are skipped.
    private List<ItemType> createItems(List<com.ibm.bi.platform.moser.common.generated.metadata.ItemType> items, Map<String, String> keyTypeMap) {
        List<ItemType> results = new ArrayList<>();
        
        items.stream()
             .forEach( i -> {

                 // Entries with none of the three kinds are dropped.
                 if ((i.getQueryItem() != null) || (i.getNamedSet() != null) || (i.getFolder() != null)) {
                     ItemType item = null;

                     // The kinds are checked in this order: query item, named set, folder. A
                     // hidden member falls through to the next kind, and if none qualifies the
                     // entry is skipped.
                     if (i.getQueryItem() != null && !isHidden(i.getQueryItem())) {
                         item = mFactory.createItemType();
                         item.setColumn(createColumnInfo(i.getQueryItem(), keyTypeMap));
                     } else if (i.getNamedSet() != null && !isHidden(i.getNamedSet())) {
                         item = mFactory.createItemType();
                         // A named set becomes a column, like a query item, rather than a separate
                         // item kind.
                         item.setColumn(createColumnInfo(i.getNamedSet(), keyTypeMap));
                     } else if (i.getFolder() != null && !isHidden(i.getFolder())) {
                         item = mFactory.createItemType();
                         // createFolder calls back into createItems, so folders nest to any depth.
                         item.setFolder(createFolder(i.getFolder(), keyTypeMap));
                     }

                     if (item != null) {
                         results.add(item);
                     }
                 }
             });
        
        return results;
    }

    /**
     * A null hidden flag counts as visible.
     */
    public boolean isHidden(ObjectType qi) {
        return qi.isHidden() != null && qi.isHidden();
    }

    /**
     * A null hidden flag on the subject counts as visible, and then the folder tree decides.
     */
    public static boolean isQuerySubjectVisible(Module module, QuerySubject qs) { 
        Boolean hidden = qs.isHidden(); 
        if ((hidden != null) && (hidden.booleanValue() == true)) { 
                return false; 
        } 
        List<FolderType> folderList = module.getMetadataTreeView(); 
        boolean inHiddenFolder = isInHiddenFolder(folderList, qs.getIdentifier());   
        return !inHiddenFolder; 
    }   

    /**
     * A fresh parent map is built on each call. Each top-level folder is searched for the deepest
     * folder referencing qsId, then the walk goes up through recorded parents until it meets a
     * hidden folder or a folder with no recorded parent.
     */
    private static boolean isInHiddenFolder(List<FolderType> folderList, String qsId) 
    { 
            Map<String, FolderType> folderParentMap = new HashMap<String, FolderType>(); 
            boolean isHidden = false; 

            for (FolderType folder : folderList) {   
                    FolderType containedFolder = findInFolder(folder, folderParentMap, qsId); 
                    if (containedFolder != null) { 
                            // Walk up the parent chain looking for a hidden folder
                            FolderType cFolder = containedFolder; 
                            while (cFolder != null) { 
                                    Boolean hiddenFlag  = cFolder.isHidden(); 
                                    if ((hiddenFlag != null) && (hiddenFlag.booleanValue() == true)) { 
                                            isHidden = true; 
                                            break; 
                                    } 
                                    // Top-level folders and folders without an identifier have no
                                    // entry in the map, so the walk ends at them.
                                    cFolder = folderParentMap.get(cFolder.getIdentifier()); 
                            } 
                    } 
            } 
            return isHidden; 
    }
    
    /**
     * Depth-first search. A folder whose direct item references qsId, by ref or by defLink ref, is
     * returned and stops the scan; otherwise a match found in a later subfolder overwrites an
     * earlier one. Null means no match, and parents of visited subfolders are recorded on the way
     * down.
     */
    private static FolderType findInFolder(FolderType folder, Map<String, FolderType> folderParentMap, String qsId) { 
        FolderType containingFolder = null; 
         
        List<FolderItemType> folderItems = folder.getFolderItem(); 
        for (FolderItemType folderItem : folderItems) { 
                FolderType aFolder = folderItem.getFolder(); 

                if (((folderItem.getRef() != null) && folderItem.getRef().equals(qsId)) || 
                        (folderItem.getDefLink() != null && folderItem.getDefLink().getRef().equals(qsId))) { 
                        containingFolder = folder; 
                        break; 
                }       
                else if (aFolder != null) { 
                        if (aFolder.getIdentifier() != null) { 
                                // A subfolder without an identifier is not recorded, so the upward
                                // walk cannot pass through it.
                                folderParentMap.put(aFolder.getIdentifier(), folder); 
                        } 
                        FolderType cFolder = findInFolder(aFolder, folderParentMap, qsId); 
                        if (cFolder != null) { 
                                containingFolder = cFolder; 
                        } 
                } 
        } 
         
        return containingFolder; 
    }

    /**
     * The source identifier becomes the target id; column key-type lookups rely on this.
     */
    private void setBaseObjectProperty(BaseObject target, ObjectType source ) {
        target.setId(source.getIdentifier());
        target.setIdForExpression(source.getIdForExpression());
        target.setName(source.getLabel());
        target.setDescription(source.getDescription());
        target.setComment(source.getComment());
    }

    /**
     * Maps by the enum's string value; a null source gives a null category.
     */
    private SourceCategoryType createSourceCategoryType(com.ibm.bi.platform.moser.common.generated.metadata.SourceCategoryType type) {
        return (type!=null) ? SourceCategoryType.fromValue(type.value()) : null;
    }

    /**
     * The outer key is a query subject id, or a cardinality ref from a relationship. The inner map
     * goes from column id to "PK" or "FK".
     */
    public Map<String, Map<String, String>> getColumnKeyTypeMap(Module module) {
        Map<String, Map<String, String>> map = new HashMap<>();

        // Collect from QuerySubject
        module.getQuerySubject().forEach( qs -> {
            if (qs.getItemNormalization() != null) {
                Map<String, String> v = map.computeIfAbsent(qs.getIdentifier(), (k) -> new HashMap<> ());
                qs.getItemNormalization().getItemNormalizationGroup().forEach( g -> {
                    if (g.getKey() != null) {
                        // Each normalization group with a key marks its referenced item as "PK"
                        // for this subject.
                        v.put(g.getKey().getItemRef(), "PK");
                    }
                });
            }
        });

        // Collect from Relationship
        module.getRelationship().forEach( r -> 
            r.getLink().forEach(l -> {
                // Each link updates both ends: the left cardinality's ref names one table and
                // leftRef names its column, and the right side likewise.
                processLink(map, r.getLeft(), l.getLeftRef());
                processLink(map, r.getRight(), l.getRightRef());
            })
        );

        return map;
    }

    /**
     * Merge rule: an existing value other than "FK" is kept, otherwise the link's key type
     * replaces it. For example, "PK" followed by an "FK" link stays "PK", while "FK" followed by a
     * 1..1 link becomes "PK".
     */
    private void processLink(Map<String, Map<String, String>> map, CardinalityType card, String columnId) {
        String keyType = getKeyType(card);
        
        map.compute(card.getRef(), (k,v) -> {
            if (v == null) {
                Map<String, String> columnMap = new HashMap<String, String>();
                columnMap.put(columnId, keyType); 
                return columnMap;
            }
            v.compute(columnId, (k1,v1) -> (v1 != null && !v1.equals("FK"))? v1: keyType);
            return v;
        });
    }

    /**
     * Only a minimum and maximum cardinality of ONE give "PK"; 0..1 or 1..n give "FK".
     */
    private String getKeyType(CardinalityType card) {
        if (card.getMaxcard().equals(CardinalityEnum.ONE) && 
            card.getMincard().equals(CardinalityEnum.ONE)) {

            return "PK";
        }

        return "FK";
    }
    
    /**
     * Collects named sets from every query subject's items, including those nested in query items,
     * and appends them to the module's own named-set list.
     */
    private void addNamedSets(Module module)
    {
        List<NamedSet> namedSets = new ArrayList<>();
     
        List<QuerySubject> querySubjects = module.getQuerySubject();
        for(QuerySubject qs : querySubjects) {
            addNamedSets(qs.getItem(), namedSets);
        }
        
        // add to the model itself
        if(!namedSets.isEmpty()) {
            module.getNamedSet().addAll(namedSets);
        }
    }
    
    private void addNamedSets(List<com.ibm.bi.platform.moser.common.generated.metadata.ItemType> itemTypes, List<NamedSet> namedSets) {
        // A null item list is allowed and adds nothing.
        if(itemTypes != null) {
            for(com.ibm.bi.platform.moser.common.generated.metadata.ItemType itemType : itemTypes) {
                // is a named set
                NamedSet ns = itemType.getNamedSet();
                if(ns != null) {
                    namedSets.add(ns);
                }
                
                // The recursion goes into query items only; named sets inside folders are not
                // collected here.
                QueryItem qi = itemType.getQueryItem();
                if(qi != null) {
                    // recursively add named sets
                    addNamedSets(qi.getItem(), namedSets);
                }
            }
        }
    }
    
}
