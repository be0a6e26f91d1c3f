/*
 * Builds the paths and URIs for the CA REST endpoints (smarts modules, knowledge discovery,
 * metadata modules, dataset data), reads ids back out of module URIs, and loads SmartsModule
 * objects. Format templates carry %s placeholders that String.format fills in. URIBuilder is used
 * wherever query parameters must be encoded. getSmartsModule tries an id first, then a URI, then
 * inline JSON. The URI route passes through extractSmartsModuleId into getSmartsModuleById, which
 * takes a client manager creator from the request context. buildDataIndexUris produces one
 * dataset-data URI for each visible query item of the non-excluded query subjects.
 */
package com.ibm.smarts.ca.core.impl;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.QueryItem;
import com.ibm.bi.platform.moser.common.generated.metadata.QuerySubject;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.core.impl.content.CaContentRestClient;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions;
import com.ibm.smarts.core.util.ObjectCreator;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.common.util.QuerySubjectUtil;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.AnalysisScopes;
import com.ibm.smarts.schema.util.JAXBHelper;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helper methods used by the Smarts CA.
 * 
 */
public class SmartsCaCoreHelper 
{ 
    private final static Logger LOGGER = LoggerFactory.getLogger(SmartsCaCoreHelper.class);

	// CA API URLS
	
    public static final String CA_SMARTSMODULES	= "/bi/v1/smarts/module";
    /**
     * Template with one %s for the smarts module id; buildSmartsModuleUriPath and
     * buildCreateSmartsModuleUri both fill it, giving a host-less path such as
     * "/bi/v1/smarts/module/abc".
     */
    public static final String CA_SMARTSMODULE = "/bi/v1/smarts/module/%s";
    
    public static final String PATH_CA_KNOWLEDGE_DISCOVERY = "/bi/v1/smarts/knowledge";
    public static final String QUERY_PARAM_RESOURCE_URI = "resourceUri=%s";
    public static final String QUERY_PARAM_ANALYSIS_SCOPE = "analysisScope=%s";

    /**
     * String.format inserts the resource URI as given, without encoding, so
     * "/bi/v1/smarts/module/abc" yields
     * "/bi/v1/smarts/knowledge?resourceUri=/bi/v1/smarts/module/abc".
     */
    public static final String PATH_CA_KNOWLEDGE_DISCOVERY_GET_SMARTSMODULE =  SmartsCaCoreHelper.PATH_CA_KNOWLEDGE_DISCOVERY + "?" + SmartsCaCoreHelper.QUERY_PARAM_RESOURCE_URI;
    public static final String PATH_CA_KNOWLEDGE_DISCOVERY_GET_PROGRESS = PATH_CA_KNOWLEDGE_DISCOVERY + "/progress" + "?" + QUERY_PARAM_RESOURCE_URI;
    /**
     * Two placeholders in order, resource URI then analysis scope; buildKnowledgeGetProgressPath
     * fills the second with URL-encoded JSON.
     */
    public static final String PATH_CA_KNOWLEDGE_DISCOVERY_GET_PROGRESS_WITH_SCOPE = PATH_CA_KNOWLEDGE_DISCOVERY + "/progress" + "?" + QUERY_PARAM_RESOURCE_URI + "&" + QUERY_PARAM_ANALYSIS_SCOPE;

    
    /**
     * These values are the same names that buildCreateSmartsModuleUri writes as literal query
     * parameter names.
     */
    public static class CaModuleFields
    {
	  public static final String MODULE_URI = "moduleUri";
	  public static final String DATA_SOURCE_ID = "dataSourceId";
	  public static final String TYPE = "type";
    }
    
    /**
     * The helpers fill the single %s with a dataset id, e.g. datasetDataPath("m1") gives
     * "/bi/v1/datasets/m1/data".
     */
    public static class CaDatasetPaths
    {
		public static final String DATASETS = "/bi/v1/datasets";
		public static final String DATASETS_DATA = "/bi/v1/datasets/%s/data";
		public static final String DATASETS_STATS = "/bi/v1/datasets/%s/stats";
		public static String datasetDataPath( String id )
		{
			return String.format( DATASETS_DATA, id );
		}
		public static String datasetStatsPath( String id )
		{
			return String.format( DATASETS_STATS, id );
		}
    }
    
    /**
     * In this file only BASE_MODULE is compared, in buildModuleUriPath; every other value leads to
     * the plain modules path.
     */
    public static class CaDatasetTypes
    {
    	public static final String MODULE = "module";
    	public static final String BASE_MODULE = "base_module";
    	public static final String DATABASE = "database";
    	public static final String UPLOADED_FILE = "uploadedFile";
    	public static final String DATASET_2 = "dataSet2";
    }
    
    /**
     * Both module templates already end in the query string "?shortIdForExpression=true", so the
     * id goes into the middle of the path.
     */
    public static class CaModulePaths
    {
		public static final String MODULES = "/bi/v1/metadata/modules";
		public static final String BASE_MODULES = "/bi/v1/metadata/base_modules";
		public static final String MODULE = "/bi/v1/metadata/modules/%s/metadata?shortIdForExpression=true";
		public static final String BASE_MODULE = "/bi/v1/metadata/base_modules/%s/metadata?shortIdForExpression=true";
		public static String modulePath( String id )
		{
			return String.format( MODULE, id );
		}
		public static String baseModulePath( String id )
		{
			return String.format( BASE_MODULE, id );
		}
    }
    
	
    /**
     * Returns the same relative path as buildSmartsModuleUriPath, with no host.
     */
    public static String buildSmartsModuleUri( String smartsModuleId ) {
      String smartsModuleUri = buildSmartsModuleUriPath(smartsModuleId);
      return smartsModuleUri;
    }

    public static String buildSmartsModuleUriPath(String moduleId) {
      String moduleUri = String.format(CA_SMARTSMODULE,  moduleId);
      return moduleUri;
    }

    /**
     * The module URI is placed into the query unencoded, as in the template above.
     */
    public static String buildKnowledgeGetSmartsModulePath(String moduleUri) {
      String knowledgePath = String.format(PATH_CA_KNOWLEDGE_DISCOVERY_GET_SMARTSMODULE, moduleUri);
      return knowledgePath;
    }

  public static String buildKnowledgeGetProgressPath(String moduleUri, AnalysisScope analysisScope) throws IOException {

    // The scope is only sent when it holds in-scope tables only and does not exceed the supported table count.
    boolean isOnlyValidInScopeTablesInAnalysisScope = (AnalysisScopes.hasInScopeTable(analysisScope) 
        && !AnalysisScopes.isScopeExceededMaxSupportTables(analysisScope) && !AnalysisScopes.hasOutScopeTable(analysisScope));

    // The scope JSON is URL-encoded with UTF-8 so its quotes, braces and ampersands stay inside
    // one query value; the module URI is still inserted raw.
    if (isOnlyValidInScopeTablesInAnalysisScope) {
      String analysisScopeJsonString = JAXBHelper.marshalToJSON(analysisScope);
      return String.format(PATH_CA_KNOWLEDGE_DISCOVERY_GET_PROGRESS_WITH_SCOPE, moduleUri,
          URLEncoder.encode(analysisScopeJsonString, "UTF-8"));
    }
    // When the scope has no in-scope table, holds any out-of-scope table, or exceeds the supported
    // count, no scope is sent at all.
    String knowledgePath = String.format(PATH_CA_KNOWLEDGE_DISCOVERY_GET_PROGRESS, moduleUri);

    return knowledgePath;
  }
    
    public static String buildCreateSmartsModuleUri( String moduleUri , String moduleId , String dataSourceId , String moduleType )
    {
	  // The builder has no scheme or host, so the result is a relative URI, e.g.
	  // "/bi/v1/smarts/module/x?moduleUri=...&dataSourceId=...&type=...", with the three values
	  // encoded by URIBuilder.
	  URIBuilder builder = new URIBuilder();
	  String path = String.format( CA_SMARTSMODULE , moduleId );
	  builder.setPath(path);
	  builder.addParameter("moduleUri", moduleUri);
	  builder.addParameter("dataSourceId", dataSourceId);
	  builder.addParameter("type", moduleType);
	  URI uri;
	  
	  try
	  {
	    uri = builder.build();
	  }
	  catch (URISyntaxException e)
	  {
	    // The checked URISyntaxException is wrapped in InternalException, which this method does
	    // not declare, so callers get an unchecked exception.
	    throw new InternalException(e, "failed to build URI for " + builder.getPath(), new Object[0]);
	  }
	  return uri.toString();
    }
	  
	// extracts the moduleID from the moduleUri. 
	public static String extractModuleId( String moduleUri )
	{
		// Returns the second-to-last segment when there are more than five:
		// "/bi/v1/metadata/modules/abc/metadata" splits into 7 parts (the first is empty), giving
		// "abc"; shorter URIs give null, and trailing empty segments are dropped by split.
		String[] brokenUrl = moduleUri.split( "/" );
		String moduleId = ( brokenUrl.length > 5 ) ? brokenUrl[ brokenUrl.length - 2 ] : null;
		return moduleId;
	}
	
	public static String extractSmartsModuleId(String smartsModuleUri)
	{
	  // Takes the text after the last '/': "/bi/v1/smarts/module/xyz" gives "xyz", a string
	  // without '/' is returned whole, and a trailing '/' gives an empty string.
	  String smartsModuleId =  smartsModuleUri.substring(smartsModuleUri.lastIndexOf('/') + 1);
	  return smartsModuleId;
	}
	
	public static String buildModuleUriPath( String moduleId, String moduleType )
	{
		String uri;
		// Only an exact "base_module" selects the base-module path; null or any other type falls
		// through to the modules path.
		if ( CaDatasetTypes.BASE_MODULE.equals( moduleType ) )
		{
			uri = CaModulePaths.baseModulePath( moduleId );
		}
		else
		{
			uri = CaModulePaths.modulePath(moduleId);
		}
		return uri;
	}
	
	/**
	 * Always the regular modules path, the same as the two-argument form with a non-base type.
	 */
	public static String buildModuleUriPath( String moduleId )
	{
		String uri = CaModulePaths.modulePath(moduleId);
		return uri;
	}
	
	public static String buildModuleUri( String host, String moduleId, String moduleType )
	{
		URIBuilder builder;
		try
		{
			// The host string supplies the scheme and authority; setPath below replaces any path
			// it carried.
			builder = new URIBuilder(host);
		}
		catch (URISyntaxException e)
		{
			throw new InternalException(e, "failed to build URI for " + host, new Object[0]);
		}
		String path = buildModuleUriPath(moduleId, moduleType);
		builder.setPath(path);
		URI uri;
		try
		{
			uri = builder.build();
		}
		catch (URISyntaxException e)
		{
			throw new InternalException(e, "failed to build URI for " + builder.getPath(), new Object[0]);
		}
		return uri.toString();
	}
	
	/**
	 * Of these names, only CONNECTIONS is read in this file, by buildDataIndexUris, to copy the
	 * data source connections into each query spec.
	 */
	public static class CaSampleQueryFields
	{
	  public final static String SAMPLE_API_VERSION = "1";
	  public final static String SAMPLE_TYPE_DETAIL = "detail";
	  public final static String SEED = "seed";
	  public final static String SAMPLE_SIZE = "rowCount";
	  public final static String SAMPLE_RESULT_LIMIT = "resultLimit";
	  public final static String SAMPLE_PERCENTAGE = "percentage";
	  public final static String PROJECTIONS = "projections";
	  
	  public final static String TYPE = "type";
	  public final static String OFFSET = "offset";
	  public final static String LIMIT = "limit";
	  public final static String QUERYSPEC = "querySpec";
	  public final static String DATA_ITEMS = "dataItems";
	  public final static String ID = "id";
	  public final static String ITEM_ID = "itemId";
	  public final static String VERSION = "version";
	  public final static String SAMPLING = "sampling";
	  public final static String CONNECTIONS = "connections";
	  public final static String SELECTION = "selection";
                   
	}
  
	public static class CaStatsQueryFields
	{
	  public final static String STATS_API_VERSION = "1";
  
	  public final static String VERSION = "version";
	  public final static String ID = "id";
	  public final static String ITEM_ID = "itemId";
	  public final static String TYPE = "type";
	  public final static String AGGREGATE = "aggregate";
	  public final static String DATA_ITEMS = "dataItems";
	  public final static String PROJECTIONS = "projections";
	  public final static String NULL_VALUES = "nullValues";
	  public final static String QUERY_SPEC = "querySpec";
	  public final static String STATS = "stats";
	  public final static String STATS_SPEC = "statsSpec";
	  public final static String ITEMS = "items";
	  public final static String MIN_ITEMS = "minItems";
	  public final static String REFRESH_MD = "refreshmd";
	}
  
	/**
	 * Keys of the querySpec JSON and the URI parameters that buildDataIndexUris writes.
	 */
	public static class CaDataIndexQueryFields
	{
	  
	  public final static String ID = "id";
	  public final static String ITEM_ID = "itemId";
	  public final static String TYPE = "type";
	  public final static String DATA_ITEMS = "dataItems";
	  public final static String PROJECTIONS = "projections";
	  public final static String QUERY_SPEC = "querySpec";
	  public final static String OFFSET = "offset";
	  public final static String LIMIT = "limit";
	}
	
  /** builds a map of column id, dataset data URI pairs, one per visible query item
  *
  */
	public static Map<String, String> buildDataIndexUris( String host,
            String moduleId,
            Module module,
            String addressType,
            Set<String> excludedTables,
            int maxDistinctValue,
            JSONObject dataSourceConnections )
    {
	    Map<String, String> uris = new HashMap<>();
	    URIBuilder builder;
	    try
	    {
	      builder = new URIBuilder( host );
	    }
	    catch ( URISyntaxException e )
	    {
	      throw new InternalException( e, "failed to build URI for " + host, new Object[ 0 ] );
	    }
	    // Every URI shares the dataset data path of moduleId; only the type and querySpec
	    // parameters differ between them.
	    builder.setPath( CaDatasetPaths.datasetDataPath( moduleId ) );
	    // A null excludedTables keeps every query subject of the module.
	    List<QuerySubject> querySubjects = getQuerySubjects( module, excludedTables );
	    
	    for ( QuerySubject qs : querySubjects )
	    {
	      List<QueryItem> items = QuerySubjectUtil.getVisibleQueryItems( qs, true );
	      int columnCount = items.size();          
  
	      for ( int i = 0; i < columnCount; i++ )
	      {
	        // The builder is reused across columns, so its parameters are cleared first; without
	        // this, each URI would accumulate the type and querySpec parameters of all earlier
	        // columns.
	        builder.clearParameters();
	        JSONObject querySpec = new JSONObject();
	        JSONArray dataItems = new JSONArray();
	        JSONArray projections = new JSONArray();
	        QueryItem qi = items.get( i );
	        JSONObject dataItem = new JSONObject();
	        // The data item id is the item's position among its subject's visible items, and
	        // projections lists the same id, so each query asks for one column; the third visible
	        // item gets id "2" and projections ["2"], and numbering restarts at 0 for each
	        // subject.
	        dataItem.put( CaDataIndexQueryFields.ID, String.valueOf( i ) );
	        dataItem.put( CaDataIndexQueryFields.ITEM_ID, qi.getIdForExpression() );
	        dataItems.add( dataItem );
	        projections.add( String.valueOf( i ) );
	        querySpec.put( CaDataIndexQueryFields.DATA_ITEMS,  dataItems);
	        querySpec.put( CaDataIndexQueryFields.PROJECTIONS,  projections);
	        querySpec.put( CaDataIndexQueryFields.OFFSET,  0 );
	        // With offset 0 and limit maxDistinctValue, each query covers the first
	        // maxDistinctValue rows of that column.
	        querySpec.put( CaDataIndexQueryFields.LIMIT,  maxDistinctValue );
	        // Only the "connections" entry of dataSourceConnections is copied, and only when that
	        // object is non-null.
	        if ( dataSourceConnections != null )
	        querySpec.put( CaSampleQueryFields.CONNECTIONS, dataSourceConnections.get( CaSampleQueryFields.CONNECTIONS ) );
	
	        builder.addParameter( CaDataIndexQueryFields.TYPE, addressType);
	        // The query spec goes in as a JSON string parameter, which URIBuilder encodes.
	        builder.addParameter( CaDataIndexQueryFields.QUERY_SPEC, querySpec.toString() );
	        URI uri;
	        try
	        {
	          uri = builder.build();
	        }
	        catch ( URISyntaxException e )
	        {
	          throw new InternalException( e, "failed to build URI for " + builder.getPath(), new Object[ 0 ] );
	        }
	        // Keyed by the item's idForExpression; a later item with the same id replaces the
	        // earlier URI, and a module with no visible items gives an empty map.
	        uris.put( qi.getIdForExpression(), uri.toString() );
	      }
	    }
	    return uris;
    }
  
	private static List<QuerySubject> getQuerySubjects( Module module, Set<String> excludedTables )
	{
	    // Without an exclusion set, the module's own list is returned rather than a filtered copy.
	    if ( excludedTables == null )
	    {
	      return module.getQuerySubject();
	    }
	    // Subjects whose identifier is in excludedTables are dropped into a new list.
	    return module.getQuerySubject().stream()
	        .filter( qs -> !excludedTables.contains( qs.getIdentifier() ) )
	        .collect( Collectors.toList() );
	}

	public static SmartsModule getSmartsModuleById( RequestContext requestContext, String modulePath, List<String> selection, boolean includeFailedDataset2, boolean includeBivariateStats )
	{
	    SmartsModule smartsModule = null;
	    // The creator comes from the request attribute "com.ibm.smarts.rest.clientManager";
	    // callers in this file pass a smarts module id as modulePath.
	    ObjectCreator<SmartsCaClientManager> clientManagerCreator = (ObjectCreator<SmartsCaClientManager>) requestContext.getRequestAttribute( "com.ibm.smarts.rest.clientManager" );
	    // try-with-resources closes the client manager after the fetch, including when the fetch
	    // throws.
	    try (SmartsCaClientManager clientManager = clientManagerCreator.create( requestContext );)
	    {	      	        
	      CaContentRestClient cmClient = clientManager.getContentClient();
	      // A null or empty path returns null without fetching, although the client manager is
	      // still created and closed.
	      if ( modulePath != null && !modulePath.isEmpty() )
	      {
	    	  smartsModule = cmClient.getObjectSmartsModule( modulePath, selection, includeFailedDataset2, includeBivariateStats );
	      }
		}
	    catch ( IOException e )
	    {
	      // An IOException is logged, and the method returns null.
	      LOGGER.error( "Error retrieving smartsModule", e );
	    }
	    catch ( JaxRs20Exceptions.ResponseProcessingException e )
	    {
	      // A 404 is treated as "no such module" and gives null; any other status is rethrown to
	      // the caller.
	      if ( e.getResponse().getStatus() != 404 )
	      {
	    	  throw e;
	      }
	      LOGGER.warn( "ResponseProcessingException trying to retrieve SmartsModule" );
	    }
	    return smartsModule;
	  }
	  
	public static SmartsModule getSmartsModuleByUri( RequestContext requestContext, String smartsModuleUri, List<String> selection, boolean includeFailedDataset2, boolean includeBivariateStats )
	{
		// This uses extractSmartsModuleId, so the last path segment is passed on; an empty last
		// segment means no fetch is made.
		String smartsModuleId = extractSmartsModuleId( smartsModuleUri );
		return getSmartsModuleById( requestContext, smartsModuleId, selection, includeFailedDataset2, includeBivariateStats );
	}
	
	public static SmartsModule getSmartsModule( RequestContext requestContext, String moduleId, String moduleURI, String moduleJSON, List<String> selection, boolean includeFailedDataset2, boolean includeBivariateStats )
	{	
		SmartsModule smartsModule = null;
		// Only the first non-empty argument is used, in the order id, URI, JSON; if all three are
		// null or empty, null is returned.
		if ( moduleId != null  && !moduleId.isEmpty() )
		{
			smartsModule = getSmartsModuleById( requestContext, moduleId, selection, includeFailedDataset2, includeBivariateStats );        
		
		} else if ( moduleURI != null  && !moduleURI.isEmpty() )
		{
			smartsModule = getSmartsModuleByUri( requestContext, moduleURI, selection, includeFailedDataset2, includeBivariateStats );          
		}
		else if ( moduleJSON != null  && !moduleJSON.isEmpty() )
		{
			// Inline JSON is unmarshalled locally, so no request is made and the selection and
			// include flags have no effect on it.
			smartsModule  = CommonJAXBHelper.unmarshalFromJSON( SmartsModule.class, moduleJSON );
		}
		return smartsModule;
	}
	  
}
