/*
 * Wraps the search service's REST endpoints for creating indexes, searching, storing documents and
 * listing content items. Searches go to the select path with the index name appended, while
 * collection and document calls build paths under the collections path. getAllCMItemsAsync asks
 * for a fixed set of fields and item types. It turns each result into a ContentObject whose
 * location field is a " > "-joined folder path. Responses from storing documents pass through
 * handleIndexDoesNotExistResponse, which reports a missing index as a flag and turns other
 * non-success families into exceptions.
 */
package com.ibm.smarts.ca.core.impl.search;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.core.impl.Messages;
import com.ibm.smarts.ca.core.rest.client.CaRestClient;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions;
import com.ibm.smarts.core.rest.client.util.JaxRs20Helper;
import com.ibm.smarts.core.rest.client.util.RestClientHelper;
import com.ibm.smarts.core.util.Ensure;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.common.content.ContentObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.Response.Status.Family;

import org.apache.commons.lang3.StringUtils;

public class CaSearchClient extends CaRestClient {

    public static class Paths {

        public static final String SEARCH = "/bi/v1/select";
        
        public static final String SEARCH_CM = "/bi/v1/search/cm";
        
        public static final String COLLECTIONS = "/bi/v1/collections";

        public static final String DOCUMENTS = "/documents";
        
    }

    public CaSearchClient(RestClient.RestCallContextFactory rccf, RequestContext requestContext, String baseUriStr) {
        super(rccf, requestContext, baseUriStr);
    }

    public void createIndex(String schema) {
        Ensure.nonBlank(schema);
        post(Paths.COLLECTIONS, schema);
    }

    public CompletableFuture<Response> searchAsync(String index, QueryParams params) {
        return searchAsync(index, params, null);
    }

    /**
     * The body chooses the HTTP verb. A null or blank body sends a GET with the params; otherwise
     * the body is POSTed with the same params.
     */
    public CompletableFuture<Response> searchAsync(String index, QueryParams params, String body) {
        Ensure.nonBlank(index);
        if (params == null)
            throw new IllegalArgumentException("query params cannot be null");

        String path = Paths.SEARCH + "/" + index;
        return StringUtils.isBlank(body) ? getAsyncResponse(path, params) : postAsyncResponse(path, body, params);
    }

    /**
     * Get all CM Items from ES
     * @return ContentObject list of all CM items.
     */
    public CompletableFuture<List<ContentObject>> getAllCMItemsAsync() {
        QueryParams params = new QueryParams();
        params.add("fields", "id,defaultName,ancestors,type");
        params.add("filter", "type|module|uploadedFile|package|dataSet2|data_asset");
        params.add("hide_internal", "all");
        return getAsync(Paths.SEARCH_CM, params).thenApply(CaSearchClient::parseModuleInfoList);
        
    }
    
    /**
     * Blocking form of getAllCMItemsAsync, resolved through the inherited get helper.
     */
    public List<ContentObject> getAllCMItems() {
        return get(getAllCMItemsAsync());
    }

    private static List<ContentObject> parseModuleInfoList(String json) {

        List<ContentObject> moduleList = new ArrayList<>();
        
        try {
            JSONObject jsonObj = JSONObject.parse(json);
            // Expects a results array whose entries carry id, type, defaultName and an ancestors
            // array.
            JSONArray jsonList = (JSONArray) jsonObj.get("results");
            for(int i=0; i<jsonList.size(); i++) {
                JSONObject obj = (JSONObject)jsonList.get(i);
                // The fourth constructor argument is always 1 for every item built here.
                ContentObject content = new ContentObject((String)obj.get("id"), (String)obj.get("type"), (String)obj.get("defaultName"), Long.valueOf("1"));
                JSONArray ancestors = (JSONArray)obj.get("ancestors");
                content.addField("location", parseLocationfromAncestors(ancestors) );
                moduleList.add(content);
            }
          
            return moduleList;
            
        } catch (IOException e) {
            throw new InternalException(e, "Failed to parse mdoule list from response json.");
        }

    }
    
    /**
     * Builds the location from the ancestors in order, keeping only those of type folder or
     * content. For ancestors [folder "My Folders", package "P", folder "Sales"], the package is
     * skipped and the result is the localized MY_FOLDERS label + " > Sales". Only the first kept
     * segment is compared with the two root names, so a deeper folder with the same name stays
     * unlocalized.
     */
    private static String parseLocationfromAncestors(JSONArray ancestors) {
        
        String myFolderLabel = Messages.getString("MY_FOLDERS");
        String teamFolderLabel = Messages.getString("TEAM_CONTENT");
        
        StringBuilder location = new StringBuilder();
        for(int j=0; j<ancestors.size(); j++) {
            JSONObject ancestor = (JSONObject)ancestors.get(j);
            String type = (String)ancestor.get("type");
            
            if ("folder".equals(type) || "content".equals(type)) {
                String folderName = (String)ancestor.get("defaultName");
                
                if (location.length() > 0) {
                    location.append(" > ");
                }
                else {
                    // The first segment might need to be localized
                    if ("My Folders".equals(folderName)) {
                        folderName = myFolderLabel;
                    }
                    else if ("Team Content".equals(folderName)) {
                        folderName = teamFolderLabel;
                    }
                }
                
                location.append(folderName);
            }
        }

        return location.toString();
    }

    /**
     * PUTs already-serialized documents to the index's documents path. A missing index is only
     * logged, so the caller still gets the 404 response back to inspect.
     */
    public Response storeSerialized(String index, String serializedDocuments) {
        Ensure.nonBlank(index, serializedDocuments);
        Response resp = putResponse(documentsPath(index), serializedDocuments);
        handleIndexDoesNotExistResponse(index, resp);
        return resp;
    }

    /**
     * Any status other than 200, including server errors, reports the index as absent.
     */
    public boolean indexExists(String index) {
        Ensure.nonBlank(index);
        Response response = getResponse(collectionsPath(index));
        return response.getStatus() == Status.OK.getStatusCode();
    }

    private String documentsPath(String index) {
        return collectionsPath(index) + Paths.DOCUMENTS;
    }

    protected String collectionsPath(String index) {
        return Paths.COLLECTIONS + "/" + index;
    }

    /**
     * Returns true and logs a warning for 404. Throws a built exception for any 3xx, 4xx or 5xx
     * status. Returns false for everything else, such as 2xx.
     */
    public boolean handleIndexDoesNotExistResponse(String index, Response resp) {
        if (resp.getStatus() == Status.NOT_FOUND.getStatusCode()) {
            JaxRs20Exceptions.ProcessingException e = RestClientHelper.buildException(resp);
            LOGGER.warn("Index '" + index + "' does not exist", e);
            return true;
        } else {
            Family f = JaxRs20Helper.familyForResponse(resp);
            if (f == Family.REDIRECTION || f == Family.CLIENT_ERROR || f == Family.SERVER_ERROR)
                throw RestClientHelper.buildException(resp);
            else
                return false;
        }
    }

}
