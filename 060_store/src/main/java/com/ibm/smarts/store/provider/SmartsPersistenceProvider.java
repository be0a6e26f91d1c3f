package com.ibm.smarts.store.provider;

import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.AnalysisScopes;
import com.ibm.smarts.schema.util.SmartsModuleUtil;
import com.ibm.smarts.schema.util.SmartsUtil;
import com.ibm.smarts.store.api.exceptions.RecordAlreadyExistsException;
import com.ibm.smarts.store.api.provider.IInMemoryModuleStore;
import com.ibm.smarts.store.api.provider.IPersistenceProvider;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.NotImplementedException;

/**
 * Persistence provider backed by the in-memory module store; tags and version arguments are
 * accepted but not used.
 */
public class SmartsPersistenceProvider implements IPersistenceProvider {

	IInMemoryModuleStore moduleStore;

	public SmartsPersistenceProvider(IInMemoryModuleStore store) {
		moduleStore = store;
	}

	/**
	 * Retrieves an SmartsModule instance from the store.
	 *
	 * @param requestContext
	 *            The request context of the API call
	 * @param moduleId
	 *            The Id of the module to be retrieved.
	 * @param tags
	 *            Not used by this store.
	 * @param smartsModuleOptions
	 *            Required language, output and calculated metadata.
	 * @return IRecord<SmartsModule> The SmartsModule represented by moduleId.
	 */
	@Override
	public IRecord<SmartsModule> get(RequestContext requestContext, String moduleId, List<String> tags,
			SmartsModuleOptions smartsModuleOptions) {
		SmartsModule smartsModule = moduleStore.getById(moduleId);
		// Filtering runs on the stored instance returned by getById, so it can change what later
		// reads of the same module see.
		SmartsModuleUtil.filterSmartsModuleByOptions(smartsModule, smartsModuleOptions);
		// Just return empty no SmartsModule is located
		Map<String, String> urlMap = Collections.emptyMap();
		// populate only if there is a valid SmartsModule is found
		if (smartsModule != null) {
			// Map from each dataset id to its composite id, plus a "SmartsModule" entry for the
			// module itself; duplicate dataset ids make toMap throw IllegalStateException.
			urlMap = smartsModule.getDatasets().stream().collect(Collectors.toMap(ds -> ds.getId(),
					ds -> IInMemoryModuleStore.buildDatasetCompositeId(moduleId, ds.getId())));
			urlMap.put("SmartsModule", IInMemoryModuleStore.buildDatasetCompositeId(moduleId, "SmartsModule"));
		}
		// Looks the module up again, so a concurrent delete can yield a record with a null module
		// but a populated map.
		return IRecord.<SmartsModule> create(moduleStore.getById(moduleId), moduleId, "", urlMap);
	}

	@Override
	public CompletableFuture<IRecord<SmartsModule>> getAsync(RequestContext requestContext, String moduleId,
			List<String> tags, SmartsModuleOptions smartsModuleOptions) {
		throw new NotImplementedException("getAsync is not implemented in Smarts permanent store");
	}

	/**
	 * Stores the supplied module, this call is used to store the SmartsModule
	 * and DatasetInfos. The upload of Datasets is performed independently in
	 * connection to the SmartsModule supplied in this call. This allows upload
	 * of Datasets in piecemeal fashion. A SmartsModule may be created without
	 * any Datasets.
	 *
	 * @param requestContext
	 *            The request context of the API call
	 * @param smartsModuleName
	 *            The name of the SmartsModule to store.
	 * @param moduleRecord
	 *            The wrapper containing the SmartsModule.
	 * @param tags
	 *            Not used by this store.
	 * @return StoreStatus The results of the operation containing status and
	 *         messages.
	 */
	@Override
	public StoreStatus create(RequestContext requestContext, String smartsModuleName, IRecord<SmartsModule> moduleRecord,
			List<String> tags) {
		return store(requestContext, moduleRecord, smartsModuleName, tags, null);
	}

	@Override
	public StoreStatus update(RequestContext requestContext, String smartsModuleName,
			IRecord<SmartsModule> modulePartRecord, List<String> tags, String resourceURI) {
		return store(requestContext, modulePartRecord, smartsModuleName, tags, resourceURI);
	}

	/**
	 * Deletes the module identified by moduleId. Deleting individual URIs is
	 * not supported and yields a failed status.
	 *
	 * @param requestContext
	 *            The request context of the API call
	 * @param moduleId
	 *            The Id of the module to be deleted.
	 * @param moduleRecordVersion
	 *            Not used by this store.
	 * @param listUri
	 *            The URIs requested to be deleted
	 * @return StoreStatus The results of the operation containing status and
	 *         messages.
	 */
	@Override
	public StoreStatus delete(RequestContext requestContext, String moduleId, String moduleRecordVersion,
			List<String> listUri) {
		// A non-empty URI list is refused without deleting anything; null or empty deletes the
		// whole module.
		if (listUri != null && !listUri.isEmpty()) {
			return new StoreStatus(false, null);
		}
		return moduleStore.deleteById(moduleId);
	}

	@Nonnull
	@Override
	public SmartsModule getProgress(@Nonnull RequestContext requestContext, @Nonnull String moduleId,
			@Nonnull AnalysisScope analysisScope, @Nonnull SmartsModuleOptions smartsModuleOptions) {
		// let's get everything
		SmartsModule smartsModule = moduleStore.getSmartsModulePart(moduleId,
				"SmartsModule");
		if (smartsModule != null) {
			// lets filter what is needed for the progress edge
			Set<String> datasetName = new HashSet<>(AnalysisScopes.getInScopeTableNames(analysisScope));
			// An empty scope keeps every dataset and leaves the analysis state as it was.
			if (!datasetName.isEmpty()) {
				smartsModule.getDatasets()
						.removeIf(datasetInfo -> !datasetName.contains(datasetInfo.getId()));
				// The state is recomputed from the filtered datasets only.
				smartsModule.setAnalysisState(SmartsUtil.calculateState(smartsModule));
			}
			return smartsModule;
		} else {
			throw new IllegalArgumentException(
					"No SmartsModule exists with id" + moduleId);
		}
	}

	@Override
	public SmartsModule getById(RequestContext requestContext, String moduleId) {
		return moduleStore.getById(moduleId);
	}

	@Override
	public SmartsModule getByIdAndTags(RequestContext requestContext, String moduleId, List<String> tags,
			SmartsModuleOptions smartsModuleOptions) {
		return getById(requestContext, moduleId);
	}

	@Override
	public StoreStatus createOrReplace(RequestContext requestContext, String smartsModuleName,
			IRecord<SmartsModule> modulePartRecord, List<String> tags, String resourceURI) {
		return store(requestContext, modulePartRecord, smartsModuleName, tags, resourceURI);
	}

	/**
	 * Stores the supplied record as part of SmartsModule, this call is used to
	 * store the SmartsModule and DatasetInfos. The upload of Datasets is
	 * performed independently in connection to the SmartsModule supplied in
	 * this call. This allows upload of Datasets in piecemeal fashion. This also
	 * act as an UPSERT, if there already part of the module exists it will
	 * replace it
	 *
	 * @param requestContext
	 *            The request context of the API call
	 * @param moduleRecord
	 *            The wrapper containing the SmartsModule
	 * @param smartsModulePartId
	 *            The Id of the SmartsModule part to store.
	 * @param tags
	 *            Not used by this store.
	 * @param resourceURI
	 *            Not used by this store.
	 * @return StoreStatus The results of the operation containing status and
	 *         messages.
	 */
	private StoreStatus store(RequestContext requestContext, IRecord<SmartsModule> moduleRecord,
			String smartsModulePartId, List<String> tags, String resourceURI) {
		// The record id becomes the store key, and the part id becomes the record id inside the
		// store.
		String smartsModuleId = moduleRecord.getId();
		IRecord<SmartsModule> smartsModulePart = IRecord.create(moduleRecord.getRecord(), smartsModulePartId);
		try {
			return moduleStore.store(smartsModulePart, smartsModuleId);
		} catch (RecordAlreadyExistsException e) {
			SmartsModule part = moduleRecord.getRecord();
			if ("SmartsModule".equals(smartsModulePartId)) {
				return moduleStore.apply(smartsModuleId, sm -> {
					try {
						// The stored module is ignored and the supplied part replaces its
						// attributes; a clone that cannot be made becomes an InternalException,
						// which apply turns into a failed status.
						return (SmartsModule) part.clone();
					} catch (CloneNotSupportedException e1) {
						throw new InternalException(
								"Failed to clone SmartsModule {0}, Dataset {1} ",
								smartsModuleId, smartsModulePartId);
					}
				});
			} else {
				// dataset part: replace the stored dataset with the supplied one
				if (part.getDatasets().isEmpty()) {
					throw new IllegalArgumentException("SmartsModule Part has no Dataset");
				}
				// Only the first dataset of the supplied part is used; any others are ignored.
				return moduleStore.apply(smartsModuleId, smartsModulePartId, ds -> part.getDatasets().get(0));
			}
		}
	}
}
