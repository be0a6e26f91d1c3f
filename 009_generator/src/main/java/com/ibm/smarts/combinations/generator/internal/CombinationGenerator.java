package com.ibm.smarts.combinations.generator.internal;

import com.ibm.smarts.combinations.generator.api.ICombinationGenerator;
import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.combinations.generator.api.IDataGroup;
import com.ibm.smarts.combinations.generator.api.IFilter;
import com.ibm.smarts.combinations.generator.exceptions.ColumnNotFoundException;
import com.ibm.smarts.combinations.generator.exceptions.NoLogicalGroupFoundException;
import com.ibm.smarts.combinations.generator.util.FilteringSpec;
import com.ibm.smarts.combinations.generator.util.FilteringSpecGenerator;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.Hierarchy;
import com.ibm.smarts.schema.LogicalGroup;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CombinationGenerator implements ICombinationGenerator {
	private static final Logger LOGGER = LoggerFactory.getLogger(CombinationGenerator.class);

	private static final int HIERARCHY_COMBINATION_MAXIMUM_SIZE = 2;
	private static final int HIERARCHY_COMBINATION_MINIMUM_SIZE = 1;

	private static final int DEFAULT_COMBINATION_MIN_SIZE = 1;
	private static final int DEFAULT_COMBINATION_MAX_SIZE = 5;

	private static final String CAPTION = "http://www.ibm.com/ontologies/waca/domain/common#Caption";
	InputStream stream;
	private static final int TIMEOUT = 1000;

	FilteringSpec filter;

	private final ExecutorService executorService;


	public CombinationGenerator(int combinatorThreadPoolSize) {
		// One fixed pool is shared by every combination call on this instance, and nothing in this
		// class shuts it down.
		executorService = Executors.newFixedThreadPool(combinatorThreadPoolSize);
	}

	public CombinationGenerator(String path, int combinatorThreadPoolSize) throws FileNotFoundException {
		stream = new BufferedInputStream(new FileInputStream(path));
		// The whole filtering spec is read while the object is being built. A stream that cannot
		// be parsed affects construction, not the later calls.
		filter = new FilteringSpecGenerator(stream).getFilteringSpec();
		executorService = Executors.newFixedThreadPool(combinatorThreadPoolSize);
	}

	public CombinationGenerator(InputStream stream, int combinatorThreadPoolSize) {
		this.stream = stream;
		filter = new FilteringSpecGenerator(stream).getFilteringSpec();
		executorService = Executors.newFixedThreadPool(combinatorThreadPoolSize);
	}

	private List<IDataColumn> getColumns(DatasetInfo dataset, Map<String, IFilter> columnFilterMap, SmartsModule datamodule, String primaryColumn) {
		return toDataColumns(SmartsModuleUtil.getFlattenedColumns(dataset), dataset, columnFilterMap, datamodule, primaryColumn);
	}

	@Override
	public List<IDataGroup<IDataColumn>> getDataGroups(SmartsModule dataModule, Map<String, IFilter> columnFilterMap) {
		final List<IDataGroup<IDataColumn>> res = new LinkedList<>();

		final DataItemComb dataComb = new DataItemComb();

		dataModule.getDatasets().forEach(dataSet -> {

			if (!SmartsModuleUtil.getFlattenedColumns(dataSet).isEmpty()) {

				final List<IDataColumn> columns = getColumns(dataSet, columnFilterMap, dataModule, null);

				DataCombinationStatus<IDataColumn> dcStatus;
				if(filter != null) {

					// When a filtering spec was loaded, it decides the combination sizes.
					// Otherwise sizes 1 to 5 are used.
					dcStatus = dataComb.getCombs(columns, filter, executorService, TIMEOUT);

				}
				else {

					dcStatus = dataComb.getCombs(columns, DEFAULT_COMBINATION_MIN_SIZE, DEFAULT_COMBINATION_MAX_SIZE, executorService, TIMEOUT);

				}

				final DataGroup<IDataColumn> dg = new DataGroup<>(dataSet.getId(), dcStatus.getCombinations());
				res.add(dg);

				// The rest of the code is to consider hierarchical combination
				final IDataGroup<IDataColumn> hierarchicalDataGroup = getDataGroupsWithHierarchy(dataModule, dataSet,
						columnFilterMap);
				// Hierarchical combinations are appended to the same group as the flat ones for
				// this dataset, not returned as a separate group.
				dg.addCombinations(hierarchicalDataGroup.getCombintions());
			}
		});

		return res;
	}

	private List<IDataGroup<IDataColumn>> getDataGroups(SmartsModule dataModule, List<String> selectedIds,
			Optional<Integer> min, Optional<Integer> max, Map<String, IFilter> columnFilterMap, String primaryColumn) throws ColumnNotFoundException {

		
		// return empty combination result if selected Ids is null or empty
		if(selectedIds == null || selectedIds.isEmpty()) {
			// Null or empty ids yield an empty list rather than a group with no combinations.
			return Collections.emptyList();
		}
		final List<List<IDataColumn>> res = new ArrayList<>();

		final DataItemComb dataComb = new DataItemComb();


		// create a copy of selectedIds
		List<String> selectedIdsCopy = new LinkedList<>(selectedIds);
		List<IDataColumn>selectedCols = new ArrayList<>();

		final List<IDataColumn> allSelectedColumns = new ArrayList<>();
		// collect all selected columns from the SmartsModule
		for(final String columnID : selectedIds) {
			// Every dataset is scanned for each id. A column id present in several datasets is
			// therefore added once per dataset in which it occurs.
			dataModule.getDatasets().forEach(dataSet -> {
				final List<IDataColumn> allDataSetCols = getColumns(dataSet, columnFilterMap, dataModule, primaryColumn);
				final Optional<IDataColumn> foundColumn = allDataSetCols.stream()
						.filter(Objects::nonNull)
						.filter(c -> c.getIdForExpression().equals(columnID))
						.findAny();
				if(foundColumn.isPresent()) {
					allSelectedColumns.add(foundColumn.get());
				}
			});
		}
		dataModule.getDatasets().forEach(dataSet -> {

				// Combination on columns in the same data set
				final List<IDataColumn> allDataSetCols = getColumns(dataSet, columnFilterMap, dataModule,primaryColumn);
				// Get the intersection between all columns in the smartModule
				// and passed in columns
				final ListIterator<String> itr = selectedIdsCopy.listIterator();
				// track columns found in this data set
				final List<IDataColumn> columnsFoundInThisDataSet = new ArrayList<>();
				while(itr.hasNext()) {
					final String id = itr.next();
					try {
						columnsFoundInThisDataSet.add(getColumn(allDataSetCols, id));
						// Once an id is matched in one dataset it is removed, so later datasets
						// never search for it again. Whatever is left after all datasets is
						// reported as not found below.
						itr.remove();
					}

					catch (ColumnNotFoundException ex) {
						LOGGER.debug("Column not found in this dataset", ex.getCause());
					}
				}
				
				final IDataGroup<IDataColumn> hierarchicalDataGroup = addMissingSelectedColumnsInCombination(allSelectedColumns, dataSet, columnsFoundInThisDataSet);
				if (hierarchicalDataGroup != null) {
					res.addAll(hierarchicalDataGroup.getCombintions());
				}
				selectedCols.addAll(columnsFoundInThisDataSet);
			
		});

		// if all the columns from the selectedIds aren't in the list it
		// means that the selected columns do not exist in the SmartModule
		if (!selectedIdsCopy.isEmpty()) {
			// This is thrown only after the hierarchical results have been collected, so an
			// unknown id discards that work.
			throw new ColumnNotFoundException("These Columns were not found in the smartModule:" + selectedIdsCopy);
		}
		DataCombinationStatus<IDataColumn> dcStatus;
		// The filtering spec is used only when min or max is missing. Explicit bounds, such as min
		// = max = 3 from getDataGroupsUsingAllColumns with 3 ids, take precedence over the spec.
		if(filter != null &&
				(!min.isPresent() || !max.isPresent())) {
			// When no selected column was found in any dataset, no combinations are generated and
			// only the hierarchical results, if any, are returned.
			dcStatus = selectedCols.isEmpty() ? null : dataComb.getCombs(selectedCols, filter, executorService, TIMEOUT);

		}
		else if(min.isPresent() && max.isPresent()) {
			dcStatus = selectedCols.isEmpty() ? null : dataComb.getCombs(selectedCols, min.get(), max.get(), executorService, TIMEOUT);
		}
		else {
			dcStatus = selectedCols.isEmpty() ? null : dataComb.getCombs(selectedCols, DEFAULT_COMBINATION_MIN_SIZE, DEFAULT_COMBINATION_MAX_SIZE, executorService, TIMEOUT);
		}
		// keep only the combinations that use every selected column
		if(dcStatus != null) {
			final List<List<IDataColumn>> combinations = dcStatus.getCombinations().stream()
					.filter(c -> c.size() == selectedIds.size())
					.collect(Collectors.toList());

			res.addAll(combinations);
		}
		// The result is a single group with a null id that mixes the hierarchical combinations
		// from every dataset with the flat ones.
		return Arrays.asList(new DataGroup<>(null, res));
	}

	/**
	 * Get data groups using all columns in the input list.
	 * @param dataModule
	 * @param filteredIds
	 * @return
	 * @throws ColumnNotFoundException
	 */
	@Override
	public List<IDataGroup<IDataColumn>> getDataGroupsUsingAllColumns(SmartsModule dataModule, List<String> filteredIds,
			Map<String, IFilter> columnFilterMap, String primaryColumn) throws ColumnNotFoundException{
		// Only null is handled here. An empty list is turned into an empty result by
		// getDataGroups.
		if (filteredIds == null) {
			return Collections.emptyList();
		}

		// Setting min and max to the id count requests only full-size combinations, and it also
		// bypasses the filtering spec.
		return getDataGroups(dataModule, filteredIds, Optional.of(filteredIds.size()), Optional.of(filteredIds.size()), columnFilterMap, primaryColumn);
	}

	@Override
	public List<IDataGroup<IDataColumn>> getDataGroups(SmartsModule dataModule, List<String> filteredIds, Map<String, IFilter> columnFilterMap)
			throws ColumnNotFoundException {
		// With no bounds, the filtering spec is used if one is loaded. Otherwise sizes 1 to 5 are
		// used.
		return getDataGroups(dataModule, filteredIds, Optional.empty(), Optional.empty(), columnFilterMap, null);
	}

	/**
	 * utility method to find the column or throw exception
	 *
	 * @param columns
	 * @param columnID
	 * @return
	 * @throws ColumnNotFoundException
	 */

	public IDataColumn getColumn(List<IDataColumn> columns, String columnID) throws ColumnNotFoundException {

		Optional<IDataColumn> column = columns
				.stream()
				.filter(c -> columnID.equals(c.getIdForExpression()))
				.findFirst();

		// A missing id becomes an exception. getDataGroups catches it per dataset to mean the id
		// is not in that dataset.
		if (!column.isPresent()) {
			throw new ColumnNotFoundException("could not find column: " + columnID);
		}

		return column.get();

	}

	/**
	 * Add missing selected columns in allSelectedColumns to the hierachy of the current dataset. For example, if selected = {c1, c2, c3, c4} and h-1 = {c1, c2}, 
	 * the missing columns {c3, c4} will be added in both h-1 and the current dataset.
	 * 
	 * @param allSelectedColumns
	 * @param dataSet
	 * @param columnsFoundInThisDataSet
	 */
	private IDataGroup<IDataColumn> addMissingSelectedColumnsInCombination(List<IDataColumn> allSelectedColumns, DatasetInfo dataSet, List<IDataColumn> columnsFoundInThisDataSet) {
		IDataGroup<IDataColumn> hierarchicalDataGroup = null;
		if (!columnsFoundInThisDataSet.isEmpty()) {
			hierarchicalDataGroup = getDataGroupsWithHierarchyWithFilter(dataSet, columnsFoundInThisDataSet);
			// update by adding in all the columns that could have potentially
			// been left out.
			if (hierarchicalDataGroup != null && hierarchicalDataGroup.getCombintions() != null
					&& !hierarchicalDataGroup.getCombintions().isEmpty()) {
				for (final List<IDataColumn> combination : hierarchicalDataGroup.getCombintions()) {
					List<IDataColumn> toAdd = new ArrayList<>();
					
					allSelectedColumns.forEach(selected -> {
						if (!(combination.stream().anyMatch(combo -> {
							return combo.getId().equals(selected.getId());
						})) && !(combination.stream().anyMatch(col -> col.getHierarchy().contains(selected)))) {
							toAdd.add(selected);
						}
					});
					// This mutates the combination lists held by the returned group in place.
					combination.addAll(toAdd);
				}
			}
		}
		return hierarchicalDataGroup;
	}

	private IDataGroup<IDataColumn> getDataGroupsWithHierarchyWithFilter(DatasetInfo dataSet,
			List<IDataColumn> filteredColumns) {
		List<IDataColumn> mergedHierarchicalFilteredColumns = IDataColumn.formHierarchy(filteredColumns);

		if (mergedHierarchicalFilteredColumns.isEmpty()) {
			return null;
		} else if (mergedHierarchicalFilteredColumns.size() == filteredColumns.size()) {
			return null;
		}
		// The merged columns form the group's one and only combination.
		final DataGroup<IDataColumn> dg = new DataGroup<>(dataSet.getId(), Arrays.asList(mergedHierarchicalFilteredColumns));
		dg.setHierarchical(true);
		return dg;
	}

	private IDataGroup<IDataColumn> getDataGroupsWithHierarchy(SmartsModule dataModule, DatasetInfo dataSet, Map<String, IFilter> columnFilterMap) {

		// The final results we want
		final List<List<IDataColumn>> resCombinations = new ArrayList<>();

		final List<Hierarchy> hierarchies = dataSet.getHierarchies();
		final List<LogicalGroup> logicalGroups = dataSet.getLogicalGroups();

		// Prep the hierarchy columns
		final List<IDataColumn> prepedHierarchyColumns = hierarchies.stream()
				.map(h -> prepHierarchy(h, logicalGroups, columnFilterMap, dataModule))
				.map(prepedHierarchy -> {
					// the last element of the hierarchy (the leaf) represents
					// the hierarchy in the final list of combinations
					int size = prepedHierarchy.size();
					// Each prepared hierarchy must have at least one level here. An empty one, for
					// example when every level failed to resolve, makes size - 1 equal -1 and the
					// get call throws.
					IDataColumn leaf = prepedHierarchy.get(size - 1);

					// We don't want to modify in place the original leaf
					// element so we make a shallow copy
					IDataColumn hierarchyNode = leaf.shallowCopy();

					// setting the ENTIRE hierarchy
					hierarchyNode.setHierarchy(prepedHierarchy);
					return hierarchyNode;
				})
				.collect(Collectors.toList());

		final DataItemComb combGenerator = new DataItemComb();

		// generate all the possible hierarchy columns combinations of length
		// 1-2
		List<List<IDataColumn>> hierarchyColumnsCombinations = new ArrayList<>();
		if (!prepedHierarchyColumns.isEmpty()) {
			// Combinations of 1 to 2 hierarchies are built. With hierarchies h1, h2 and h3 this
			// gives 3 singles and 3 pairs.
			hierarchyColumnsCombinations = combGenerator
					.getCombs(prepedHierarchyColumns, DEFAULT_COMBINATION_MIN_SIZE, HIERARCHY_COMBINATION_MAXIMUM_SIZE, executorService, TIMEOUT).getCombinations();
		}

		// now that we have the hierarchy combinations of all possible hierarchy
		// columns
		// all the hierarchy columns initially referenced are left out of the
		// combinations
		// to generate the rest of non hierarchy combinations using the rest of
		// the columns

		hierarchyColumnsCombinations.stream().forEach(hierarchyCombo -> {
			final List<IDataColumn> exclusionList = new ArrayList<>();
			final List<IDataColumn> leafColumns = new ArrayList<>();
			for (final IDataColumn hColumn : hierarchyCombo) {
				final List<IDataColumn> hierarchy = hColumn.getHierarchy();

				// Only the non-leaf levels are excluded. The leaf stays in the pool and is swapped
				// for its hierarchy-carrying copy below.
				if (hierarchy != null && hierarchy.size() > 1) {
					// adding all elements but the leaf element to the list
					exclusionList.addAll(hierarchy.subList(0, hierarchy.size() - 1));
				}
				// keep the hierarchical leaf column
				leafColumns.add(hColumn);
			}

			final List<String> exclusionListIds = exclusionList.stream()
					.map(IDataColumn::getIdForExpression)
					.collect(Collectors.toList());

			
			// All non hierarchy columns
			final List<IDataColumn> columnsForCombinations = toDataColumns(SmartsModuleUtil.getFlattenedColumns(dataSet),
					dataSet, columnFilterMap, dataModule, null).stream()
					// filter out the non-leaf hierarchy elements
					.filter(column -> !exclusionListIds.contains(column.getIdForExpression()))
					// swap out the column with the hierarchical column if
					// we have it
					.map(column -> {
						// A plain column is replaced by the hierarchical leaf with the same
						// expression id, so the combinations below can tell which entries came
						// from a hierarchy.
						for (IDataColumn c : leafColumns) {
							if (c.getIdForExpression()
									.equals(column.getIdForExpression())) {
								return c;
							}
						}
						return column;
					})
					.collect(Collectors.toList());

			
			// Get the hierarchical combination at the dataset level
			List<List<IDataColumn>> hCombinations;
			if(filter != null) {
				hCombinations = combGenerator.getCombs(columnsForCombinations, filter, executorService, TIMEOUT)
						.getCombinations();
				
			}
			else {
				hCombinations = combGenerator.getCombs(columnsForCombinations, DEFAULT_COMBINATION_MIN_SIZE, DEFAULT_COMBINATION_MAX_SIZE, executorService, TIMEOUT)
						.getCombinations();
			}

			// Prune the hierarchy combinations at the data set level.
			// we just want to select the hierarchical ones
			List<List<IDataColumn>> filteredHCombinations = hCombinations.stream()
					.filter(combination -> {
						for (IDataColumn col : combination) {
							// A combination is kept only if it contains at least one hierarchical
							// column. Plain combinations are already produced by the
							// non-hierarchical pass in getDataGroups.
							if (col.isHierchical()) {
								return true;
							}
						}
						return false;
					})
					.collect(Collectors.toList());

			resCombinations.addAll(filteredHCombinations);
		});

		DataGroup<IDataColumn> dataGroup = new DataGroup<>(dataSet.getId(), resCombinations);
		dataGroup.setHierarchical(true);

		return dataGroup;
	}

	/**
	 * Looks for a hierarchy of the smart module that contains all the given
	 * columns.
	 *
	 * @param dataModule
	 * @param columns
	 * @param columnFilterMap
	 * @return non empty List of columns representing a hierarchy if the input
	 *         is a valid hierarchy empty list otherwise
	 */

	@Override
	public List<IDataColumn> getValidHierarchy(SmartsModule dataModule, List<IDataColumn> columns,
			Map<String, IFilter> columnFilterMap) {
		if (columns == null || columns.isEmpty()) {
			return Collections.emptyList();
		}

		for (final DatasetInfo dataset : dataModule.getDatasets()) {
			final List<IDataColumn> tempColumns = new ArrayList<>(columns);
			final List<Hierarchy> hierarchies = dataset.getHierarchies();
			final List<LogicalGroup> logicalGroups = dataset.getLogicalGroups();

			final List<List<IDataColumn>> hierarchiesTracker = new ArrayList<>(hierarchies.size());
			final List<List<IDataColumn>> prepedHierarchies = new ArrayList<>();

			// init hierarchies tracker to the size of hierarchies we are
			// looking at for the given dataset
			for (int i = 0; i < hierarchies.size(); i++) {
				hierarchiesTracker.add(new ArrayList<>());
				prepedHierarchies.add(prepHierarchy(hierarchies.get(i), logicalGroups, columnFilterMap, dataModule));
			}

			for (int i = 0; i < prepedHierarchies.size(); i++) {
				for (final IDataColumn column : prepedHierarchies.get(i)) {
					// Matching uses equals on IDataColumn. Removing a matched column ensures that
					// each input column is credited to only one hierarchy.
					int index = tempColumns.indexOf(column);
					if (index != -1) {
						IDataColumn matchedColumn = tempColumns.remove(index);
						// we track what hierarchy each matchedColumn
						// originated from
						hierarchiesTracker.get(i).add(matchedColumn);

					}
				}
			}

			// if the tempColumns are empty we possibly found a valid hierarchy
			// at this point
			if (tempColumns.isEmpty()) {
				for (int i = 0; i < hierarchiesTracker.size(); i++) {
					// A hierarchy qualifies only if it matched all input columns by itself.
					// Columns split across two hierarchies do not qualify.
					if (hierarchiesTracker.get(i).size() == columns.size()) {
						// we found a hierarchy containing all the columns
						return prepedHierarchies.get(i);
					}
				}
			}
			// Now we keep looking for other potential hierarchies if this one
			// didn't match

		}
		// No dataset contained a single hierarchy covering all the columns.
		return Collections.emptyList();
	}

	private List<IDataColumn> toDataColumns(List<ColumnInfo> list, DatasetInfo dataset, Map<String,IFilter> columnFilterMap, SmartsModule dataModule, String primaryColumn) {
		List<IDataColumn> res = new ArrayList<>();
		List<List<IDataColumn>> prepedHierarchies = getPrepedHierarchies(dataset, columnFilterMap, dataModule);

		for (ColumnInfo c : list) {
			// A column is marked primary only when primaryColumn is non-null and equals its
			// expression id. A null primaryColumn marks none.
			res.add(new DataColumn(c, new DataSet(dataset), getParentHierarchyIfExist(c, prepedHierarchies), columnFilterMap.get(c.getIdForExpression()), (primaryColumn == null) ? (false) : (primaryColumn.equals(c.getIdForExpression()))));
		}

		return res;
	}

	/**
	 * 
	 * @param column
	 * @param hierarchies
	 * @return -> column's parent hierarchy if exist, otherwise empty list
	 */
	private List<IDataColumn> getParentHierarchyIfExist(ColumnInfo column, List<List<IDataColumn>> hierarchies) {
		// The first hierarchy containing the column wins. This relies on the order the dataset
		// lists its hierarchies.
		for(List<IDataColumn> hierarchy : hierarchies) {
			if(contains(column, hierarchy)) {
				return hierarchy;
			}
		}
		return Collections.emptyList();
	}
	
	private List<List<IDataColumn>> getPrepedHierarchies(DatasetInfo dataset, Map<String, IFilter> columnFilterMap, SmartsModule dataModule){
		final List<Hierarchy> hierarchies = dataset.getHierarchies();
		final List<LogicalGroup> logicalGroups = dataset.getLogicalGroups();
		final List<List<IDataColumn>> result = new ArrayList<>();
		for (int i = 0; i < hierarchies.size(); i++) {
			result.add(prepHierarchy(hierarchies.get(i), logicalGroups, columnFilterMap, dataModule));
		}
		return result;
	}
	/**
	 * Returns a List of Columns where the Columns and it's indexes
	 * correspond to the hierarchy and it's indexes based on it's levels
	 *
	 * @param hierarchy
	 * @param logicalGroups
	 * @param columnFilterMap
	 * @param module
	 * @return
	 */
	public List<IDataColumn> prepHierarchy(Hierarchy hierarchy, List<LogicalGroup> logicalGroups,
			Map<String, IFilter> columnFilterMap, SmartsModule module) {
		List<IDataColumn> result = new ArrayList<>();

		hierarchy.getLevel().forEach(level -> {
			try {
				result.add(getRepresentativeColumnForLevel(level, logicalGroups, columnFilterMap, module));
			} catch (NoLogicalGroupFoundException e) {
				// A level with no logical group is logged and skipped, so the returned list can be
				// shorter than the hierarchy's levels and the indexes shift.
				LOGGER.error("We were unable to find the logical group representing this level."
						+ " This comes from the smart module it should never happen that there"
						+ "is no logicalGroup for the given levelGroupId" + e);

			}
		});
		return result;
	}

	/**
	 * helper function to grab the representative column for a
	 * given level from a hierarchy
	 *
	 * @param level
	 * @param logicalGroups
	 * @param columnFilterMap
	 * @param module
	 * @return
	 * @throws NoLogicalGroupFoundException This should never really get thrown
	 */
	public IDataColumn getRepresentativeColumnForLevel(Hierarchy.Level level, List<LogicalGroup> logicalGroups,
			Map<String, IFilter> columnFilterMap, SmartsModule module) throws NoLogicalGroupFoundException {

		final String rootLevelGroupID = level.getGroupId();

		List<LogicalGroup.Member> levelMembers = null;
		// Find and extract the right Logical group
		for (LogicalGroup logicalGroup : logicalGroups) {
			if (logicalGroup.getId().equals(rootLevelGroupID)) {
				levelMembers = logicalGroup.getMember();
				break;
			}
		}

		if (levelMembers == null || levelMembers.isEmpty()) {
			throw new NoLogicalGroupFoundException(
					"We couldn't find a logical Group from smart module with the provided id for this given level"
							+ level);
		}

		// setting the default column for a level as the first member of the
		// logical group
		IDataColumn levelColumn = getColumnInternal(module, columnFilterMap, levelMembers.get(0).getColumnId());

		// base case
		if (levelMembers.size() == 1) {
			return levelColumn;
		}

		// look for Caption!
		for (int i = 1; i < levelMembers.size(); i++) {
			// Each member after the first must have an attribute with a concept id, or this
			// comparison fails.
			if (levelMembers.get(i).getAttribute().getConceptID().equals(CAPTION)) {
				return getColumnInternal(module, columnFilterMap, levelMembers.get(i).getColumnId());
			}
		}

		return levelColumn;
	}

	private boolean contains(final ColumnInfo column, final List<IDataColumn> list) {
		// columns are matched by their expression id
		return list.stream().anyMatch(set -> set.getIdForExpression().equals(column.getIdForExpression()));
	}

	@Override
	public IDataColumn getColumn(SmartsModule dataModule, String columnId, Map<String, IFilter> columnFilterMap, boolean isPrimary) {
		for (DatasetInfo set : dataModule.getDatasets()) {
			for (ColumnInfo col : SmartsModuleUtil.getFlattenedColumns(set)) {
				if (col.getIdForExpression().equals(columnId)) {
					final List<List<IDataColumn>> prepedHierarchy = getPrepedHierarchies(set, columnFilterMap, dataModule);
					// The parent hierarchy is taken from the dataset in which the column was
					// found. Only the first dataset containing the id is used.
					return new DataColumn(col, new DataSet(set), getParentHierarchyIfExist(col, prepedHierarchy), columnFilterMap != null ? columnFilterMap.get(columnId) : null, isPrimary);
				}
			}
		}
		// Null is returned when no dataset contains the expression id.
		return null;
	}

	private IDataColumn getColumnInternal(SmartsModule dataModule, Map<String, IFilter> columnFilterMap, String columnId) {
		for (DatasetInfo set : dataModule.getDatasets()) {
			for (ColumnInfo col : SmartsModuleUtil.getFlattenedColumns(set)) {
				if (col.getId().equals(columnId)) {
					// Members are matched on getId, not getIdForExpression as in the other
					// lookups. When no dataset has the id, null is returned and can end up inside
					// a prepared hierarchy.
					return new DataColumn(col, new DataSet(set), columnFilterMap != null ? columnFilterMap.get(columnId) : null);
				}
			}
		}
		return null;
	}
	
	
}
