/*
 * Obtains the Module to build from and, when the settings carry an analysis scope, prunes it to
 * that scope. execute uses the module already held in ModuleInfo or fetches it by URI through the
 * data provider, then calls shrinkModule. shrinkModule first drops whole query subjects, then
 * walks each remaining subject's item tree through retainApplicableItems. retainApplicableItems
 * removes rejected children as it recurses and tells its caller whether the item itself stays. All
 * removals are made on the lists the module's getters return.
 */
package com.ibm.smarts.smartsmodule.builder.internal;

import com.ibm.bi.platform.moser.common.generated.metadata.BaseQueryItemType;
import com.ibm.bi.platform.moser.common.generated.metadata.ItemType;
import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.ObjectType;
import com.ibm.bi.platform.moser.common.generated.metadata.QuerySubject;
import com.ibm.smarts.common.provider.IDataProviderModuleInfo;
import com.ibm.smarts.model.builder.ModuleInfo;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.InScopeTable;
import com.ibm.smarts.smartsmodule.builder.SmartsModuleBuilderSettings;
import com.ibm.smarts.smartsmodule.builder.exceptions.InvalidAnalysisScopeException;
import com.ibm.smarts.smartsmodule.builder.exceptions.MissingModuleInfoException;
import com.ibm.smarts.smartsmodule.builder.exceptions.SmartsBuilderException;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ModulePreProcessor {

    private ModulePreProcessor() {
    }

    /**
     * Fetching by URI needs both moduleUri and a data provider: MissingModuleInfoException is
     * thrown when the URI is missing and SmartsBuilderException when the provider is unset.
     */
    public static Module execute(ModuleInfo moduleInfo, SmartsModuleBuilderSettings settings)
            throws SmartsBuilderException {
        IDataProviderModuleInfo moduleProvider = settings.getDataProviderModuleInfo();
        Module module = moduleInfo.getModule();
        if (module == null) {
            String moduleURI = moduleInfo.getModuleUri();
            if (moduleURI == null) {
                throw new MissingModuleInfoException("Unable to get module as module information is missing");
            }
            if (moduleProvider == null) {
                throw new SmartsBuilderException("module provider not set");
            }
            module = moduleProvider.getModule(settings.getRequestContext(), moduleURI);
        }
        // The provider may also return null, so this check covers both paths and the message names
        // the requested URI.
        if (module == null) {
            throw new SmartsBuilderException("Can not locate Module " + moduleInfo.getModuleUri());
        }

        if (settings.getAnalysisScope() != null) {
            shrinkModule(module, settings.getAnalysisScope());
        }

        return module;
    }

    public static void shrinkModule(Module module, AnalysisScope analysisScope) throws SmartsBuilderException {
        // Empty in-scope and out-of-scope lists mean no restriction, so the module is returned
        // unchanged.
        if (analysisScope.getInScopeTables().isEmpty() && analysisScope.getOutScopeTables().isEmpty()) {
            return;
        }

        Set<String> inScopeTableIds = analysisScope.getInScopeTables().stream().map(InScopeTable::getTableID)
                .collect(Collectors.toSet());
        Set<String> outScopeTableIds = analysisScope.getOutScopeTables().stream().map(InScopeTable::getTableID)
                .collect(Collectors.toSet());

        Set<String> querySubjectIds = module.getQuerySubject().stream().map(ObjectType::getIdentifier).collect(Collectors.toSet());
        // Every in-scope table id must name an existing query subject; out-of-scope ids are not
        // checked, so unknown ones are ignored.
        if (!inScopeTableIds.isEmpty() && !querySubjectIds.containsAll(inScopeTableIds)) {
            throw new InvalidAnalysisScopeException("Invalid table ids in analysis scope");
        }
        Map<String, List<String>> inScopedcolumnIdMap = new HashMap<>();
        Map<String, List<String>> outScopedcolumnIdMap = new HashMap<>();

        if (!inScopeTableIds.isEmpty()) {
            // Subjects not named in the in-scope list are removed, e.g. subjects A, B, C with
            // in-scope {A} leave only A.
            module.getQuerySubject().removeIf(qs -> !inScopeTableIds.contains(qs.getIdentifier()));
            // If a table id is listed twice, the merge function keeps the first entry's field
            // list.
            inScopedcolumnIdMap = analysisScope.getInScopeTables().stream()
                    .collect(Collectors.toMap(InScopeTable::getTableID, InScopeTable::getInScopeFieldIDs, (l1, l2) -> l1));
        }

        if (!outScopeTableIds.isEmpty()) {
            outScopedcolumnIdMap = analysisScope.getOutScopeTables().stream()
                    .collect(Collectors.toMap(InScopeTable::getTableID, InScopeTable::getInScopeFieldIDs, (l1, l2) -> l1));
            ListIterator<QuerySubject> qsIter = module.getQuerySubject().listIterator();
            while (qsIter.hasNext()) {
                QuerySubject qs = qsIter.next();
                // An out-of-scope table is removed whole only when it lists no fields; when fields
                // are listed, only those fields are dropped in the item pass below.
                if (outScopeTableIds.contains(qs.getIdentifier())
                        && outScopedcolumnIdMap.getOrDefault(qs.getIdentifier(), Collections.emptyList()).isEmpty()) {
                    qsIter.remove();
                }
            }
        }

        for (QuerySubject qs : module.getQuerySubject()) {
            List<String> includedColumns = inScopedcolumnIdMap.get(qs.getIdentifier());
            List<String> excludedColumns = outScopedcolumnIdMap.get(qs.getIdentifier());
            Set<String> includedColumnIds = includedColumns != null ? new HashSet<>(includedColumns) : Collections.emptySet();
            Set<String> excludedColumnIds = excludedColumns != null ? new HashSet<>(excludedColumns) : Collections.emptySet();

            // A subject with neither included nor excluded fields keeps all of its items.
            if (includedColumnIds.isEmpty() && excludedColumnIds.isEmpty()) {
                continue;
            }
            ListIterator<ItemType> iter = qs.getItem().listIterator();
            while (iter.hasNext()) {
                ItemType item = iter.next();
                boolean res = retainApplicableItems(item, includedColumnIds, excludedColumnIds);
                if (!res) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * An item whose own query item or named set id is included is kept whole without visiting its
     * children; an excluded id drops it whole. Otherwise it stays if any child stays, or if it is
     * a leaf and the include list is empty. Example: a folder with columns x and y and included
     * {x}: x returns true, y returns false and is removed, so the folder stays holding only x.
     */
    private static boolean retainApplicableItems(ItemType item, Set<String> includedColumnIds, Set<String> excludedColumnIds) {
        boolean keep = false;
        // When an item has both a query item and a named set, the query item's id decides.
        BaseQueryItemType rootQi = item.getQueryItem() != null ? item.getQueryItem() : item.getNamedSet();
        if (rootQi != null) {
            if (includedColumnIds.contains(rootQi.getIdForExpression())) {
                return true;
            } else if (excludedColumnIds.contains(rootQi.getIdForExpression())) {
                return false;
            }
        }
        List<ItemType> childItems;
        // Folder children are checked first, then query item children, then named set children; an
        // item with none counts as a leaf.
        if (item.getFolder() != null) {
            childItems = item.getFolder().getItem();
        } else if (item.getQueryItem() != null) {
            childItems = item.getQueryItem().getItem();
        } else if (item.getNamedSet() != null) {
            childItems = item.getNamedSet().getItem();
        } else {
            childItems = Collections.emptyList();
        }
        // An unlisted leaf survives only when there are just exclusions; an item whose children
        // are all removed returns false and is removed by its caller.
        if (childItems.isEmpty() && includedColumnIds.isEmpty()) {
            keep = true;
        }

        ListIterator<ItemType> listIterator = childItems.listIterator();
        while (listIterator.hasNext()) {
            ItemType childItem = listIterator.next();
            boolean childKeep = retainApplicableItems(childItem, includedColumnIds, excludedColumnIds);
            if (childKeep) {
                keep = true;
            } else {
                listIterator.remove();
            }
        }

        return keep;
    }
}
