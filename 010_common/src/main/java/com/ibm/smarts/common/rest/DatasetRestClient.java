package com.ibm.smarts.common.rest;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.dataset.DatasetDataResult;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.ws.rs.core.MediaType;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Dataset rest client to provide dataset data
 *
 */
public class DatasetRestClient extends RestClient
{
    /**
     * Every path built here is this prefix, then a module id, then one of the suffixes below. A
     * module id "abc" gives "/bi/v1/datasets/abc/data".
     */
    private static final String DATASETS = "/bi/v1/datasets/";
    private static final String PREDICT_EXPLORE = "/predictexplore";
    private static final String PREDICT_DRIVERS = "/fastpatternkeydrivers";
    private static final String DATA = "/data";

    /**
     * Constructor
     *
     * @param rccf RestCallContextFactory
     * @param requestContext RequestContext
     * @param uri Base URI
     */
    public DatasetRestClient(RestCallContextFactory rccf, RequestContext requestContext, String uri)
    {
        // The three-argument form passes null headers through to the four-argument constructor.
        this(rccf, requestContext, uri, null);
    }

    /**
     * Constructor
     *
     * @param rccf RestCallContextFactory
     * @param requestContext RequestContext
     * @param uri Base URI
     * @param headers Headers
     */
    public DatasetRestClient(RestCallContextFactory rccf, RequestContext requestContext, String uri,
                             Map<String,List<String>> headers)
    {
        super(rccf, requestContext, uri, headers);
    }

    /**
     * Get information about the a dataset
     *
     * @param uri URI of the salt dataset
     * @return CompletableFuture of the dataset data
     */
    public CompletableFuture<DatasetDataResult> getDatasetDataAsync(String uri)
    {
        String request = uri;
        // may have already been adjusted
        if (request.startsWith(this.uri))
        {
            request = request.substring(this.uri.length());
        }

        // The JSON body is mapped to DatasetDataResult only after the asynchronous GET completes.
        return getAsync(request).thenApply((json) -> {
            return JsonParserHelper.fromJson(json, DatasetDataResult.class);
        });
    }

    /**
     * Gets the datasets data
     *
     * @param uri URI of the salt type
     * @return dataset data
     */
    public DatasetDataResult getDatasetData(String uri)
    {
        CompletableFuture<DatasetDataResult> future = getDatasetDataAsync(uri);
        // Blocks the caller until the future completes.
        return get(future);
    }

    /**
     * Gets key drivers for a module
     *
     * @param moduleId path for salt module
     * @param sourceType module source type
     * @param keyDriversSpec key drivers spec
     *
     * @return key drivers result
     */
    public CompletableFuture<String> getKeyDriversAsync(String moduleId, String sourceType, String keyDriversSpec)
    {
        // The module id goes into the path as given, with no encoding.
        String path = DATASETS + moduleId + PREDICT_DRIVERS;
        QueryParams queryParams = new QueryParams();
        queryParams.add("type", sourceType);

        MultipartEntityBuilder meb = MultipartEntityBuilder.create();
        // The browser-compatible mode writes the multipart headers the way a browser form
        // submission does.
        meb.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // The spec is sent as a form part named "keyDriverSpec". The endpoint reads that name, and
        // it differs from the parameter name keyDriversSpec.
        meb.addPart("keyDriverSpec", new StringBody(keyDriversSpec,
            ContentType.MULTIPART_FORM_DATA.withCharset(StandardCharsets.UTF_8)));
        HttpEntity entity = meb.build();

        // The response body is returned as a raw string. Callers parse it themselves.
        return postAsync(path, entity, queryParams, MediaType.MULTIPART_FORM_DATA_TYPE);
    }

    /**
     * Gets the datasets data
     *
     * @param moduleId path for salt module
     * @param sourceType module source type
     * @param querySpec optional query spec
     *
     * @return dataset data
     */
    public CompletableFuture<String> getDataAsync(String moduleId, String sourceType, String querySpec)
    {
        String path = DATASETS + moduleId + DATA;

        QueryParams queryParams = new QueryParams();
        queryParams.add("type", sourceType);
        // Every data request sends refreshmd=false. Only the source type varies between calls.
        queryParams.add("refreshmd", "false");

        MultipartEntityBuilder meb = MultipartEntityBuilder.create();
        meb.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // The part name "querySpec" is what the endpoint reads. The same multipart form is used by
        // the other two POST calls.
        meb.addPart("querySpec", new StringBody(querySpec,
            ContentType.MULTIPART_FORM_DATA.withCharset(StandardCharsets.UTF_8)));
        HttpEntity entity = meb.build();

        return postAsync(path, entity, queryParams, MediaType.MULTIPART_FORM_DATA_TYPE);
    }

    /**
     * Gets key drivers for a module
     *
     * @param moduleId path for salt module
     * @param sourceType module source type
     * @param keyDriverSpec key drivers spec
     *
     * @return key drivers result
     */
    public String getKeyDrivers(String moduleId, String sourceType, String keyDriverSpec)
    {
        CompletableFuture<String> future = getKeyDriversAsync(moduleId, sourceType, keyDriverSpec);
        return get(future);
    }

    /**
     * Gets the datasets data
     *
     * @param moduleId path for salt module
     * @param sourceType module source type
     * @param querySpec optional query spec
     *
     * @return dataset data
     */
    public String getData(String moduleId, String sourceType, String querySpec)
    {
        CompletableFuture<String> future = getDataAsync(moduleId, sourceType, querySpec);
        return get(future);
    }

    /**
     * Gets the relationship strength for which metrics are compared
     *
     * @param moduleId path for salt module
     * @param sourceType module source type
     * @param exploreSpec optional query spec
     *
     * @return relationship strength result
     */
    public CompletableFuture<JSONObject> getRelationshipStrengthAsync(String moduleId, String sourceType,
                                                                      String exploreSpec)
    {
        String path = DATASETS + moduleId + PREDICT_EXPLORE;
        QueryParams queryParams = new QueryParams();
        queryParams.add("type", sourceType);

        MultipartEntityBuilder meb = MultipartEntityBuilder.create();
        meb.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        meb.addPart("exploreSpec", new StringBody(exploreSpec,
            ContentType.MULTIPART_FORM_DATA.withCharset(StandardCharsets.UTF_8)));
        HttpEntity entity = meb.build();

        // Unlike the other two POST calls, this one parses the body into a JSONObject before
        // returning it.
        return postAsync(path, entity, queryParams, MediaType.MULTIPART_FORM_DATA_TYPE)
            .thenApply(DatasetRestClient::unmarshalFromJSON);
    }

    /**
     * Gets the relationship strength for which metrics are compared
     *
     * @param moduleId path for salt module
     * @param sourceType module source type
     * @param exploreSpec optional query spec
     *
     * @return relationship strength result
     */
    public JSONObject getRelationshipStrength(String moduleId, String sourceType, String exploreSpec)
    {
        CompletableFuture<JSONObject> future = getRelationshipStrengthAsync(moduleId, sourceType, exploreSpec);
        return get(future);
    }

    /**
     * Converts a JSON parse IOException into an unchecked JsonDeserializeException that keeps the
     * raw text. Inside a thenApply, that exception completes the future exceptionally.
     */
    private static JSONObject unmarshalFromJSON(String json)
    {
        try
        {
            return JSONObject.parse(json);
        }
        catch (IOException e)
        {
            throw new JsonDeserializeException(e, "unmarshal from json failed", json);
        }
    }
}
