/*
 * Serves module metadata, sample rows and distinct-value index data from REST endpoints whose
 * addresses come from a RestDataProviderInfo stored as a request attribute under
 * REST_DATA_PROVIDER_INFO_KEY. Each public method opens a Helper in try-with-resources. The helper
 * resolves the module's entry, picks the endpoint URI, gets a client for the module's base URI and
 * converts the response. Missing configuration or an empty response gives null with an info log
 * rather than an exception. The client manager is created lazily and closed with the helper, so it
 * lasts for one call; the context-based getSampleData and getData throw NotImplementedException.
 */
package com.ibm.smarts.common.provider.rest;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.smarts.common.pipeline.SampleQueryContext;
import com.ibm.smarts.common.provider.DataQueryContext;
import com.ibm.smarts.common.provider.DistinctValueData;
import com.ibm.smarts.common.provider.IDataProvider;
import com.ibm.smarts.common.provider.IDataProviderModuleInfo;
import com.ibm.smarts.common.provider.IDistinctValueData;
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
import com.ibm.smarts.schema.DatasetInfo;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestDataProvider implements IDataProvider {
	
	public static final String REST_DATA_PROVIDER_INFO_KEY ="com.ibm.smarts.restDataProviderInfo";
	private static final Logger LOGGER = LoggerFactory.getLogger(RestDataProvider.class);
	/**
	 * Each public method creates its own Helper, so the lazily created client manager is never
	 * shared between calls.
	 */
	private static final class Helper implements Closeable {
		
		private final RequestContext rc;
		private SmartsClientManager clientManager;
		
		public Helper(RequestContext rc) {
			this.rc = rc;
		}

		@Override
		public void close()  {
			// Nothing needs closing when no remote call was made. An IOException is rethrown as
			// InternalException, which in try-with-resources propagates after a normal return or
			// is attached as suppressed if the body already threw.
			if (clientManager != null) {
				try {
					clientManager.close();
				} catch (IOException e) {
					throw new InternalException(e, "failed to close SmartsClientManager");
				}
			}
		}

		private SmartsClientManager getClientManager() {
			// Created on first remote call only, so lookups that fail early never build a client
			// manager.
			if (clientManager == null) {
				clientManager = SmartsClientManager.getClientManager(rc, SmartsClientManager.class);
			}
			return clientManager;
		}
		
		private RestDataProviderModuleInfo extractRestInfo(String moduleId) {			
			RestDataProviderModuleInfo moduleInfo = null;
			RestDataProviderInfo restInfo = extractRestDataProviderInfo();
			if (restInfo != null) {
				moduleInfo = restInfo.getModuleInfo(moduleId);				
			}
			
			if (moduleInfo == null) {
				LOGGER.info("no data provider info found in request context for "+ moduleId);
			}
			
			return moduleInfo;
		}
		
		private RestDataProviderInfo extractRestDataProviderInfo() {
			RestDataProviderInfo restInfo = null;
			Object restInfoObject = rc.getRequestAttribute(RestDataProvider.REST_DATA_PROVIDER_INFO_KEY);
			// instanceof also rejects a missing attribute, so an absent or wrongly typed attribute
			// both end as null.
			if (restInfoObject instanceof RestDataProviderInfo) {
				restInfo = (RestDataProviderInfo) restInfoObject;
			}
			if (restInfo == null) {
				LOGGER.info("no rest data provider info found in request context");
			}
			return restInfo;
		}


		public Module getModule(String moduleId) {
			RestDataProviderModuleInfo moduleInfo = extractRestInfo(moduleId);
			if (moduleInfo == null) {
				return null;
			}			

			String uri = moduleInfo.moduleUri;
			// An empty module URI counts as missing.
			if (uri == null || uri.isEmpty()) {
				LOGGER.info("no module URI found in request context for "+ moduleId);
				return null;
			}
			
			// The base URI selects the client and the module URI names the resource; baseUri
			// itself is not checked here.
			ModuleRestClient client = getClientManager().getModuleClient(moduleInfo.baseUri);
			return client.getModule(uri);
		}



		public IDataProviderModuleInfo getDataProviderModuleInfo(String moduleId) {
			return extractRestInfo(moduleId);
		}

		public ISampleData getSampleData(String qualifiedQuerySubjectId) {
				
			// The name must yield at least two parts: the first selects the module entry, the
			// second is both the sampleUris key and the id stored in the SampleData.
			String[] idParts = parseQualifiedName(qualifiedQuerySubjectId, 2);
			String moduleId = idParts[0];
			RestDataProviderModuleInfo moduleInfo = extractRestInfo(moduleId);
			if (moduleInfo == null) {
				return null;
			}	
			
			String querySubjectId = idParts[1];
			String uri = getSampleURI(moduleInfo, querySubjectId);
			if (uri == null) {
				LOGGER.info("no sample URI found in request context for "+ qualifiedQuerySubjectId);
				return null;
			}
			
			DatasetRestClient client = getClientManager().getDatasetsClient(moduleInfo.baseUri);
			DatasetDataResult dataResult = client.getDatasetData(uri);		
			if (dataResult != null) {
				return SampleData.from(querySubjectId, dataResult);
			} else {
				LOGGER.info("no samples found for "+ qualifiedQuerySubjectId);
				return null;
			}
		}

		public IDistinctValueData getIndexData(String qualifiedQueryItemId, int size) {
	        String[] idParts      = parseQualifiedName(qualifiedQueryItemId, 3);
	        String   moduleId     = idParts[0];
	        String   dataSourceId = idParts[1];
	        // The indexDataUris key joins the data source and item parts with a dot: parts m, ds,
	        // col give ds.col, and the module part only selects the entry.
	        String   queryItemId  = dataSourceId + "." + idParts[2];

	        RestDataProviderModuleInfo moduleInfo = extractRestInfo(moduleId);
            if (moduleInfo == null) {
                return null;
            }   

	        String uri = getIndexURI(moduleInfo, queryItemId);
	        if (uri == null) {
                LOGGER.info("no da URI found in request context for "+ queryItemId);
                return null;
	        }
	        DatasetRestClient client = getClientManager().getDatasetsClient(moduleInfo.baseUri);

	        DatasetDataResult dataResult = client.getDatasetData(uri);
	        if (dataResult != null) {
	            return DistinctValueData.from(dataResult);
	        } else {
	            return null;
	        }
		}        

        private String getSampleURI(RestDataProviderModuleInfo moduleInfo, String querySubjectId) {
            String uri = null;
            Map<String, String> sampleUris = moduleInfo.sampleUris;
            if (sampleUris != null) {
                uri = sampleUris.get(querySubjectId);                
            }

            // A null map, a missing key and an empty string all return null, so callers test for
            // null only.
            return uri != null && !uri.isEmpty()? uri : null;
        }
        
        private String getIndexURI(RestDataProviderModuleInfo moduleInfo, String queryItemId) {
            String uri = null;
            Map<String, String> indexUris = moduleInfo.indexDataUris;
            if (indexUris != null) {
                uri = indexUris.get(queryItemId);                
            }

            return uri != null && !uri.isEmpty()? uri : null;
        }

		
	    private String[] parseQualifiedName(String qualifiedName, int count) {
	        String [] idParts = UniqueNameParser.parse(qualifiedName, count);
	        // Fewer parts than required throws InternalException; extra parts are not rejected
	        // here.
	        if (idParts.length < count) {
	            throw new InternalException("qualified name must have " + count + " parts: " + qualifiedName);
	        }

	        return idParts;
	    }	
	
	}
	
	public RestDataProvider() {
		super();
	}


	@Override
	public Module getModule(RequestContext requestContext, String moduleId) {		
		// Closing the helper shuts down any client manager it created, after the result has been
		// computed.
		try (Helper helper = new Helper(requestContext)) {
			return helper.getModule(moduleId);
		}
	}



	@Override
	public IDataProviderModuleInfo getDataProviderModuleInfo(
			RequestContext requestContext, String moduleId) {
		try (Helper helper = new Helper(requestContext)) {
			// No remote call is made; this returns the stored module entry or null.
			return helper.getDataProviderModuleInfo(moduleId);
		}
	}



	@Override
	public ISampleData getSampleData(RequestContext requestContext, String qualifiedQuerySubjectId) {
		try (Helper helper = new Helper(requestContext)) {
			return helper.getSampleData(qualifiedQuerySubjectId);
		} 
	}



	@Override
	public ISampleData getSampleData(RequestContext requestContext, SampleQueryContext sampleQueryContext,
			DatasetInfo dataset) {
		throw new NotImplementedException("getSampleData() is not implemented");	
	}
	
    @Override
    public ResultSet getData(RequestContext requestContext, DataQueryContext queryContext) {
        throw new NotImplementedException("getData() is not implemented");
    }
}
