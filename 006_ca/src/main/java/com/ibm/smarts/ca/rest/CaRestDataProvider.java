/*
 * Serves modules, sample rows and query results for a module by calling REST services described in
 * the current request. Each public method opens a Helper bound to one RequestContext, delegates to
 * it and closes it through try-with-resources, so the lazily created client manager lives only for
 * that call. Helper reads a CaRestDataProviderInfo from a request attribute, looks up the
 * per-module entry by module id, and uses its baseUri and moduleUri to choose a client. Sample
 * URIs come from SampleQueryBuilder, and responses become SampleData or a ResultSet. Missing
 * connection info is logged and yields null rather than an exception.
 */
package com.ibm.smarts.ca.rest;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.smarts.common.pipeline.SampleQueryContext;
import com.ibm.smarts.common.provider.DataQueryContext;
import com.ibm.smarts.common.provider.IDataProvider;
import com.ibm.smarts.common.provider.IDataProviderModuleInfo;
import com.ibm.smarts.common.provider.ISampleData;
import com.ibm.smarts.common.provider.SampleData;
import com.ibm.smarts.common.rest.DatasetRestClient;
import com.ibm.smarts.common.rest.ModuleRestClient;
import com.ibm.smarts.common.rest.SmartsClientManager;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.common.util.UniqueNameParser;
import com.ibm.smarts.model.dataset.DatasetDataResult;
import com.ibm.smarts.model.qs.ResultSet;
import com.ibm.smarts.schema.BaseObject;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.util.JAXBHelper;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A data provider that retrieves modules, samples and data through REST clients.
 */
public class CaRestDataProvider implements IDataProvider {
	
	/**
	 * Request attribute name under which a CaRestDataProviderInfo must be stored; a value of any
	 * other type, or none, is treated as absent.
	 */
	public static final String REST_DATA_PROVIDER_INFO_KEY = "com.ibm.smarts.restDataProviderInfo";
	
	/**
	 * Per-call state holder; Closeable so that try-with-resources in each public method releases
	 * the client manager it may have created.
	 */
	private static final class Helper implements Closeable {
		private final RequestContext rc;
		private final static Logger LOGGER = LoggerFactory.getLogger(CaRestDataProvider.class);
		/**
		 * Stays null until getClientManager is first called, so calls that return early, such as
		 * one with no module info, never create a manager and close does nothing.
		 */
		private SmartsClientManager clientManager;
		
		public Helper(RequestContext rc) {
			super();
			this.rc = rc;
		}
		
		@Override
		public void close() {
			if (clientManager != null) {
				try {
					clientManager.close();
				} catch (IOException e) {
					// Because close runs from try-with-resources, this exception replaces a normal
					// return; if the body already threw, Java attaches it to that exception as a
					// suppressed one instead.
					throw new InternalException(e, "failed to close SmartsClientManager");
				}
			}
		}
		
		@SuppressWarnings("resource")
		private SmartsClientManager getClientManager() {
			if (clientManager == null) {
				// Created once per Helper and reused by later calls; close, not the caller,
				// releases it, which is why the resource warning is suppressed.
				clientManager = SmartsClientManager.getClientManager(rc, SmartsClientManager.class);
			}
			return clientManager;
		}

		/**
		 * Returns null when either the provider info or the module's entry is missing; a missing
		 * attribute therefore logs twice, once here and once in extractRestDataProviderInfo.
		 */
		private CaRestDataProviderModuleInfo extractRestInfo(String moduleId) {
			CaRestDataProviderModuleInfo moduleInfo = null;
			CaRestDataProviderInfo restInfo = extractRestDataProviderInfo();
			if (restInfo != null) {
				moduleInfo = restInfo.getModuleInfo(moduleId);
			}
			if (moduleInfo == null) {
				LOGGER.info("no data provider info found in request context for " + moduleId);
			}
			return moduleInfo;
		}

		private CaRestDataProviderInfo extractRestDataProviderInfo() {
			CaRestDataProviderInfo restInfo = null;
			Object restInfoObject = rc.getRequestAttribute(REST_DATA_PROVIDER_INFO_KEY);
			// instanceof is also false for null, so an unset attribute takes the same path as a
			// wrong type.
			if (restInfoObject instanceof CaRestDataProviderInfo) {
				restInfo = (CaRestDataProviderInfo) restInfoObject;
			}
			if (restInfo == null) {
				LOGGER.info("no rest data provider info found in request context");
			}
			return restInfo;
		}
		
		/**
		 * Returns null without making a request when there is no module info or its moduleUri is
		 * null or empty; otherwise the module client for baseUri fetches moduleUri.
		 */
		public Module getModule(String moduleId) {
			CaRestDataProviderModuleInfo moduleInfo = extractRestInfo(moduleId);
			if (moduleInfo == null) {
				return null;
			}
			String uri = moduleInfo.moduleUri;
			if (uri == null || uri.isEmpty()) {
				LOGGER.info("no module URI found in request context for " + moduleId);
				return null;
			}
			@SuppressWarnings("resource")
			ModuleRestClient client = getClientManager().getModuleClient(moduleInfo.baseUri);
			return client.getModule(uri);
		}
		
		public IDataProviderModuleInfo getDataProviderModuleInfo(String moduleId) {
			return extractRestInfo(moduleId);
		}

		/**
		 * An empty item list returns an empty SampleData before the null check on the context, so
		 * a null context fails only when the dataset has items.
		 */
		public ISampleData getSampleData(SampleQueryContext sampleQueryContext, DatasetInfo dataset) {
			// No query items: return empty samples without making a request
			if (dataset.getItem().isEmpty()) {
				return new SampleData(dataset.getId(), new String[0]);
			}

			// Request sampled data for the dataset
			if (sampleQueryContext == null) {
				throw new InternalException("SampleQueryContext is missing.");
			}

			String baseUri = sampleQueryContext.getBaseUri();

			SampleQueryBuilder builder = new SampleQueryBuilder(sampleQueryContext);
			// collect the query item ids of the dataset
			List<String> queryItemIds = SmartsModuleUtil.getFlattenedColumns(dataset).stream().map(BaseObject::getId)
					.collect(Collectors.toList());
			// check if sort column is specified for this dataset
			if (sampleQueryContext.getSortColumns().containsKey(dataset.getId()))
				queryItemIds.add(0, sampleQueryContext.getSortColumns().get(dataset.getId()));

			// Ids are the dataset's flattened column ids, with the sort column, if one is mapped
			// to this dataset, inserted first; for columns [a, b] and sort column s the builder
			// receives [s, a, b] and numbers them as data items "0", "1" and "2".
			String uri = builder.getSamplesUri(baseUri, dataset.getId(), queryItemIds);

			@SuppressWarnings("resource")
			DatasetRestClient client = getClientManager().getDatasetsClient(baseUri);
			// The client uses the context's base URI, not module info; a null result is logged and
			// returned as null, unlike the empty-items case, which returns an empty SampleData.
			DatasetDataResult dataResult = client.getDatasetData(uri);
			ISampleData sampleData = null;
			if (dataResult != null) {
				sampleData = SampleData.from(dataset.getId(), dataResult);
			} else {
				LOGGER.info("no samples found for " + dataset.getId());
			}
			return sampleData;
		}
		
		/**
		 * Expects "module.querySubject" style names split into two parts by UniqueNameParser; the
		 * first part selects the module info and the second the query subject.
		 */
		public ISampleData getSampleData(String qualifiedQuerySubjectId) {
			String[] idParts = parseQualifiedName(qualifiedQuerySubjectId, 2);
			String moduleId = idParts[0];
			CaRestDataProviderModuleInfo moduleInfo = extractRestInfo(moduleId);
			if (moduleInfo == null) {
				LOGGER.info("no module info when when gethering samples for " + qualifiedQuerySubjectId);
				return null;
			}
			String querySubjectId = idParts[1];
			SampleQueryContext context = moduleInfo.getSampleQueryContext();
			SampleQueryBuilder builder = new SampleQueryBuilder(context);
			// The two-argument form takes the query items for this subject from the context's
			// query subject map, not from a dataset.
			String uri = builder.getSamplesUri(moduleInfo.baseUri,
					querySubjectId);
			@SuppressWarnings("resource")
			DatasetRestClient client = getClientManager().getDatasetsClient(moduleInfo.baseUri);
			DatasetDataResult dataResult = client.getDatasetData(uri);
			ISampleData sampleData = null;
			if (dataResult != null) {
				sampleData = SampleData.from(querySubjectId, dataResult);
			} else {
				LOGGER.info("no samples found for " + qualifiedQuerySubjectId);
			}
			return sampleData;
		}

		@SuppressWarnings("resource")
		public ResultSet getData(RequestContext requestContext, DataQueryContext queryContext) {
			// The base URI comes from the query context, not from request attributes, so this path
			// needs no CaRestDataProviderInfo.
			String baseUri = queryContext.getBaseUri();
			DatasetRestClient client = getClientManager().getDatasetsClient(baseUri);
			String dataResult = client.getData(queryContext.getDatasetID(), queryContext.getType(), queryContext.getQuerySpec());
			// convert to ResultSet Java object
			try {
				// The service returns JSON text; a parse failure becomes an InternalException
				// carrying the query spec and the raw response.
				return JAXBHelper.unmarshalFromJSON(ResultSet.class, dataResult);
			} catch (IOException e) {
				throw new InternalException("Query: \n" + queryContext.getQuerySpec() + " returns invalid query results. \n" + dataResult);
			}
		}

		/**
		 * Throws when the parser yields fewer than count parts, so callers can index parts 0 to
		 * count - 1 directly.
		 */
		private String[] parseQualifiedName(String qualifiedName, int count) {
			String[] idParts = UniqueNameParser.parse(qualifiedName, count);
			if (idParts.length < count) {
				throw new InternalException("qualified name must have " + count + " parts: " + qualifiedName);
			}
			return idParts;
		}

	}

	
	/**
	 * Like every public method here, builds a fresh Helper for the request and closes it after
	 * delegating, even when delegation throws.
	 */
	public Module getModule(RequestContext requestContext, String moduleId) {
		try (Helper h = new Helper(requestContext)) {
			return h.getModule(moduleId);
		}
	}
	
	public ISampleData getSampleData(RequestContext requestContext, String qualifiedQuerySubjectId) {
		try (Helper h = new Helper(requestContext)) {
			return h.getSampleData(qualifiedQuerySubjectId);
		}
	}
	
	public IDataProviderModuleInfo getDataProviderModuleInfo(RequestContext requestContext, String moduleId) {
		try (Helper h = new Helper(requestContext)) {
			return h.getDataProviderModuleInfo(moduleId);
		}
	}

	public ISampleData getSampleData(RequestContext requestContext, SampleQueryContext sampleQueryContext,
			DatasetInfo dataset) {
		try (Helper h = new Helper(requestContext)) {
			return h.getSampleData(sampleQueryContext, dataset);
		}
	}

	public ResultSet getData(RequestContext requestContext, DataQueryContext queryContext) {
		try (Helper h = new Helper(requestContext)) {
			return h.getData(requestContext, queryContext);
		}
	}
	
}
