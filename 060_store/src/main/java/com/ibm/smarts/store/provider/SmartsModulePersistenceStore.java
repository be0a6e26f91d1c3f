package com.ibm.smarts.store.provider;

import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsUtil;
import com.ibm.smarts.store.api.exceptions.RecordAlreadyExistsException;
import com.ibm.smarts.store.api.exceptions.RecordNotFoundException;
import com.ibm.smarts.store.api.provider.IInMemoryModuleStore;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class SmartsModulePersistenceStore.
 * <p>
 * Keeps SmartsModule parts in memory, grouped by module id.
 * </p>
 */
public class SmartsModulePersistenceStore implements IInMemoryModuleStore {

	/** The logger. */
	private static final Logger LOGGER = LoggerFactory.getLogger(SmartsModulePersistenceStore.class);

	/**
	 * Module id to (part id to record). The global part sits under the reserved part id
	 * "SmartsModule"; other part ids are dataset ids.
	 */
	private final Map<String, Map<String, IRecord<SmartsModule>>> smartsModules = new ConcurrentHashMap<>();

	/**
	 * Store.
	 * <p>
	 * Store the SmartsModule into memory.
	 * </p>
	 *
	 * @param moduleRecord
	 *            the module record
	 * @param moduleId
	 *            the module id
	 * @return the store status
	 */
	@Override
	public StoreStatus store(final IRecord<SmartsModule> moduleRecord, String moduleId) {
		try {
			String recordId = moduleRecord.getId();
			SmartsModule record = moduleRecord.getRecord();
			// The clone is kept, so later changes by the caller to its own object do not reach the
			// stored part.
			record = (SmartsModule) record.clone();
			IRecord<SmartsModule> moduleRecord2 = IRecord.create(record, recordId);

			Map<String, IRecord<SmartsModule>> smartsModuleParts = smartsModules.computeIfAbsent(moduleId,
					k -> new ConcurrentHashMap<>());
			// putIfAbsent makes a second store of the same part under one module fail without
			// replacing the first.
			IRecord<SmartsModule> current = smartsModuleParts.putIfAbsent(recordId, moduleRecord2);
			if (current != null) {
				throw new RecordAlreadyExistsException("SmartsModule id='" + moduleId + "', Dataset id = '" + recordId + "'");
			}
			String resourceURI = IInMemoryModuleStore.buildDatasetCompositeId(moduleId, moduleRecord2.getId());
			// The returned resource URI is built from the module id and the part id.
			return new StoreStatus(true, Collections.emptyList(), resourceURI);
		} catch (CloneNotSupportedException e) {
			LOGGER.error("Can not clone SmartsModule when store it", e);
			return new StoreStatus(false,
					Collections.singletonList(new InternalException("Can not store SmartsModule with cloning failure")));
		}
	}

	/**
	 * Get by id.
	 * <p>
	 * Fetch the SmartsModule instance by id from memory and construct it to a
	 * new one.
	 * </p>
	 *
	 * @param moduleId
	 *            the module id
	 * @return the smarts module
	 */
	@Override
	public SmartsModule getById(final String moduleId) {
		SmartsModule smartsModule = null;
		if (smartsModules.containsKey(moduleId)) {
			try {
				Map<String, IRecord<SmartsModule>> smartsModuleRecords = smartsModules.get(moduleId);

				SmartsModule globalSmartsModule = null;
				// With a "SmartsModule" part, it is cloned and used as the base, and the other
				// parts are merged into it.
				if (smartsModuleRecords.containsKey("SmartsModule")) {
					globalSmartsModule = smartsModuleRecords.get("SmartsModule").getRecord();
				}

				List<SmartsModule> smartsModuleParts = null;
				if (globalSmartsModule != null) {
					globalSmartsModule = (SmartsModule) globalSmartsModule.clone();

					smartsModuleParts = smartsModuleRecords.values().stream()
							.filter(v -> !v.getId().equals("SmartsModule")).map(IRecord::getRecord)
							.collect(Collectors.toList());
					smartsModule = SmartsUtil.smartsModuleFromParts(smartsModuleParts, globalSmartsModule, true);
				} else {
					// Without a global part, the module is built from all parts and its analysis
					// state is calculated, not taken from a stored value.
					smartsModuleParts = smartsModuleRecords.values().stream().map(IRecord::getRecord)
							.collect(Collectors.toList());
					smartsModule = SmartsUtil.smartsModuleFromParts(smartsModuleParts);
					smartsModule.setAnalysisState(SmartsUtil.calculateState(smartsModule));
				}
			} catch (CloneNotSupportedException e) {
				// A clone failure is only logged; the result is then null, as for an unknown
				// module.
				LOGGER.error("Can not clone SmartsModule when fetch it", e);
			}
		}
		return smartsModule;
	}

	/**
	 * Get by id async.
	 * <p>
	 * Fetch the SmartsModule instance by id from memory and construct it to a
	 * new one in an async way.
	 * </p>
	 *
	 * @param moduleId
	 *            the module id
	 * @return the completable future
	 */
	@Override
	public CompletableFuture<SmartsModule> getByIdAsync(final String moduleId) {
		// Runs synchronously on the calling thread; the future is already complete.
		return CompletableFuture.completedFuture(getById(moduleId));
	}

	/**
	 * Delete by id.
	 * <p>
	 * Delete the SmartsModule instance by id from memory.
	 * </p>
	 *
	 * @param moduleId
	 *            the module id
	 * @return the store status
	 */
	@Override
	public StoreStatus deleteById(final String moduleId) {
		if (StringUtils.isBlank(moduleId)) {
			LOGGER.error("ModuleId: " + moduleId + " is null or empty.");
			throw new IllegalArgumentException("ModuleId: " + moduleId + " is null or empty.");
		}

		if (!smartsModules.containsKey(moduleId)) {
			LOGGER.error("ModuleId:" + moduleId + " doesn't exists in moduleStore.");
			throw new RecordNotFoundException("ModuleId:" + moduleId + " doesn't exists in moduleStore.");
		}

		// Removes the module and every part stored under it.
		smartsModules.remove(moduleId);
		return new StoreStatus(true, Collections.emptyList());
	}

	/**
	 * Apply.
	 *
	 * @param moduleId
	 *            the module id
	 * @param updateLambda
	 *            the update lambda
	 * @return the store status
	 */
	@Override
	public StoreStatus apply(final String moduleId, final Function<SmartsModule, SmartsModule> updateLambda) {
		if (moduleId == null) {
			return new StoreStatus(false,
					Arrays.asList(new InternalException(new IllegalArgumentException(), "ModuleId is null")));
		}

		// computeIfPresent runs the update atomically for this module id in the ConcurrentHashMap.
		Map<String, IRecord<SmartsModule>> updatedSmartsModule = smartsModules.computeIfPresent(moduleId,
				(key, val) -> {
					// Only the global part is updated. If it is missing, nothing is updated and the
					// call fails as for a missing module.
					if (val.computeIfPresent("SmartsModule",
							(partId, sm) -> IRecord.create(updateLambda.apply(sm.getRecord()), partId)) == null) {
						throw new RecordNotFoundException("SmartsModule id='" + moduleId + "', Dataset id = 'SmartsModule'");
					}

					return val;
				});

		if (updatedSmartsModule == null) {
			throw new RecordNotFoundException("SmartsModule id='" + moduleId + "'");
		}

		return new StoreStatus(true, Collections.emptyList());
	}

	/**
	 * Apply async.
	 *
	 * @param moduleId
	 *            the module id
	 * @param updateLambda
	 *            the update lambda
	 * @return the completable future
	 */
	@Override
	public CompletableFuture<StoreStatus> applyAsync(final String moduleId,
			final Function<SmartsModule, SmartsModule> updateLambda) {
		return CompletableFuture.completedFuture(apply(moduleId, updateLambda));
	}

	/**
	 * Gets the SmartsModule part specified by the datasetId from memory. If the
	 * serialized part is needed, this getter should be used instead of
	 * getById(moduleId).
	 * 
	 * @param moduleId
	 *            the module id
	 * @param datasetId
	 *            the Dataset id
	 * @return the corresponding SmartsModule part in memory.
	 */
	@Override
	public SmartsModule getSmartsModulePart(String moduleId, String datasetId) {
		if (moduleId == null) {
			throw new IllegalArgumentException("ModuleId is null");
		}
		if (datasetId == null) {
			throw new IllegalArgumentException("datasetId is null");
		}
		Map<String, IRecord<SmartsModule>> smartsModule = smartsModules.get(moduleId);
		if (smartsModule == null) {
			return null;
		}

		IRecord<SmartsModule> smartsModulePart = smartsModule.get(datasetId);
		if (smartsModulePart == null) {
			return null;
		}

		// Returns the stored object itself, not a clone, so changes to it alter what is held in
		// memory.
		return smartsModulePart.getRecord();
	}

	/**
	 * Apply to the DatasetInfo of a module.
	 * <p>
	 * The first DatasetInfo of the SmartsModule part is replaced with a clone
	 * of the updated one.
	 * </p>
	 *
	 * @param moduleId
	 *            the module id
	 * @param datasetId
	 *            the DatasetId
	 * @param updateLambda
	 *            the update lambda
	 * @return the store status
	 */
	@Override
	public StoreStatus apply(final String moduleId, String datasetId, final Function<DatasetInfo, DatasetInfo> updateLambda) {
		if (moduleId == null) {
			return new StoreStatus(false,
					Collections.singletonList(new InternalException(new IllegalArgumentException(), "ModuleId is null")));
		}
		if (datasetId == null) {
			return new StoreStatus(false,
					Collections.singletonList(new InternalException(new IllegalArgumentException(), "datasetId is null")));
		}
		if (this.smartsModules.containsKey(moduleId)) {
			Map<String, IRecord<SmartsModule>> smartsModuleRecordMap = this.smartsModules.get(moduleId);
			// An unknown datasetId yields a null part, and the synchronized statement then throws
			// NullPointerException.
			final IRecord<SmartsModule> part = smartsModuleRecordMap.get(datasetId);
			// Locking on the part keeps the remove and re-insert of the first dataset from
			// interleaving with another update.
			synchronized (part) {
				// Assumes the part has at least one dataset. The first dataset is taken out before
				// the update.
				DatasetInfo dataset = part.getRecord().getDatasets().remove(0);
				DatasetInfo newDataset = updateLambda.apply(dataset);

				try {
					// If cloning fails, the first dataset has already been removed and is not put
					// back.
					newDataset = (DatasetInfo) newDataset.clone();
					part.getRecord().getDatasets().add(0, newDataset);
				} catch (CloneNotSupportedException e) {
					LOGGER.error("Can not clone Dataset when update it", e);
					return new StoreStatus(false,
							Collections.singletonList(new InternalException("Can not clone Dataset when update it")));
				}
			}
			return new StoreStatus(true, Collections.emptyList());
		}
		throw new RecordNotFoundException("SmartsModule id='" + moduleId + "'");
	}

	/**
	 * Apply async to the DatasetInfo of a module.
	 *
	 * @param moduleId
	 *            the module id
	 * @param datasetId
	 *            the datasetId
	 * @param updateLambda
	 *            the update lambda
	 * @return the completable future
	 */
	@Override
	public CompletableFuture<StoreStatus> applyAsync(final String moduleId, String datasetId,
			final Function<DatasetInfo, DatasetInfo> updateLambda) {
		return CompletableFuture.completedFuture(apply(moduleId, datasetId, updateLambda));
	}
}
