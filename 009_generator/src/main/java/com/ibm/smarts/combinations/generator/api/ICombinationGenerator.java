/*
 * Declares the operations a combination generator offers: turning a SmartsModule's columns,
 * narrowed by a map of filters keyed by string, into data groups of column combinations, looking
 * up one column, and checking a column hierarchy against the module and filters.
 */
package com.ibm.smarts.combinations.generator.api;

import com.ibm.smarts.combinations.generator.exceptions.ColumnNotFoundException;
import com.ibm.smarts.schema.SmartsModule;

import java.util.List;
import java.util.Map;

/**
 * Minimal functionality of a combination calculation component.
 */
public interface ICombinationGenerator {

    List<IDataGroup<IDataColumn>> getDataGroups(SmartsModule module, Map<String, IFilter> filters);

    /**
     * Both variants that start from a list of term strings declare ColumnNotFoundException.
     */
    List<IDataGroup<IDataColumn>> getDataGroupsUsingAllColumns(SmartsModule smartsModule, List<String> terms, Map<String, IFilter> filterRequests, String logicalGroup) throws ColumnNotFoundException;

    List<IDataGroup<IDataColumn>> getDataGroups(SmartsModule smartsModule, List<String> terms, Map<String, IFilter> filterRequests) throws ColumnNotFoundException;

    IDataColumn getColumn(SmartsModule module, String columnId, Map<String, IFilter> filters, boolean removeCombinations);

    List<IDataColumn> getValidHierarchy(SmartsModule smartsModule, List<IDataColumn> terms, Map<String, IFilter> filterRequests);
}
