/*
 * Talks to a REST objects service under /bi/v1/objects to read, list and delete content objects,
 * and to store and read smarts modules split into named parts. Most public blocking methods build
 * a path and query parameters, call an async variant on the inherited REST helpers, and wait on it
 * with get. Responses are JSON objects whose "data" array is parsed into ContentObject values that
 * carry only the requested fields. On write, the large sections of a smarts module are
 * JAXB-marshalled to JSON, gzip-compressed and base64-encoded. On read, they are decoded and
 * reassembled around the part named "SmartsModule", with status and column-embedding reads trying
 * a chain of fallback fetches that pass on by returning null.
 */
package com.ibm.smarts.ca.core.impl.content;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.core.rest.client.CaRestClient;
import com.ibm.smarts.common.mq.function.SmartsModulePublishUtil;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.ColumnEmbedding;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.model.common.content.ContentObject;
import com.ibm.smarts.schema.AnalysisPhase;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.AnalysisStateType;
import com.ibm.smarts.schema.BaseObject;
import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.AnalysisScopes;
import com.ibm.smarts.schema.util.SmartsModuleFactory;
import com.ibm.smarts.schema.util.SmartsModuleUtil;
import com.ibm.smarts.schema.util.SmartsUtil;
import com.ibm.smarts.store.api.query.IRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.ws.rs.core.Response;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * To communicate Smarts service and Content Manager
 */
public class CaContentRestClient extends CaRestClient {

  /**
   * Used by pickTime and addTimestampInSmartModule to log time values they could not convert;
   * those failures are logged instead of thrown.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(CaContentRestClient.class);

  /**
   * Path templates relative to the client's service; each %s is filled with an object id through
   * String.format. OBJECT_SMARTS_MODULES serves listing, creating and deleting the smarts-module
   * parts under one object.
   */
  public static class Paths {
    public static final String OBJECTS = "/bi/v1/objects";
    public static final String OBJECT = OBJECTS + "/%s";
    public static final String OBJECT_BASE_MODULE = OBJECTS + "/%s/base_module";
    public static final String OBJECT_ITEMS = OBJECTS + "/%s/items";
    public static final String OBJECT_SMARTS_MODULES = OBJECTS + "/%s/smarts_modules";
  }

  /**
   * JSON keys read from object responses and written into request bodies, also passed as names in
   * the "fields" query parameter. STATUS has the same value as SmartsModuleCMObjectFields.STATUS,
   * so fetchStatusR6 can read a part's status through either constant.
   */
  public static class ObjectFields {
    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String DEFAULT_NAME = "defaultName";
    public static final String VERSION = "version";
    public static final String ANCESTORS = "ancestors";
    public static final String BASE_DEFINITION = "baseDefinition";
    public static final String PHYSICAL_DEFINITION = "physicalDefinition";
    public static final String BASE_ANALYTICS = "baseAnalytics";
    public static final String DEFINITION = "definition";
    public static final String ANALYTICS = "analytics";
    public static final String STATUS = "status";
    public static final String ROUTING_SERVER_GROUP = "routingServerGroup";
    public static final String SEARCH_PATH = "searchPath";
    public static final String DEPLOYMENT_REFS = "deploymentReferences";
    public static final String CATALOG = "catalog";
    public static final String SCHEMA = "schema";
    public static final String PARENT = "parent";
    public static final String CREATION_TIME = "creationTime";
    public static final String MODIFICATION_TIME = "modificationTime";
    public static final String PERMISSIONS = "permissions";
    public static final String META = "_meta";
  }

  /**
   * Values for an object's "type" key and for the "types" query filter.
   */
  public static class ObjectTypes {
    public static final String FOLDER = "folder";
    public static final String BASE_MODULE = "baseModule";
    public static final String MODULE = "module";
    public static final String SMARTS_MODULE = "smartsModule";
  }

  /**
   * Keys of the encoded sections of a smarts-module part; every value stored under them is
   * produced by encodeSource and read back with decodeSource or decodeListSource.
   */
  static class SmartsModuleCMObjectFields {
    static final String SMARTS_DATA = "smartsData";
    static final String BIVARIATES_DATA = "biVariates";
    static final String COLUMN_EMBEDDING_DATA = "columnEmbedding";
    static final String TAGS = "tags";
    static final String STATUS = "status";
  }

  public static class Locations {
    public static final String MY_FOLDERS = ".my_folders";
    public static final String PUBLIC_FOLDERS = ".public_folders";
  }

  public static class Headers {
    public static final String LOCATION = "Location";
  }

  public CaContentRestClient(
      RestClient.RestCallContextFactory rccf, RequestContext requestContext, String uri) {
    super(rccf, requestContext, uri);
  }

  /**
   * With minimumVersion 0 and timeout 0, the deadline is already reached after the first request,
   * so a missing object yields null without any retry.
   */
  public CompletableFuture<ContentObject> getObjectAsync(String objectId, String... fields) {
    return getObjectAsync(objectId, 0, 0, fields);
  }

  public CompletableFuture<ContentObject> getObjectAsync(
      String objectId, long minimumVersion, long timeoutMillis, String... fields) {
    // Absolute wall-clock deadline for the polling loop. A timeout near Long.MAX_VALUE overflows
    // to a negative expiry, which behaves like no wait at all.
    long expiry = System.currentTimeMillis() + timeoutMillis;
    String path = String.format(Paths.OBJECT, objectId);
    QueryParams queryParams = buildFieldsQueryParam(fields);

    return getObjectAsync(path, queryParams, minimumVersion, expiry, fields);
  }

  private CompletableFuture<ContentObject> getObjectAsync(
      String path,
      QueryParams queryParams,
      long minimumVersion,
      long expiry,
      String... fields) {
    // The first request is asynchronous, but any retries run synchronously inside the thenCompose
    // callback and block the thread completing the future. Example: minimumVersion 5 and timeout
    // 1000 with the server at version 3 re-fetch roughly every 100 ms plus request time, and
    // return null if version 5 has not appeared after about one second.
    return getAsync(path, queryParams)
        .thenCompose(
            json -> {
              List<ContentObject> objects = parseObjects(json, fields);
              ContentObject content = objects.isEmpty() ? null : objects.get(0);

              // && binds tighter than ||, so the loop continues only while there is no object or
              // its version is known and too old. An object without a version ends the loop at
              // once.
              while (content == null || content.version != null && content.version < minimumVersion) {
                if (System.currentTimeMillis() >= expiry) {
                  return CompletableFuture.completedFuture(null);
                }
                try {
                  Thread.sleep(100);
                } catch (InterruptedException e) {
                  // The interrupt flag is restored but the loop does not stop. Later sleeps then
                  // return immediately, so polling continues without delay until the deadline.
                  Thread.currentThread().interrupt();
                }

                // Retries reuse the same path and query parameters as the first request, so the
                // fields filter stays the same.
                String contentJson = get(path, queryParams);
                objects = parseObjects(contentJson, fields);
                content = objects.isEmpty() ? null : objects.get(0);
              }
              return CompletableFuture.completedFuture(content);
            });
  }

  public ContentObject getObject(String objectId, String... fields) {
    CompletableFuture<ContentObject> future = getObjectAsync(objectId, fields);
    return get(future);
  }

  public ContentObject getObject(
      String objectId, long minimumVersion, long timeoutMillis, String... fields) {
    CompletableFuture<ContentObject> future =
        getObjectAsync(objectId, minimumVersion, timeoutMillis, fields);
    return get(future);
  }

  /**
   * recursive=true also removes the object's children. notifyDeleted runs only if the delete
   * future completes normally, because thenApply is skipped on failure.
   */
  public CompletableFuture<Boolean> deleteObjectAsync(String objectId) {
    String path = String.format(Paths.OBJECT, objectId);
    QueryParams queryParams = new QueryParams();
    queryParams.add("recursive", "true");

    return deleteAsync(path, queryParams)
        .thenApply(
            json -> {
              notifyDeleted(objectId);
              return Boolean.TRUE;
            });
  }

  public Boolean deleteObject(String objectId) {
    CompletableFuture<Boolean> future = deleteObjectAsync(objectId);
    return get(future);
  }

  /**
   * objectIds is one comma-separated string sent as a single "ids" parameter. After success it is
   * split to notify each id: "a,b" notifies "a" and then "b".
   */
  public CompletableFuture<Boolean> deleteObjectsAsync(String objectIds) {
    String path = Paths.OBJECTS;
    QueryParams queryParams = new QueryParams();
    queryParams.add("ids", objectIds);
    queryParams.add("recursive", "true");

    return deleteAsync(path, queryParams)
        .thenApply(
            json -> {
              Arrays.stream(objectIds.split(",")).forEach(this::notifyDeleted);
              return Boolean.TRUE;
            });
  }

  public Boolean deleteObjects(String objectIds) {
    // An empty string returns true without any request being sent.
    if (objectIds.isEmpty()) {
      return true;
    }
    CompletableFuture<Boolean> future = deleteObjectsAsync(objectIds);
    return get(future);
  }

  public CompletableFuture<ContentObject> getObjectBaseModuleAsync(
      String objectId, String... fields) {
    return getObjectBaseModuleAsync(objectId, 0, 0, fields);
  }

  public ContentObject getObjectBaseModule(String objectId, String... fields) {
    return getObjectBaseModule(objectId, 0, 0, fields);
  }

  /**
   * Same polling contract as getObjectAsync, applied to the object's base_module sub-resource.
   */
  public CompletableFuture<ContentObject> getObjectBaseModuleAsync(
      String objectId, long minimumVersion, long timeoutMillis, String... fields) {
    long expiry = System.currentTimeMillis() + timeoutMillis;
    StringBuilder path = new StringBuilder(String.format(Paths.OBJECT_BASE_MODULE, objectId));
    QueryParams queryParams = buildFieldsQueryParam(fields);

    return getObjectBaseModuleAsync(path.toString(), queryParams, minimumVersion, expiry, fields);
  }

  private CompletableFuture<ContentObject> getObjectBaseModuleAsync(
      String path,
      QueryParams queryParams,
      long minimumVersion,
      long expiry,
      String... fields) {
    return getAsync(path, queryParams)
        .thenCompose(
            json -> {
              List<ContentObject> objects = parseObjects(json, fields);
              ContentObject content = objects.isEmpty() ? null : objects.get(0);

              while (content == null || content.version != null && content.version < minimumVersion) {
                if (System.currentTimeMillis() >= expiry) {
                  return CompletableFuture.completedFuture(null);
                }
                try {
                  Thread.sleep(100);
                } catch (InterruptedException e) {
                  Thread.currentThread().interrupt();
                }

                String contentJson = get(path, queryParams);
                objects = parseObjects(contentJson, fields);
                content = objects.isEmpty() ? null : objects.get(0);
              }
              return CompletableFuture.completedFuture(content);
            });
  }

  public ContentObject getObjectBaseModule(
      String objectId, long minimumVersion, long timeoutMillis, String... fields) {
    CompletableFuture<ContentObject> future =
        getObjectBaseModuleAsync(objectId, minimumVersion, timeoutMillis, fields);
    return get(future);
  }

  public CompletableFuture<Boolean> objectExistsAsync(String objectId) {
    // Requests no fields and waits for no version, so this is true exactly when the first response
    // contains at least one object.
    return getObjectAsync(objectId).thenApply(object -> object != null);
  }

  public Boolean objectExists(String objectId) {
    CompletableFuture<Boolean> future = objectExistsAsync(objectId);
    return get(future);
  }

  /**
   * A null types value omits the type filter, so items of every type are returned.
   */
  public CompletableFuture<List<ContentObject>> getObjectItemsAsync(
      String parentId, String types, String... fields) {
    String path = String.format(Paths.OBJECT_ITEMS, parentId);
    QueryParams queryParams = buildFieldsQueryParam(fields);
    if (types != null) {
      queryParams.add("types", types);
    }

    return getAsync(path, queryParams)
        .thenApply(
            json -> {
              List<ContentObject> objects = parseObjects(json, fields);
              return objects;
            });
  }

  /**
   * tags must not be null. Each tag is truncated by SmartsModulePublishUtil.truncateTag and the
   * tags are joined with commas; an empty list sends no tag filter and returns every part of the
   * given type.
   */
  public CompletableFuture<List<ContentObject>> getObjectSmartModulesAsync(
      String parentId, String types, List<String> tags, String... fields) {
    String path = String.format(Paths.OBJECT_SMARTS_MODULES, parentId);
    QueryParams queryParams = buildFieldsQueryParam(fields);
    if (types != null) {
      queryParams.add("types", types);
    }
    if (!tags.isEmpty()) {
      queryParams.add("tags", queryString(tags));
    }

    return getAsync(path, queryParams).thenApply(json -> parseObjects(json, fields));
  }

  public List<ContentObject> getObjectItems(String parentId, String types, String... fields) {
    CompletableFuture<List<ContentObject>> future = getObjectItemsAsync(parentId, types, fields);
    return get(future);
  }

  public CompletableFuture<List<String>> getObjectIdsByPrefixAsync(
      String parentId, String types, String namePrefix) {

    // Fetches without a fields parameter, so only id, type, name and version are parsed for each
    // item.
    return getObjectItemsAsync(parentId, types)
        .thenApply(
            objects -> {
              List<String> ids = new ArrayList<>();

              for (ContentObject o : objects) {
                // A null prefix keeps every item. Otherwise items with no name are dropped; for
                // example, prefix "Sales" keeps "Sales 2" and drops "Cost".
                if (namePrefix != null
                    && (o.defaultName == null || !o.defaultName.startsWith(namePrefix))) {
                  continue;
                }
                ids.add(o.id);
              }

              return ids;
            });
  }

  public List<String> getObjectIdsByPrefix(String parentId, String type, String namePrefix) {
    CompletableFuture<List<String>> future =
        getObjectIdsByPrefixAsync(parentId, type, namePrefix);
    return get(future);
  }

  /**
   * Joins the names with commas. For example, ("defaultName", "status") becomes
   * fields=defaultName,status. Null or empty varargs add no parameter and leave the response shape
   * to the server.
   */
  private QueryParams buildFieldsQueryParam(String... fields) {
    QueryParams queryParams = new QueryParams();
    boolean firstField = true;
    if (fields != null && fields.length > 0) {
      StringBuilder fieldsValue = new StringBuilder();
      for (int i = 0; i < fields.length; i++) {
        if (firstField) {
          firstField = false;
        } else {
          fieldsValue.append(",");
        }
        fieldsValue.append(fields[i]);
      }
      queryParams.add("fields", fieldsValue.toString());
    }
    return queryParams;
  }

  /**
   * Same comma join as buildFieldsQueryParam, but written as a lambda, which cannot reassign a
   * local boolean; the mutable FirstFlag holder carries the first-element state instead.
   */
  private String queryString(List<String> tags) {
    StringBuilder queryBuilder = new StringBuilder();
    FirstFlag firstFlag = new FirstFlag();
    tags.forEach(
        tag -> {
          if (firstFlag.first) {
            firstFlag.first = false;
          } else {
            queryBuilder.append(",");
          }
          queryBuilder.append(SmartsModulePublishUtil.truncateTag(tag));
        });
    return queryBuilder.toString();
  }

  /**
   * Mutable holder needed because lambdas capture only effectively final locals.
   */
  private class FirstFlag {
    boolean first = true;
  }

  /**
   * The response must be a JSON object with a "data" array. Each non-null element becomes one
   * ContentObject in array order, and null elements are skipped.
   */
  public static List<ContentObject> parseObjects(String json, String... fields) {
    final List<ContentObject> result = new ArrayList<>();
    JSONObject jsonObject;
    try {
      jsonObject = JSONObject.parse(json);
    } catch (IOException e) {
      throw new InternalException(e, "Failed to parse the object response.");
    }
    JSONArray data = (JSONArray) jsonObject.get("data");
    for (int i = 0; i < data.size(); i++) {
      ContentObject o = parseObjectData((JSONObject) data.get(i), fields);
      if (o != null) {
        result.add(o);
      }
    }
    return result;
  }

  /**
   * id, type, defaultName and version are always read. Each requested field is stored as its
   * toString, and a missing field is stored as "", so callers test values with isNotBlank rather
   * than against null.
   */
  private static ContentObject parseObjectData(JSONObject dataObject, String... fields) {
    ContentObject result = null;
    if (dataObject != null) {
      result =
          new ContentObject(
              (String) dataObject.get(ObjectFields.ID),
              (String) dataObject.get(ObjectFields.TYPE),
              (String) dataObject.get(ObjectFields.DEFAULT_NAME),
              (Long) dataObject.get(ObjectFields.VERSION));
      if (fields != null) {
        for (String field : fields) {
          Object fieldObject = dataObject.get(field);
          String value = fieldObject != null ? fieldObject.toString() : "";
          result.addField(field, value);
        }
      }
    }
    return result;
  }

  /**
   * Posts to the parts collection with no tags and without updateAction=replace.
   */
  public Response updateObjectSmartsModule(
      String id, String smartsModuleName, SmartsModule smartsModule) {
    return createObjectSmartsModule(
        id, smartsModuleName, smartsModule, Collections.emptyList(), false);
  }

  /**
   * Builds the body without a version. Only replace=true adds updateAction=replace; otherwise null
   * query parameters are passed.
   */
  public Response createObjectSmartsModule(
      String id,
      String smartsModuleName,
      SmartsModule smartsModule,
      List<String> tags,
      boolean replace) {
    String path = String.format(Paths.OBJECT_SMARTS_MODULES, id);
    String body = createSmartsModuleRequestBody(smartsModuleName, smartsModule, null, tags);
    QueryParams queryParams = null;
    if (replace) {
      queryParams = new QueryParams();
      queryParams.add("updateAction", "replace");
    }
    return postResponse(path, body, queryParams);
  }

  /**
   * resourceURI is used as the request path as given, with no formatting, for example an object
   * path built from Paths.OBJECT such as those in a record's resource URL map.
   */
  public Response updateObjectSmartsModule(
      String resourceURI,
      String smartsModuleName,
      SmartsModule smartsModule,
      String version,
      List<String> tags) {
    String body = createSmartsModuleRequestBody(smartsModuleName, smartsModule, version, tags);
    return putResponse(resourceURI, body);
  }

  /**
   * Mutates the module passed in: the first dataset's bivariate statistics and column embeddings
   * are encoded into their own keys and then cleared. Only the first dataset is examined. A null
   * or empty name writes no defaultName and is treated as a non-global part. tags must not be
   * null, and a blank version is omitted.
   */
  private String createSmartsModuleRequestBody(
      String smartsModuleName, SmartsModule smartsModule, String version, List<String> tags) {
    JSONObject smartsModuleObject = new JSONObject();
    smartsModuleObject.put("type", ObjectTypes.SMARTS_MODULE);
    List<DatasetInfo> datasets = smartsModule.getDatasets();
    if (!datasets.isEmpty()) {
      DatasetInfo datasetInfo = datasets.get(0);
      List<BivariateStatistics> bivariateStatistics = datasetInfo.getBivariateStatistics();
      if (!bivariateStatistics.isEmpty()) {
        smartsModuleObject.put(
            SmartsModuleCMObjectFields.BIVARIATES_DATA, encodeSource(bivariateStatistics));
        // Clearing happens before smartsData is encoded further down, so these lists are stored
        // once, under their own key, and not again inside smartsData.
        bivariateStatistics.clear();
      }
      List<ColumnEmbedding> columnEmbeddings = datasetInfo.getColumnEmbeddings();
      if (!columnEmbeddings.isEmpty()) {
        smartsModuleObject.put(
            SmartsModuleCMObjectFields.COLUMN_EMBEDDING_DATA, encodeSource(columnEmbeddings));
        columnEmbeddings.clear();
      }
      // Non-global parts carry the analysis phases of their dataset as status
      if (!"SmartsModule".equals(smartsModuleName)) {
        List<AnalysisPhase> analysisPhases = datasetInfo.getAnalysisPhases();
        if (!analysisPhases.isEmpty()) {
          smartsModuleObject.put(
              SmartsModuleCMObjectFields.STATUS, encodeSource(analysisPhases));
        }
      }
    }

    // The global part stores the whole module's analysis state as its status, unlike other parts,
    // which store their dataset's analysis phases.
    if ("SmartsModule".equals(smartsModuleName)
        && smartsModule.getAnalysisState() != null) {
      smartsModuleObject.put(
          SmartsModuleCMObjectFields.STATUS, encodeSource(smartsModule.getAnalysisState()));
    }
    // Encoded last so the JSON reflects the lists cleared above.
    smartsModuleObject.put(SmartsModuleCMObjectFields.SMARTS_DATA, encodeSource(smartsModule));

    if (smartsModuleName != null && !smartsModuleName.isEmpty()) {
      smartsModuleObject.put(ObjectFields.DEFAULT_NAME, smartsModuleName);
    }
    if (!tags.isEmpty()) {
      JSONArray tagsArray = new JSONArray();
      tagsArray.addAll(tags);
      smartsModuleObject.put(SmartsModuleCMObjectFields.TAGS, tagsArray);
    }
    if (!StringUtils.isBlank(version)) {
      smartsModuleObject.put(ObjectFields.VERSION, version);
    }
    return CommonJAXBHelper.marshalToJSON(smartsModuleObject);
  }

  /** Fetches SmartsModule objects from ContentManager */
  @Deprecated
  public SmartsModule getObjectSmartsModule(String id) {
    // Reads with no tag filter, including failed datasets and bivariates but not column
    // embeddings.
    return getObjectSmartsModule(id, Collections.emptyList(), true, true);
  }

  /** Fetches SmartsModule objects from ContentManager */
  public SmartsModule getObjectSmartsModule(
      String id, List<String> tags, boolean includeFailedDataset, boolean includeBivariates) {
    return getObjectSmartsModule(id, tags, includeFailedDataset, includeBivariates, false);
  }

  /** Fetches SmartsModule objects from ContentManager */
  public SmartsModule getObjectSmartsModule(
      String id,
      List<String> tags,
      boolean includeFailedDataset,
      boolean includeBivariates,
      boolean includeColumnEmbedding) {
    SmartsModuleOptions smartsModuleOptions =
        new SmartsModuleOptions.SmartsModuleOptionsBuilder()
            .addBivariates(includeBivariates)
            .addFailedDataSets(includeFailedDataset)
            .addColumnEmbedding(includeColumnEmbedding)
            .build();
    CompletableFuture<SmartsModule> result =
        getObjectSmartsModuleAsync(id, tags, smartsModuleOptions);
    return get(result);
  }

  /** Fetches SmartsModule objects from ContentManager */
  public SmartsModule getObjectSmartsModule(
      String id, List<String> tags, SmartsModuleOptions smartsModuleOptions) {
    CompletableFuture<SmartsModule> result =
        getObjectSmartsModuleAsync(id, tags, smartsModuleOptions);
    return get(result);
  }

  /**
   * Fetches SmartsModule objects from ContentManager
   */
  public IRecord<SmartsModule> getSmartsModuleRecord(
      String id, List<String> tags, SmartsModuleOptions smartsModuleOptions) {
    // When only column embeddings are wanted, with no smarts data and no bivariates, a lighter
    // path requests just the embedding fields. Null options never take this path.
    boolean isColumnEmbeddingOnly =
        smartsModuleOptions != null
            && smartsModuleOptions.isExcludeSmartsData()
            && smartsModuleOptions.isIncludeColumnEmbedding()
            && !smartsModuleOptions.isIncludeBivariates();
    if (isColumnEmbeddingOnly) {
      return fetchOnlyColumnEmbedding(id, tags);
    }
    CompletableFuture<IRecord<SmartsModule>> result =
        getObjectSmartsModuleRecordAsync(id, tags, smartsModuleOptions);
    return get(result);
  }

  public CompletableFuture<IRecord<SmartsModule>> getSmartsModuleRecordAsync(
      String id, List<String> tags, SmartsModuleOptions smartsModuleOptions) {
    return getObjectSmartsModuleRecordAsync(id, tags, smartsModuleOptions);
  }

  /**
   * Defaults: no tag filter, failed datasets and bivariates included.
   */
  public CompletableFuture<SmartsModule> getObjectSmartsModuleAsync(String id) {
    SmartsModuleOptions smartsModuleOptions =
        new SmartsModuleOptions.SmartsModuleOptionsBuilder().addFailedDataSets(true).addBivariates(true).build();
    return getObjectSmartsModuleAsync(id, Collections.emptyList(), smartsModuleOptions);
  }

  /**
   * Tags are the table names in scope. Three reads are tried in order, each blocking, and a null
   * result moves to the next; the last read loads the full module with the same options.
   */
  public SmartsModule fetchStatus(String id, AnalysisScope analysisScope, SmartsModuleOptions options) {
    List<String> tags = AnalysisScopes.getInScopeTableNames(analysisScope);

    // first try to read R7 data
    SmartsModule smartsModule = get(fetchStatusR7(id, tags, options));
    if (smartsModule == null) {
      // fall back to the R6 status data
      smartsModule = get(fetchStatusR6(id, tags));
    }
    if (smartsModule == null) {
      // fall back to reading the full smarts module
      return get(getObjectSmartsModuleAsync(id, tags, options));
    }
    return smartsModule;
  }

  private CompletableFuture<SmartsModule> fetchStatusR7(String id, List<String> tags, SmartsModuleOptions options) {
    // Reads only the global part and blocks here even though a future is returned. Because the tag
    // list is exactly ["SmartsModule"], the global part's own datasets are kept. A global part
    // with no datasets returns null to trigger the next fallback.
    SmartsModule globalSmartsModule = getObjectSmartsModule(id, Collections.singletonList("SmartsModule"), options);
    if (globalSmartsModule != null && !globalSmartsModule.getDatasets().isEmpty()) {
      if (tags != null && !tags.isEmpty()) {
        Set<String> ids = new HashSet<>(tags);
        ids.remove("SmartsModule");
        if (!ids.isEmpty()) {
          // Example: tags [SmartsModule, t1] give ids {t1}; datasets t1 and t2 reduce to t1, and
          // the state is recomputed from what remains. Tags of only "SmartsModule" leave the
          // module unchanged.
          globalSmartsModule.getDatasets().removeIf(ds -> !ids.contains(ds.getId()));
          globalSmartsModule.setAnalysisState(SmartsUtil.calculateState(globalSmartsModule));
        }
      }
      return CompletableFuture.completedFuture(globalSmartsModule);
    }
    return CompletableFuture.completedFuture(null);
  }

  private CompletableFuture<SmartsModule> fetchStatusR6(String id, List<String> tags) {
    String[] fields = SmartsModuleCMFields.STATUS_ONLY_FIELDS.getEnabled();

    CompletableFuture<List<ContentObject>> responseFuture =
        getObjectSmartModulesAsync(id, ObjectTypes.SMARTS_MODULE, tags, fields);
    return responseFuture.thenApply(
        parts -> {
          if (parts.isEmpty()) {
            return null;
          }

          // Parts with a blank status are dropped, and the rest are keyed by name.
          // Collectors.toMap throws IllegalStateException if two parts share a name.
          Map<String, ContentObject> nameToParts = parts.stream()
              .filter(part -> StringUtils.isNotBlank(part.getField(ObjectFields.STATUS)))
              .collect(Collectors.toMap(part -> part.getField(ObjectFields.DEFAULT_NAME), part -> part));
          if (nameToParts.isEmpty()) {
            return null;
          }

          SmartsModule smartsModule = SmartsModuleFactory.createSmartsModule();

          // Removed so the global part is not also turned into a dataset below; its status decodes
          // to the module-wide state.
          ContentObject globalPart = nameToParts.remove("SmartsModule");
          if (globalPart != null) {
            String analysisPhasesData = globalPart.getFields().get(ObjectFields.STATUS);
            if (StringUtils.isNotBlank(analysisPhasesData)) {
              AnalysisStateType analysisPhases = decodeSource(AnalysisStateType.class, analysisPhasesData);
              smartsModule.setAnalysisState(analysisPhases);
            }
          }

          nameToParts.entrySet().stream()
              .filter(entry -> entry.getKey() != null)
              .forEach(
                  entry -> {
                    String name = entry.getKey();
                    ContentObject part = entry.getValue();
                    String analysisPhasesData = part.getFields().get(ObjectFields.STATUS);
                    // Example: part "orders-SemanticInfo" becomes dataset id "orders". Each such
                    // part yields one dataset carrying only its analysis phases.
                    String datasetId = name.replace("-SemanticInfo", "");

                    List<AnalysisPhase> analysisPhases = new ArrayList<>();
                    if (StringUtils.isNotBlank(analysisPhasesData)) {
                      analysisPhases = decodeListSource(AnalysisPhase.class, analysisPhasesData);
                    }

                    List<DatasetInfo> datasets = smartsModule.getDatasets();
                    DatasetInfo datasetInfo = new DatasetInfo();
                    datasetInfo.setId(datasetId);
                    datasetInfo.getAnalysisPhases().addAll(analysisPhases);
                    datasets.add(datasetInfo);
                  });

          // Precedence gives: no state yet, or tags given that do not include "SmartsModule". In
          // either case the state is recomputed from the datasets built above instead of taken
          // from the global part.
          if (smartsModule.getAnalysisState() == null || tags != null && !tags.stream().anyMatch(t -> t.equals("SmartsModule"))) {
            smartsModule.setAnalysisState(SmartsUtil.calculateState(smartsModule));
          }
          return smartsModule;
        });
  }

  /**
   * Fetches SmartsModule objects from ContentManager
   */
  protected IRecord<SmartsModule> fetchOnlyColumnEmbedding(String id, List<String> tags) {
    // First tries the per-part columnEmbedding field and then a single part tagged
    // "ColumnEmbedding". Even if both return null, a record with a null module is still created
    // for the id.
    SmartsModule smartsModule = get(fetchColumnEmbeddingR6(id));
    if (smartsModule == null) {
      smartsModule = get(fetchColumnEmbeddingR5(id));
    }
    return IRecord.create(smartsModule, id);
  }

  private CompletableFuture<SmartsModule> fetchColumnEmbeddingR6(String id) {
    List<String> fields = new ArrayList<>();
    fields.add(ObjectFields.DEFAULT_NAME);
    fields.add(SmartsModuleCMObjectFields.COLUMN_EMBEDDING_DATA);

    CompletableFuture<List<ContentObject>> responseFuture =
        getObjectSmartModulesAsync(
            id, ObjectTypes.SMARTS_MODULE, Collections.emptyList(), fields.toArray(new String[0]));
    return responseFuture.thenApply(
        parts -> {
          if (parts.isEmpty()) {
            return null;
          }

          SmartsModule smartsModule = SmartsModuleFactory.createSmartsModule();
          boolean hasColumnEmbeddings = false;
          for (ContentObject part : parts) {
            String partName = part.getFields().get(ObjectFields.DEFAULT_NAME);
            String columnEmbeddingData =
                part.getFields().get(SmartsModuleCMObjectFields.COLUMN_EMBEDDING_DATA);
            List<ColumnEmbedding> columnEmbeddings = new ArrayList<>();
            if (StringUtils.isNotBlank(columnEmbeddingData)) {
              columnEmbeddings = decodeListSource(ColumnEmbedding.class, columnEmbeddingData);
              // Set when the data is non-blank, even if it decodes to an empty list. In that case
              // an empty module is returned and the other fetch is not tried.
              hasColumnEmbeddings = true;
            }
            if (columnEmbeddings.isEmpty()) {
              continue;
            }
            // Dataset id is the part name without "-SemanticInfo"; a null name gives id "".
            String datasetName = partName != null ? partName.replace("-SemanticInfo", "") : "";
            List<DatasetInfo> datasets = smartsModule.getDatasets();
            DatasetInfo datasetInfo = new DatasetInfo();
            datasetInfo.setId(datasetName);
            datasetInfo.getColumnEmbeddings().addAll(columnEmbeddings);
            datasets.add(datasetInfo);
          }
          if (hasColumnEmbeddings) {
            return smartsModule;
          }
          return null;
        });
  }

  private CompletableFuture<SmartsModule> fetchColumnEmbeddingR5(String id) {
    List<String> fields = new ArrayList<>();
    fields.add(ObjectFields.DEFAULT_NAME);
    fields.add(SmartsModuleCMObjectFields.SMARTS_DATA);

    CompletableFuture<List<ContentObject>> responseFuture =
        getObjectSmartModulesAsync(
            id,
            ObjectTypes.SMARTS_MODULE,
            Collections.singletonList("ColumnEmbedding"),
            fields.toArray(new String[0]));
    return responseFuture.thenApply(
        parts -> {
          if (parts.isEmpty()) {
            return null;
          }
          // Only the first returned part is checked, and it must be named "ColumnEmbedding". Its
          // smartsData holds a complete module that is decoded as is.
          ContentObject columnEmbeddingCO = parts.get(0);
          String partName = columnEmbeddingCO.getFields().get(ObjectFields.DEFAULT_NAME);
          if (!"ColumnEmbedding".equals(partName)) {
            return null;
          }
          String smartsData =
              columnEmbeddingCO.getFields().get(SmartsModuleCMObjectFields.SMARTS_DATA);
          return decodeSource(SmartsModule.class, smartsData);
        });
  }

  private CompletableFuture<SmartsModule> getObjectSmartsModuleAsync(
      String id, List<String> tags, SmartsModuleOptions smartsModuleOptions) {
    // Unwraps the record; both a null record and a record with a null module yield null.
    return getObjectSmartsModuleRecordAsync(id, tags, smartsModuleOptions)
        .thenApply(sm -> sm != null ? sm.getRecord() : null);
  }

  private CompletableFuture<IRecord<SmartsModule>> getObjectSmartsModuleRecordAsync(
      String id, List<String> tags, SmartsModuleOptions smartsModuleOptions) {
    List<String> requestTags = tags;
    if (tags != null && !tags.isEmpty() && !tags.contains("SmartsModule")) {
      // if a tag is given, always pick the global to ensure
      // the result has the global status and schema version
      requestTags = new ArrayList<>(tags);
      requestTags.add("SmartsModule");
    }
    CompletableFuture<List<ContentObject>> responseFuture =
        fetchSmartsModuleObjectFromCM(id, requestTags, smartsModuleOptions);

    return responseFuture.thenApply(
        parts -> {
          if (parts.isEmpty()) {
            // No parts still yields a record for the id, with a null module.
            return IRecord.create(null, id);
          }

          SmartsModule globalSmartsModule = null;
          SmartsModule smartsModuleWithColumnEmbeddings = null;
          // Sentinels: the earliest creation time and latest modification time across all parts
          // replace them. addTimestampInSmartModule skips any value still equal to its sentinel.
          Instant creationTime = Instant.MAX;
          Instant modificationTime = Instant.MIN;
          // Stays "" when no global part is returned.
          String globalSmartsModuleVersion = "";
          List<SmartsModule> smartsModuleParts = new ArrayList<>();
          // Maps each part name to its object path. A repeated name keeps the last part's path.
          Map<String, String> resourceUrlMap = new HashMap<>();
          boolean includeBivariates =
              smartsModuleOptions != null && smartsModuleOptions.isIncludeBivariates();
          boolean includeColumnEmbedding =
              smartsModuleOptions != null && smartsModuleOptions.isIncludeColumnEmbedding();

          for (ContentObject part : parts) {
            String smartsData = part.getFields().get(SmartsModuleCMObjectFields.SMARTS_DATA);
            // Blank data, as when options exclude smarts data, becomes "{}". isCompressed treats
            // that as plain JSON, and it decodes to a module with no datasets, so such a part adds
            // only times and a path.
            smartsData = StringUtils.isNotBlank(smartsData) ? smartsData : "{}";
            String biVariatesData =
                part.getFields().get(SmartsModuleCMObjectFields.BIVARIATES_DATA);
            String columnEmbeddingData =
                part.getFields().get(SmartsModuleCMObjectFields.COLUMN_EMBEDDING_DATA);

            // getFields always requests defaultName, so a missing name arrives as "" and the
            // equals calls below do not see null.
            String partName = part.getFields().get(ObjectFields.DEFAULT_NAME);

            creationTime =
                pickTime(creationTime, part, ObjectFields.CREATION_TIME, Instant::isBefore);
            modificationTime =
                pickTime(modificationTime, part, ObjectFields.MODIFICATION_TIME, Instant::isAfter);
            resourceUrlMap.put(partName, String.format(Paths.OBJECT, part.id));
            SmartsModule sm = decodeSource(SmartsModule.class, smartsData);
            List<BivariateStatistics> biVariateStatistics = new ArrayList<>();
            List<ColumnEmbedding> columnEmbeddings = new ArrayList<>();
            if (includeBivariates && StringUtils.isNotBlank(biVariatesData)) {
              biVariateStatistics = decodeListSource(BivariateStatistics.class, biVariatesData);
            }
            if (includeColumnEmbedding && StringUtils.isNotBlank(columnEmbeddingData)) {
              columnEmbeddings = decodeListSource(ColumnEmbedding.class, columnEmbeddingData);
            }

            List<DatasetInfo> datasets = sm.getDatasets();
            if (partName.equals("SmartsModule")) {
              globalSmartsModule = sm;
              // String.valueOf of a null version gives "null".
              globalSmartsModuleVersion = String.valueOf(part.version);
              // The global part's own bivariate and embedding data are not merged; it serves as
              // the base for the assembled module.
              continue;
            }
            if (!datasets.isEmpty()) {
              // Only the first dataset of a part receives decoded data, and existing lists are
              // replaced only when the decoded list is non-empty.
              DatasetInfo datasetInfo = datasets.get(0);
              if (!biVariateStatistics.isEmpty()) {
                datasetInfo.getBivariateStatistics().clear();
                datasetInfo.getBivariateStatistics().addAll(biVariateStatistics);
              }
              if (!columnEmbeddings.isEmpty()) {
                datasetInfo.getColumnEmbeddings().clear();
                datasetInfo.getColumnEmbeddings().addAll(columnEmbeddings);
              }
              // The "ColumnEmbedding" part is held apart and merged after assembly, or discarded
              // when embeddings were not requested.
              if (partName.equals("ColumnEmbedding")) {
                if (includeColumnEmbedding) {
                  smartsModuleWithColumnEmbeddings = sm;
                }
              } else {
                smartsModuleParts.add(sm);
              }
            }
          }

          SmartsModule smartsModule;
          if (globalSmartsModule != null) {
            // False only when the caller asked for exactly ["SmartsModule"], the case
            // fetchStatusR7 uses; any other tag list, including null, gives true.
            boolean clearDatasets = tags == null
              || tags.size() != 1
              || !tags.get(0).equals("SmartsModule");

            smartsModule =
                SmartsUtil.smartsModuleFromParts(smartsModuleParts, globalSmartsModule, clearDatasets);
          } else {
            // Without a global part there is no stored state, so it is computed from the assembled
            // datasets.
            smartsModule = SmartsUtil.smartsModuleFromParts(smartsModuleParts);
            smartsModule.setAnalysisState(SmartsUtil.calculateState(smartsModule));
          }
          if (smartsModuleWithColumnEmbeddings != null) {
            // A blank name on the assembled module makes the separate "ColumnEmbedding" module
            // replace it entirely; otherwise only its embeddings are merged in.
            if (StringUtils.isBlank(smartsModule.getName())) {
              smartsModule = smartsModuleWithColumnEmbeddings;
            } else {
              moveColumnEmbeddingsToTargetSmartsModule(
                  smartsModule, smartsModuleWithColumnEmbeddings);
            }
          }
          addTimestampInSmartModule(smartsModule, creationTime, modificationTime);
          // Option filtering runs only when there are datasets to filter.
          if (!smartsModule.getDatasets().isEmpty()) {
            SmartsModuleUtil.filterSmartsModuleByOptions(smartsModule, smartsModuleOptions);
          }
          return IRecord.create(smartsModule, id, globalSmartsModuleVersion, resourceUrlMap);
        });
  }

  /**
   * Datasets are matched by id. A target dataset gets the source's embeddings only when its own
   * list is empty, so existing embeddings win. An empty target receives every source dataset, and
   * the source objects are shared rather than copied. Duplicate source ids make Collectors.toMap
   * throw IllegalStateException.
   */
  private void moveColumnEmbeddingsToTargetSmartsModule(
      SmartsModule smartsModule, SmartsModule smartsModuleWithColumnEmbeddings) {
    Objects.requireNonNull(smartsModule);
    Objects.requireNonNull(smartsModuleWithColumnEmbeddings);
    List<DatasetInfo> initDatasets = smartsModuleWithColumnEmbeddings.getDatasets();
    List<DatasetInfo> targetDatasets = smartsModule.getDatasets();
    if (targetDatasets.isEmpty()) {
      targetDatasets.addAll(initDatasets);
    } else {
      Map<String, DatasetInfo> idToInitDatasets =
          initDatasets.stream().collect(Collectors.toMap(BaseObject::getId, Function.identity()));
      for (DatasetInfo targetDataset : targetDatasets) {
        String id = targetDataset.getId();
        DatasetInfo initDataset = idToInitDatasets.get(id);
        if (initDataset != null) {
          List<ColumnEmbedding> initColumnEmbeddings = initDataset.getColumnEmbeddings();
          List<ColumnEmbedding> targetColumnEmbeddings = targetDataset.getColumnEmbeddings();
          if (!initColumnEmbeddings.isEmpty() && targetColumnEmbeddings.isEmpty()) {
            targetColumnEmbeddings.addAll(initColumnEmbeddings);
          }
        }
      }
    }
  }

  /** Fetches SmartsModule objects from ContentManager */
  private CompletableFuture<List<ContentObject>> fetchSmartsModuleObjectFromCM(
      String id, List<String> tags, SmartsModuleOptions smartsModuleOptions) {
    // tags is passed straight to getObjectSmartModulesAsync, which calls isEmpty on it.
    String[] fields = getFields(smartsModuleOptions);
    return getObjectSmartModulesAsync(id, ObjectTypes.SMARTS_MODULE, tags, fields);
  }

  /**
   * compare is called as (part's time, current best), so Instant::isBefore keeps the earliest time
   * and Instant::isAfter the latest. Example: best MAX and part time t1 give t1; a later part with
   * an earlier time t0 gives t0. Blank or non-ISO-instant text is logged and leaves the best time
   * unchanged.
   */
  private Instant pickTime(
      Instant time, ContentObject part, String fieldName, BiPredicate<Instant, Instant> compare) {
    String tempTime = part.getFields().get(fieldName);
    if (StringUtils.isNotBlank(tempTime)) {
      try {
        Instant tempTimeInPart = Instant.parse(tempTime);
        return compare.test(tempTimeInPart, time) ? tempTimeInPart : time;
      } catch (DateTimeParseException e) {
        LOGGER.error("failed to parse time to LocalTime: " + tempTime, e);
      }
    }
    return time;
  }

  /**
   * Instant.toString produces ISO-8601 text, which the XML calendar factory accepts as a lexical
   * dateTime. A configuration failure is logged and leaves that timestamp unset.
   */
  private void addTimestampInSmartModule(
      SmartsModule smartsModule, Instant creationTime, Instant modificationTime) {
    if (!Instant.MAX.equals(creationTime)) {
      try {
        XMLGregorianCalendar calendar =
            DatatypeFactory.newInstance().newXMLGregorianCalendar(creationTime.toString());
        smartsModule.setModuleCreationTime(calendar);
      } catch (DatatypeConfigurationException e) {
        LOGGER.error("failed to parse module creation time " + creationTime, e);
      }
    }
    if (!Instant.MIN.equals(modificationTime)) {
      try {
        XMLGregorianCalendar calendar =
            DatatypeFactory.newInstance().newXMLGregorianCalendar(modificationTime.toString());
        smartsModule.setModuleLastModifiedTime(calendar);
      } catch (DatatypeConfigurationException e) {
        LOGGER.error("failed to parse module modification time " + modificationTime, e);
      }
    }
  }

  /**
   * Name and both times are always requested. smartsData is requested unless the options exclude
   * it; null options request only those four fields, with no bivariates or embeddings.
   */
  private static String[] getFields(SmartsModuleOptions smartsModuleOptions) {
    List<String> fields = new ArrayList<>();
    fields.add(ObjectFields.DEFAULT_NAME);
    fields.add(ObjectFields.CREATION_TIME);
    fields.add(ObjectFields.MODIFICATION_TIME);
    if (smartsModuleOptions == null || smartsModuleOptions.isIncludeSmartsData()) {
      fields.add(SmartsModuleCMObjectFields.SMARTS_DATA);
    }
    if (smartsModuleOptions != null && smartsModuleOptions.isIncludeBivariates()) {
      fields.add(SmartsModuleCMObjectFields.BIVARIATES_DATA);
    }
    if (smartsModuleOptions != null && smartsModuleOptions.isIncludeColumnEmbedding()) {
      fields.add(SmartsModuleCMObjectFields.COLUMN_EMBEDDING_DATA);
    }
    return fields.toArray(new String[0]);
  }

  private boolean isCompressed(String moduleSource) {
    // Uncompressed sources are plain JSON objects; anything else is treated as
    // a base64-encoded gzip stream.
    return !moduleSource.startsWith("{");
  }

  /**
   * The pipeline is JSON, then UTF-8 bytes, then gzip, then base64. finish() writes the gzip
   * trailer before the bytes are read, because the streams close only after the return value has
   * been built.
   */
  private <T> String encodeSource(T obj) {
    String json = CommonJAXBHelper.marshalToJSON(obj);

    try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzipOS = new GZIPOutputStream(bos)) {
      gzipOS.write(json.getBytes(StandardCharsets.UTF_8));
      gzipOS.finish();

      return Base64.getEncoder().encodeToString(bos.toByteArray());
    } catch (IOException ex) {
      throw new InternalException(ex, "Unable to encode the object.");
    }
  }

  /**
   * Inverse of encodeSource for a JSON array of clazz, and also accepts sources that are still
   * plain JSON.
   */
  private <T> List<T> decodeListSource(Class<T> clazz, String source) {
    String jsonSource = decompressSource(clazz, source);
    return CommonJAXBHelper.unmarshalListFromJSON(clazz, jsonSource);
  }

  private <T> T decodeSource(Class<T> clazz, String source) {
    String jsonSource = decompressSource(clazz, source);
    return CommonJAXBHelper.unmarshalFromJSON(clazz, jsonSource);
  }

  /**
   * Plain JSON passes through unchanged. Other text must be base64 of a gzip stream: gzip or read
   * failures become InternalException, while invalid base64 surfaces as the decoder's
   * IllegalArgumentException.
   */
  private <T> String decompressSource(Class<T> clazz, String source) {
    String jsonSource;
    if (isCompressed(source)) {
      byte[] base64 = Base64.getDecoder().decode(source);
      try (ByteArrayInputStream bis = new ByteArrayInputStream(base64);
          GZIPInputStream gzipIS = new GZIPInputStream(bis)) {
        jsonSource = IOUtils.toString(gzipIS, StandardCharsets.UTF_8);
      } catch (IOException ex) {
        throw new InternalException(
            ex, "Unable to decode the source string of type:" + clazz);
      }
    } else {
      jsonSource = source;
    }
    return jsonSource;
  }

  /**
   * A null or empty id is rejected before any request. The delete targets every smarts-module part
   * under the object and sends no query parameters.
   */
  public Boolean deleteSmartsModule(String id) {
    if (id == null || id.isEmpty()) {
      throw new InternalException(
          "Unexpectedly empty id parameter passed to deleteSmartsModule");
    }
    String path = String.format(Paths.OBJECT_SMARTS_MODULES, id);
    CompletableFuture<String> cf = deleteAsync(path, null);
    String response = get(cf);
    JSONObject jsonObject = null;
    try {
      jsonObject = JSONObject.parse(response);
    } catch (IOException e) {
      throw new InternalException(e, "Failed to parse the delete SmartsModule response.");
    }
    // return true if the delete had some success
    return jsonObject.containsKey("count");
  }

  public Boolean deleteSmartsModule(List<String> listUri) {
    if (listUri == null || listUri.isEmpty()) {
      throw new InternalException(
          "Unexpectedly empty ids parameter passed to deleteSmartsModule");
    }
    // Each resource URI is reduced to its last path segment to form the comma-separated ids
    // parameter; unlike deleteObjectsAsync, no recursive flag or notification is sent.
    String idsString = listUri.stream().map(uri -> convertResourceUriToId(uri)).collect(Collectors.joining(","));
    QueryParams queryParams = new QueryParams();
    queryParams.add("ids", idsString);
    CompletableFuture<String> cf = deleteAsync(Paths.OBJECTS, queryParams);
    String response = get(cf);
    JSONObject jsonObject = null;
    try {
      jsonObject = JSONObject.parse(response);
    } catch (IOException e) {
      throw new InternalException(e, "Failed to parse the delete SmartsModule response.");
    }
    // return true if the delete had some success
    return jsonObject.containsKey("count");
  }

  private String convertResourceUriToId(String resourceUri) {
    if (resourceUri == null) {
      return null;
    }
    // String.split drops trailing empty strings, so "/bi/v1/objects/abc/" and "/bi/v1/objects/abc"
    // both give "abc"; a URI without slashes is returned whole.
    String[] parts = resourceUri.split("/");
    return parts[parts.length - 1];
  }
  
}
