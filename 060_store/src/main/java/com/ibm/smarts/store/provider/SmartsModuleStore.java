/*
 * Keeps modules and their datasets in memory in two concurrent maps. Modules sit under a module
 * key, and each dataset sits under a composite id built from that same key and the dataset id.
 * store indexes a module together with every dataset in its list, and apply updates one entry
 * while holding the stored object's lock. getSmartsModulePart builds a copy of one module holding
 * one dataset, and deleteById removes a module along with the datasets its own list names. The
 * async variants run the synchronous call on the caller's thread.
 */
package com.ibm.smarts.store.provider;

import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsModuleFactory;
import com.ibm.smarts.store.api.exceptions.RecordAlreadyExistsException;
import com.ibm.smarts.store.api.exceptions.RecordNotFoundException;
import com.ibm.smarts.store.api.provider.IInMemoryModuleStore;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class SmartsModuleStore implements IInMemoryModuleStore {

	/** smarts module records */
	private final Map<String, SmartsModule> modules;

	/** smarts module dataset records */
	private final Map<String, DatasetInfo> datasets;

	public SmartsModuleStore() {
		this.modules = new ConcurrentHashMap<>();
		this.datasets = new ConcurrentHashMap<>();
	}

	@Override
	public StoreStatus apply(String moduleId, Function<SmartsModule, SmartsModule> updateLambda) {
		if (moduleId == null) {
			return new StoreStatus(false,
					Arrays.asList(new InternalException(new IllegalArgumentException(), "ModuleId null")));
		}
		SmartsModule module = modules.get(moduleId);
		if (module == null) {
			// A missing module throws, while a null id only returns a failed status.
			throw new RecordNotFoundException("id='" + moduleId + "'");
		}
		// The lambda gets a fresh module holding copied attributes rather than the stored
		// instance, and its result's attributes are copied back under the lock. Datasets are not
		// copied either way. A null result fails inside updateModule and comes back as a failed
		// status.
		synchronized (module) {
			try {
				SmartsModule cModule = SmartsModuleFactory.createSmartsModule();
				updateModule(module, cModule);
				updateModule(updateLambda.apply(cModule), module);
				return new StoreStatus(true, null);
			} catch (Exception e) {
				return new StoreStatus(false, Arrays.asList(new InternalException(e, e.getMessage())));
			}
		}
	}

	@Override
	public StoreStatus apply(String moduleId, String datasetId, Function<DatasetInfo, DatasetInfo> updateLambda) {
		if (moduleId == null) {
			return new StoreStatus(false,
					Arrays.asList(new InternalException(new IllegalArgumentException(), "ModuleId null")));
		}
		if (datasetId == null) {
			return new StoreStatus(false,
					Arrays.asList(new InternalException(new IllegalArgumentException(), "datasetId null")));
		}
		String compositeDatasetId = IInMemoryModuleStore.buildDatasetCompositeId(moduleId, datasetId);
		DatasetInfo dataset = datasets.get(compositeDatasetId);
		if (dataset == null) {
			throw new RecordNotFoundException("id='" + compositeDatasetId + "'");
		}
		synchronized (dataset) {
			try {
				// computeIfPresent swaps the entry for the lambda's result. requireNonNull turns a
				// null result into a failed status, where computeIfPresent alone would remove the
				// entry.
				datasets.computeIfPresent(compositeDatasetId,
						(key, current) -> Objects.requireNonNull(updateLambda.apply(current)));
			} catch (Exception e) {
				return new StoreStatus(false, Arrays.asList(new InternalException(e, e.getMessage())));
			}
		}
		return new StoreStatus(true, null);
	}

	@Override
	public CompletableFuture<StoreStatus> applyAsync(String moduleId, String datasetId,
			Function<DatasetInfo, DatasetInfo> updateLambda) {
		// The future is already complete when returned.
		return CompletableFuture.completedFuture(apply(moduleId, datasetId, updateLambda));
	}

	@Override
	public CompletableFuture<StoreStatus> applyAsync(String moduleId,
			Function<SmartsModule, SmartsModule> updateLambda) {
		return CompletableFuture.completedFuture(apply(moduleId, updateLambda));
	}

	@Override
	public SmartsModule getSmartsModulePart(String moduleId, String datasetId) {
		if (moduleId == null) {
			return null;
		}
		SmartsModule storedModule = modules.get(moduleId);
		if (storedModule == null) {
			return null;
		}
		// The result is a new module with copied attributes plus the stored dataset instance, not
		// a copy of it. The method returns null rather than a dataset-less module when that
		// dataset is absent.
		SmartsModule module = SmartsModuleFactory.createSmartsModule();
		synchronized (storedModule) {
			updateModule(storedModule, module);
		}
		DatasetInfo storedDataset = datasets
				.get(IInMemoryModuleStore.buildDatasetCompositeId(moduleId, datasetId));
		if (storedDataset == null) {
			return null;
		}
		synchronized (storedDataset) {
			module.getDatasets().add(storedDataset);
		}
		return module;
	}

	@Override
	public StoreStatus deleteById(String moduleId) {
		if (moduleId == null) {
			return new StoreStatus(false,
					Arrays.asList(new InternalException(new IllegalArgumentException(), "ModuleId null")));
		}
		SmartsModule module = modules.get(moduleId);
		// An unknown id still yields success, so deleting twice does no harm.
		if (module != null) {
			synchronized (module) {
				modules.remove(moduleId);
				// Only datasets named in the module's own list are removed, each by the composite
				// of moduleId and the dataset id.
				module.getDatasets().forEach(dataset -> {
					DatasetInfo info = datasets
							.remove(IInMemoryModuleStore.buildDatasetCompositeId(moduleId, dataset.getId()));
				});
			}
		}
		return new StoreStatus(true, null);
	}

	@Override
	public StoreStatus store(IRecord<SmartsModule> moduleRecord, String resourceURI) {
		// The duplicate check uses the same key as the put: resourceURI when given, else the
		// record id.
		String storeKey = resourceURI == null ? moduleRecord.getId() : resourceURI;
		if (modules.containsKey(storeKey)) {
			throw new RecordAlreadyExistsException("id='" + storeKey + "'");
		}
		// With a resourceURI, the module and its datasets are keyed by that URI, for example
		// buildDatasetCompositeId(resourceURI, d.getId()), so later lookups must pass the URI as
		// the module id.
		if (resourceURI == null) {
			return updateSmartsModule(moduleRecord.getRecord());
		} else {
			return updateSmartsModule(moduleRecord, resourceURI);
		}
	}

	@Override
	public SmartsModule getById(String moduleId) {
		// Returns the live stored instance, so changes made through it skip the lock that apply
		// takes. A null id reaches ConcurrentHashMap.get, which throws NullPointerException.
		return modules.get(moduleId);
	}

	@Override
	public CompletableFuture<SmartsModule> getByIdAsync(String moduleId) {
		return CompletableFuture.completedFuture(getById(moduleId));
	}

	private StoreStatus updateSmartsModule(SmartsModule module) {
		modules.put(module.getId(), module);
		module.getDatasets().forEach(d -> {
			DatasetInfo info = datasets
					.put(IInMemoryModuleStore.buildDatasetCompositeId(module.getId(), d.getId()), d);
		});
		return new StoreStatus(true, null);
	}

	private StoreStatus updateSmartsModule(IRecord<SmartsModule> moduleRecord, String resourceURI) {
		SmartsModule module = moduleRecord.getRecord();
		modules.put(resourceURI, module);
		module.getDatasets().forEach(d -> {
			DatasetInfo info = datasets
					.put(IInMemoryModuleStore.buildDatasetCompositeId(resourceURI, d.getId()), d);
		});
		return new StoreStatus(true, null);
	}

	private void updateModule(SmartsModule src, SmartsModule dst) {
		// module attributes
		dst.setId(src.getId());
		dst.setName(src.getName());
		dst.setLabel(src.getLabel());
		dst.setDescription(src.getDescription());
		dst.setDescriptionLabel(src.getDescriptionLabel());
		dst.setComment(src.getComment());
		dst.setCancelOption(src.getCancelOption());
		dst.setComment(src.getComment());
		dst.setCommentLabel(src.getCommentLabel());
		dst.setType(src.getType());
		dst.setAnalysisMode(src.getAnalysisMode());
		dst.setLocale(src.getLocale());
		dst.setModuleCreationTime(src.getModuleCreationTime());
		dst.setModuleLastModifiedTime(src.getModuleLastModifiedTime());
		// A null state in src leaves dst's existing state in place.
		if (src.getAnalysisState() != null) {
			dst.setAnalysisState(src.getAnalysisState());
		}
	}
}
