/*
 * Finds every dataset in a SmartsModule that a starting set of tables can reach through chains of
 * likely joins. Two datasets count as joinable when some column of one has the same non-null name,
 * data type and usage as a column of the other. findJoinableTableIds grows the set in rounds,
 * checking each newly found table against all other datasets. A shared symmetric cache records
 * every pair already decided, so each pair is tested once at most.
 */
package com.ibm.smarts.insights.rest;

import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JoinableTableUtils {

	public static Set<String> findJoinableTableIds(Set<String> inputTables, SmartsModule smartsModule){
		HashMap<String, HashMap<String,Boolean>> likelyJoinableDatasets = new HashMap<>();
		Set<String> islandOfTables = new HashSet<>(inputTables);
		Set<String> newTablesToCheck = new HashSet<>(inputTables);
		// Each round checks only the tables found in the previous round, and the loop ends once a
		// round finds nothing new. Example: with A joining B and B joining C, input {A} finds {B},
		// then {C}, then nothing, and the result is {A,B,C}.
		do {
			newTablesToCheck = getNewJoinableTableIds(smartsModule, likelyJoinableDatasets, newTablesToCheck);
			islandOfTables.addAll(newTablesToCheck);
		} while(!newTablesToCheck.isEmpty());
		return islandOfTables;
	}

	private static Set<String> getNewJoinableTableIds(SmartsModule smartsModule,
			HashMap<String, HashMap<String,Boolean>> likelyJoinableDatasets, String tableId) {
		Set<String> newJoinableTableIds = new HashSet<>();

		for(DatasetInfo ds : smartsModule.getDatasets()) {
			// Never compares a table with itself or with the _global_calculations dataset.
			if(!ds.getId().equals(tableId)
					&& !ds.getId().equals("_global_calculations")
			) {
				// Any pair already cached, joinable or not, is skipped, so a table reached earlier
				// is not reported as new again; this is what makes the rounds end.
				Boolean isJoinable = isEstablishedToBeJoinable(likelyJoinableDatasets, ds.getId(), tableId);

				if(isJoinable == null) {
					boolean join = determineIfJoinable(smartsModule, tableId, ds.getId());
					if(!join) {
						addLikelyJoinable(likelyJoinableDatasets, tableId, ds.getId(), false);
					} else {
						addLikelyJoinable(likelyJoinableDatasets, tableId, ds.getId(), true);
						newJoinableTableIds.add(ds.getId());
					}
					continue;
				}
			}
		}

		return newJoinableTableIds;
	}

	private static Set<String> getNewJoinableTableIds(SmartsModule smartsModule,
			HashMap<String, HashMap<String, Boolean>> likelyJoinableDatasets, Set<String> tableIds) {
		Set<String> newlyDiscoveredJoins = new HashSet<>();

		for(String tableId: tableIds) {
			newlyDiscoveredJoins.addAll(getNewJoinableTableIds(smartsModule, likelyJoinableDatasets, tableId));
		}

		return newlyDiscoveredJoins;
	}

	/**
	 * Returns null for an undecided pair, which differs from a cached false.
	 */
	private static Boolean isEstablishedToBeJoinable(HashMap<String, HashMap<String, Boolean>> likelyJoinableDatasets,
			String datasetId1, String datasetId2) {
		if(likelyJoinableDatasets.containsKey(datasetId1)
				&& likelyJoinableDatasets.get(datasetId1).containsKey(datasetId2)) {
			return likelyJoinableDatasets.get(datasetId1).get(datasetId2);
		}
		return null;
	}

	/**
	 * Compares every pair of flattened columns and stops at the first match; if either dataset is
	 * missing, the result is false.
	 */
	private static boolean determineIfJoinable(SmartsModule smartsModule, String datasetId1, String datasetId2) {
		if(datasetId1.equals(datasetId2)) {
			return true;
		}
		DatasetInfo ds1 = getDataset(datasetId1, smartsModule);
		DatasetInfo ds2 = getDataset(datasetId2, smartsModule);
		if(ds1 != null && ds2 != null) {
			List<ColumnInfo> columnInfos1 = SmartsModuleUtil.getFlattenedColumns(ds1);
			List<ColumnInfo> columnInfos2 = SmartsModuleUtil.getFlattenedColumns(ds2);
			
			for(ColumnInfo ci1 : columnInfos1) {
				for(ColumnInfo ci2 : columnInfos2) {
					// Each check calls equals on ci1's value, so a null name, type or usage on
					// ci1's side never matches.
					if(sameName(ci1,ci2) && sameDataType(ci1, ci2) && sameUsage(ci1, ci2)) {
						return true;
					}
				}
			}
		} else {
			return false;
		}
		return false;
	}

	private static DatasetInfo getDataset(String tableId, SmartsModule smartsModule) {
		return smartsModule.getDatasets().stream()
				.filter(dataset -> tableId.equals(dataset.getId()))
				.findFirst()
				.orElse(null);
	}

	private static boolean sameName(ColumnInfo ci1, ColumnInfo ci2) {
		return ci1.getName() != null
				&& ci1.getName().equals(ci2.getName());
	}

	private static boolean sameDataType(ColumnInfo ci1, ColumnInfo ci2) {
		return ci1.getDataType() != null 
				&& ci1.getDataType().equals(ci2.getDataType());
	}

	private static boolean sameUsage(ColumnInfo ci1, ColumnInfo ci2) {
		return ci1.getUsage() != null
				&& ci1.getUsage().equals(ci2.getUsage());
	}

	/**
	 * The result is stored under both orders, so a lookup finds it whichever table comes first.
	 */
	private static void addLikelyJoinable(
			HashMap<String, HashMap<String, Boolean>> likelyJoinableDatasets,
			String tableId1, String tableId2, boolean isJoinable) {

		if(!likelyJoinableDatasets.containsKey(tableId1)) {
			likelyJoinableDatasets.put(tableId1, new HashMap<>());
		}
		
		if(!likelyJoinableDatasets.containsKey(tableId2)) {
			likelyJoinableDatasets.put(tableId2, new HashMap<>());
		}

		likelyJoinableDatasets.get(tableId1).put(tableId2, isJoinable);
		likelyJoinableDatasets.get(tableId2).put(tableId1, isJoinable);
	}
}
