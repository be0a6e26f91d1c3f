/*
 * Produces the SmartsModule for a build from the given module, the stored module info and the
 * builder settings. process prefers a module already held in the info, then one reloaded from
 * storage when updating, trimming either to the analysis scope. Otherwise a deep analysis starts
 * from an empty module, and a shallow one builds a module whose datasets are copied from parent
 * SmartsModules that the module's use specs name. For the copy, each visible query subject's
 * parent dataset is cloned and its items filtered to the visible query items. Bivariates and
 * logical groups that point at dropped columns are then cleaned up, using the dataset-to-parent id
 * map filled during the copy.
 */
package com.ibm.smarts.smartsmodule.builder.internal;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.QueryItem;
import com.ibm.bi.platform.moser.common.generated.metadata.QuerySubject;
import com.ibm.smarts.ca.core.impl.SmartsCaCoreHelper;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.SmartsModuleInfo;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.model.common.util.ModuleUtil;
import com.ibm.smarts.model.common.util.SmartsModuleBuilder;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.BaseObject;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.DatasetType;
import com.ibm.smarts.schema.InScopeTable;
import com.ibm.smarts.schema.ItemType;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsModuleFactory;
import com.ibm.smarts.schema.util.SmartsModuleUtil;
import com.ibm.smarts.smartsmodule.builder.SmartsModuleBuilderSettings;
import com.ibm.smarts.smartsmodule.builder.exceptions.SmartsBuilderException;
import com.ibm.smarts.store.api.provider.IPersistenceProvider;
import com.ibm.smarts.store.api.query.IRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartsModulePreProcessor {

  private static final Logger LOGGER = LoggerFactory.getLogger(SmartsModulePreProcessor.class);
  private SmartsModulePreProcessor() {
  }

  /**
   * The order of checks matters: a module held in smartsModuleInfo is returned even when isUpdate
   * is false, and storage is read only when no module was supplied. A null smartsModuleInfo on
   * update reaches retrieveSmartsModuleFromStorage with a null URI, which raises
   * SmartsBuilderException.
   */
  public static SmartsModule process(Module module, SmartsModuleInfo smartsModuleInfo, SmartsModuleBuilderSettings settings) throws SmartsBuilderException {
    if (settings == null) {
      throw new SmartsBuilderException("settings are required");
    }

    AnalysisScope analysisScope = settings.getAnalysisScope();
    boolean isDeepAnalysis = settings.isDeepAnalysis();
    boolean isUpdateSmartsModule = settings.isUpdate();

    SmartsModule smartsModule = (smartsModuleInfo != null) ? smartsModuleInfo.getSmartsModule() : null;
    String resoureceURI = (smartsModuleInfo != null) ? smartsModuleInfo.getSmartsModuleUri() : null;

    if (smartsModule != null) {
      if (analysisScope != null) {
        shrinkSmartsModule(smartsModule, analysisScope);
      }
    } else if (isUpdateSmartsModule) {
      try
      {
        smartsModule = retrieveSmartsModuleFromStorage(settings, resoureceURI, analysisScope);
      } catch (IOException e) {
        throw new SmartsBuilderException(e);
      }
    }

    if (smartsModule != null) {
      return smartsModule;
    }

    // Only reached when no existing module was found; the deep flag picks between inheriting from
    // parents and a bare module that carries just the module's metadata.
    if (!isDeepAnalysis) {
      return getInitialSmartsModuleWithInheritance(settings.getRequestContext(), module, settings.getPersistenceProvider(),settings.getSmartsModuleOptions());
    } else {
      return createEmptySmartsModule(module);
    }

  }

  /**
   * Trims the datasets in place. For example, datasets {a, b, c} with in-scope {a, b} and
   * out-of-scope {b} leave only {a}; an empty in-scope set keeps every dataset except the
   * out-of-scope ones.
   */
  public static void shrinkSmartsModule(SmartsModule smartsModule, AnalysisScope analysisScope) throws SmartsBuilderException {
    if (analysisScope == null) {
      return;
    }
    Set<String> tableIds = analysisScope.getInScopeTables().stream().map(t -> t.getTableID()).collect(Collectors.toSet());
    Set<String> excludedTableIds = analysisScope.getOutScopeTables().stream().map(t -> t.getTableID()).collect(Collectors.toSet());
    Set<String> smDSIds = smartsModule.getDatasets().stream().map(d -> d.getId()).collect(Collectors.toSet());
    // A module with no datasets returns before the containment check, so any in-scope ids pass
    // unchecked.
    if (smDSIds.isEmpty()) {
      return;
    }

    // Every in-scope table must exist as a dataset; one missing id fails the whole call before
    // anything is removed.
    if (!smDSIds.containsAll(tableIds)) {
      throw new SmartsBuilderException("tableIDs in analysisScope were not found in SmartsModule");
    }
    if (!tableIds.isEmpty()) {
      smartsModule.getDatasets().removeIf(ds -> !tableIds.contains(ds.getId()));
    }
    smartsModule.getDatasets().removeIf(ds -> excludedTableIds.contains(ds.getId()));
  }

  public static SmartsModule retrieveSmartsModuleFromStorage(SmartsModuleBuilderSettings settings, String resourceURI, AnalysisScope analysisScope) throws IOException, SmartsBuilderException {
    SmartsModule smartsModule;
    if (resourceURI == null) {
      throw new SmartsBuilderException("Resource URI must be provided to retrieve the smartsModule");
    }

    String id = SmartsCaCoreHelper.extractModuleId(resourceURI);
    // The id part is taken from the URI and used as the store key; the loaded module is trimmed to
    // the scope before it is returned.
    smartsModule = settings.getPersistenceProvider().get(settings.getRequestContext(), id, Collections.emptyList(), settings.getSmartsModuleOptions()).getRecord();
    if (smartsModule == null) {
      throw new SmartsBuilderException("Can't update a non existent smarts module");
    }

    shrinkSmartsModule(smartsModule, analysisScope);

    return smartsModule;

  }

  private static SmartsModule getInitialSmartsModuleWithInheritance(RequestContext context, Module module, IPersistenceProvider persistenceProvider,SmartsModuleOptions options) throws SmartsBuilderException {
    if (module == null) {
      throw new SmartsBuilderException("No Module provided");
    }
    Map<String, SmartsModule> parentSmartsModules = new HashMap<>();
    if (persistenceProvider != null) {
      // Each use spec with a store ID is loaded by that ID; a null record or a
      // ResponseProcessingException leaves that parent out instead of failing the build. Parents
      // are keyed by the use spec identifier, which is the prefix that query subject refs carry
      // before the first dot.
      for (Module.UseSpec spec : module.getUseSpec()) {
        SmartsModule sm = null;
        String storeID = spec.getStoreID();
        if(storeID != null) {
          try {
            IRecord<SmartsModule> record = persistenceProvider.get(context, storeID, Collections.emptyList(),options);
            sm = record != null ? record.getRecord() : null;
          }
          catch(JaxRs20Exceptions.ResponseProcessingException e) {
            sm = null;
          }
        }
        if (sm != null) {
          parentSmartsModules.put(spec.getIdentifier(), sm);
        }
      }
    }
    return inheritFromParentsSmartsModules(module, parentSmartsModules);
  }

  /**
   * Builds the module first, filling dsId2ParentDsId as a side effect, and only then cleans up,
   * since the cleanup needs that map.
   */
  public static SmartsModule inheritFromParentsSmartsModules(Module module, Map<String, SmartsModule> parentSmartsModules) {
    Map<String, String> dsId2ParentDsId = new HashMap<>();
    SmartsModule sm = getNewSmartsModule(module, parentSmartsModules, dsId2ParentDsId);
    removeExcessBivariatesAndLogicalGroups(sm, parentSmartsModules, dsId2ParentDsId);
    return sm;
  }

  private static void removeExcessBivariatesAndLogicalGroups(SmartsModule sm, Map<String, SmartsModule> parentSmartsModules, Map<String, String> dsId2ParentDsId) {
    if (parentSmartsModules == null || parentSmartsModules.isEmpty()) {
      return;
    }
    // Holds, per parent dataset id, the ids of all its flattened columns; if two parents share a
    // dataset id, the list put last replaces the earlier one.
    HashMap<String, List<String>> dsIDToColumnIds = new HashMap<>();
    populateDsIdToColIdsMap(parentSmartsModules.values(), dsIDToColumnIds);
    sm.getDatasets().forEach(ds -> {
      List<String> currentColumnIds = SmartsModuleUtil.getFlattenedColumns(ds).stream().map(t -> t.getId()).collect(Collectors.toList());
      // Any column the parent dataset had but the filtered copy lacks is passed to the bivariate
      // and logical group cleanups of that dataset, so entries that refer to the dropped column
      // can be removed.
      dsIDToColumnIds.get(dsId2ParentDsId.get(ds.getId())).stream().filter(id -> !currentColumnIds.contains(id)).forEach(id -> {
        CommonUtil.cleanupBivariates(ds, id);
        CommonUtil.cleanupLogicalGroups(ds, id);
      });
    });
  }

  /**
   * Returns a one-dataset shell module with the parent's id, or null when the parent has no
   * dataset with the given id, which makes the caller skip that query subject.
   */
  private static SmartsModule getSMDataSetWithFilteredColumnInfo(SmartsModule parentSmartsModule, String parentQuerySubjectId,
      QuerySubject moduleQS, Map<String, QueryItem> idToVisibleQueryItemsMapFromModule) {
    SmartsModule shellSmartsModule = null;
    //TODO: Filter out logical groups...
    Optional<DatasetInfo> dataset = parentSmartsModule.getDatasets().stream().filter(ds -> ds.getId() != null && ds.getId().equals(parentQuerySubjectId)).findAny();
    DatasetInfo datasetWithFilteredColumns = dataset.map(datasetInfo -> copyDataSetInfoFilteringOnColumnsFound(datasetInfo, moduleQS, idToVisibleQueryItemsMapFromModule))
        .orElse(null);

    if (datasetWithFilteredColumns != null) {
      shellSmartsModule = SmartsModuleFactory.createSmartsModule();
      shellSmartsModule.setId(parentSmartsModule.getId());
      shellSmartsModule.getDatasets().add(datasetWithFilteredColumns);
    }
    return shellSmartsModule;
  }

  private static DatasetInfo copyDataSetInfoFilteringOnColumnsFound(DatasetInfo datasetFromParent, QuerySubject moduleQS,
      Map<String, QueryItem> idToVisibleQueryItemsMapFromModule) {
    // A deep copy, as filterItems and the cleanup of logical groups change the copied parts in
    // place, and other query subjects may inherit the same parent dataset.
    try {
      datasetFromParent = (DatasetInfo) datasetFromParent.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
    // The new dataset takes its id and expression id from the module's query subject, while name,
    // labels, type and analysis data come from the cloned parent dataset.
    DatasetInfo result = new DatasetInfo();
    result.setId(moduleQS.getIdentifier());
    result.setIdForExpression(moduleQS.getIdForExpression());
    result.setName(datasetFromParent.getName());
    result.setLabel(datasetFromParent.getLabel());
    result.setDescription(datasetFromParent.getDescription());
    result.setDescriptionLabel(datasetFromParent.getDescriptionLabel());
    result.setComment(datasetFromParent.getComment());
    result.setCommentLabel(datasetFromParent.getCommentLabel());
    result.setType(datasetFromParent.getType());
    result.getLogicalGroups().addAll(datasetFromParent.getLogicalGroups());
    result.getHierarchies().addAll(datasetFromParent.getHierarchies());
    result.getBivariateStatistics().addAll(datasetFromParent.getBivariateStatistics());
    result.getAnalysisPhases().addAll(datasetFromParent.getAnalysisPhases());
    result.getColumnEmbeddings().addAll(datasetFromParent.getColumnEmbeddings());

    // With no visible query items to filter on, every parent item is kept unfiltered.
    if (idToVisibleQueryItemsMapFromModule == null || idToVisibleQueryItemsMapFromModule.isEmpty()) {
      result.getItem().addAll(datasetFromParent.getItem());
    } else {
      List<ItemType> items = getFilteredItems(datasetFromParent, idToVisibleQueryItemsMapFromModule);
      result.getItem().addAll(items);
    }
    return result;
  }

  private static List<ItemType> getFilteredItems(DatasetInfo parentDataSet, Map<String, QueryItem> idToQIMapFromModule) {
    // Only the top-level list is copied here; filterItems still changes folder and column item
    // lists inside it, which belong to the cloned dataset.
    List<ItemType> filteredItemsFromParent = new ArrayList<>(parentDataSet.getItem());
    filterItems(filteredItemsFromParent, parentDataSet.getId(), idToQIMapFromModule);
    return filteredItemsFromParent;
  }

  /**
   * Walks folders and columns recursively, removing through the iterator so the list can change
   * during the walk. A column stays only if its unique id, built from the parent id and column id,
   * is a visible query item key; a kept column takes that item's expression id and its nested
   * items are filtered with the column's own unique id as their parent id.
   */
  private static void filterItems(List<ItemType> itemsFromParent, String parentId, Map<String, QueryItem> idToQiMap) {
    ListIterator<ItemType> itemsFromParentItr = itemsFromParent.listIterator();
    while (itemsFromParentItr.hasNext()) {
      ItemType type = itemsFromParentItr.next();
      if (type.getFolder() != null) {
        filterItems(type.getFolder().getItem(), parentId, idToQiMap);
        // A folder left with no items after filtering is removed as well.
        if (type.getFolder().getItem().isEmpty()) {
          itemsFromParentItr.remove();
        }
      } else {
        //if QI from parent is not present in QI from module remove it
        if (!idToQiMap.containsKey(CommonUtil.getUniqueId(parentId, type.getColumn().getId()))) {
          itemsFromParentItr.remove();
        } else {
          String idForExpression = idToQiMap.get(CommonUtil.getUniqueId(parentId, type.getColumn().getId())).getIdForExpression();
          type.getColumn().setIdForExpression(idForExpression);
          filterItems(type.getColumn().getItem(), CommonUtil.getUniqueId(parentId, type.getColumn().getId()), idToQiMap);
        }
      }
    }

  }

  private static void populateDsIdToColIdsMap(Collection<SmartsModule> sms, HashMap<String, List<String>> dsIDToColumnIds) {
    sms.forEach(smartsModule ->
    {
      List<DatasetInfo> datasetInfoList = smartsModule.getDatasets();
      datasetInfoList.forEach(datasetInfo ->
      {
        List list = dsIDToColumnIds.put(datasetInfo.getId(), SmartsModuleUtil.getFlattenedColumns(datasetInfo).stream().map(BaseObject::getId).collect(Collectors.toList()));
      });
    });

  }

  /**
   * Only visible query subjects are copied, and nothing is copied when there are no parents, which
   * leaves just the empty module with metadata.
   */
  private static SmartsModule getNewSmartsModule(Module module, Map<String, SmartsModule> parentSmartsModules, Map<String, String> dsId2ParentDsId) {
    SmartsModule sm = createEmptySmartsModule(module);
    Consumer<QuerySubject> copyMatchingParentQS = qs -> {
      SmartsModule smParent;
      List<String> refs = qs.getRef();
      String ref2Parent;
      // For a single source module, the query subject's own identifier names the parent dataset,
      // and the parent is the first value the map iterator yields.
      if (ModuleUtil.isSingleFMSourceModule(module)) {
        dsId2ParentDsId.put(qs.getIdentifier(), qs.getIdentifier());
        Map<String, QueryItem> idToQuerySubjectMap = CommonUtil.getVisibleQueryItems(qs, qs.getIdentifier());
        smParent = getSMDataSetWithFilteredColumnInfo(parentSmartsModules.values().iterator().next(), qs.getIdentifier(), qs, idToQuerySubjectMap);
      } else {
        // Otherwise the first ref, or the identifier when there are no refs, must look like
        // "useSpec.parentQs"; a value without a dot yields no parent dataset.
        if (!refs.isEmpty()) {
          ref2Parent = refs.get(0);
        } else {
          ref2Parent = qs.getIdentifier();
        }
        if (ref2Parent != null && ref2Parent.indexOf('.') != -1) {
          smParent = getParentSmartsModule(parentSmartsModules, qs, ref2Parent, dsId2ParentDsId);
        } else {
          smParent = null;
        }   
      }
     
      if (smParent != null) {
        // The shell module holds exactly one dataset, which is renamed to the query subject and
        // marked as a DATASETS type before being added.
        DatasetInfo dsInfo = smParent.getDatasets().get(0);
        dsInfo.setType(DatasetType.DATASETS);
        dsInfo.setId(qs.getIdentifier());
        dsInfo.setIdForExpression(qs.getIdForExpression());
        sm.getDatasets().add(dsInfo);
      }
    };
    if (parentSmartsModules != null && !parentSmartsModules.isEmpty()) {
      module.getQuerySubject().stream().filter(qs -> SmartsModuleBuilder.isQuerySubjectVisible(module, qs)).forEach(copyMatchingParentQS);
    }
    return sm;
  }

  /**
   * A null module yields an empty module with no id or times.
   */
  private static SmartsModule createEmptySmartsModule(Module module) {
    SmartsModule sm = SmartsModuleFactory.createSmartsModule();
    if (module == null) {
      return sm;
    }
    sm.setId(module.getIdentifier());
    sm.setName(module.getLabel());
    sm.setComment(module.getComment());
    sm.setDescription(module.getDescription());
    XMLGregorianCalendar cal = null;
    try {
      // The creation and last modified times share one calendar holding the current time; if the
      // factory cannot be configured both stay null and the error is only logged.
      cal = DatatypeFactory.newInstance().newXMLGregorianCalendar(new GregorianCalendar());
    } catch (DatatypeConfigurationException e) {
      LOGGER.error(String.format("Exception while setting smarts module creation time: %s", e));
    }
    sm.setModuleLastModifiedTime(cal);
    sm.setModuleCreationTime(cal);
    return sm;
  }

  /**
   * Splits at the first dot, so "A.B.C" gives use spec "A" and parent query subject "B.C". The
   * mapping to the parent dataset id is recorded even when no parent is loaded under that use
   * spec, in which case null is returned.
   */
  private static SmartsModule getParentSmartsModule(Map<String, SmartsModule> parentSmartsModules, QuerySubject qs, String ref2Parent, Map<String, String> dsId2ParentDsId) {
    int index = ref2Parent.indexOf('.');
    String useSpecId = ref2Parent.substring(0, index);
    String parentQsId = ref2Parent.substring(index + 1);
    dsId2ParentDsId.put(qs.getIdentifier(), parentQsId);
    Map<String, QueryItem> qis = CommonUtil.getVisibleQueryItems(qs, parentQsId);
    SmartsModule smParent = parentSmartsModules.containsKey(useSpecId) ? getSMDataSetWithFilteredColumnInfo(parentSmartsModules.get(useSpecId), parentQsId, qs, qis) : null;
    return smParent;
  }
}
