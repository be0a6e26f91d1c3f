package com.ibm.smarts.ca.core.impl.content;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.core.rest.client.CaRestClient;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.util.Ensure;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.common.content.ContentObject;
import com.ibm.smarts.schema.util.JAXBHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.ws.rs.core.MediaType;

/**
 * Client for the metadata REST service. Each call has an async form returning a CompletableFuture
 * and a blocking form that waits on it through get.
 */
public class CaMoserRestClient extends CaRestClient {

    public CaMoserRestClient(RestClient.RestCallContextFactory rccf, RequestContext requestContext, String uri) {
        super(rccf,requestContext,uri);
    }

    /**
     * REST paths of the metadata service.
     */
    public static class Paths {
        public final static String METADATA =
                "/bi/v1/metadata";
        public final static String BASE_MODULES =
                "/bi/v1/metadata/base_modules";
        public final static String BASE_MODULE =
                "/bi/v1/metadata/base_modules/%s";
        public final static String BASE_MODULE_FILES =
                "/bi/v1/metadata/base_modules/files";
        /**
         * The %s slot takes the base module ID; shortIdForExpression=true is sent on every
         * metadata read.
         */
        public final static String BASE_MODULE_METADATA =
                "/bi/v1/metadata/base_modules/%s/metadata?shortIdForExpression=true";

        public final static String MODULES =
                "/bi/v1/metadata/modules";
        public final static String MODULE =
                "/bi/v1/metadata/modules/%s";
        public final static String MODULE_METADATA =
                "/bi/v1/metadata/modules/%s/metadata?shortIdForExpression=true";
        public final static String SOURCES =
                "/bi/v1/metadata/sources";
        public final static String SOURCE_SCHEMAS =
                "/bi/v1/metadata/sources/%s/schemas";
        public static String modulePath(String id) {
            return String.format(Paths.MODULE, id);
        }

        public static String moduleMetadataPath(String id) {
            return String.format(Paths.MODULE_METADATA, id);
        }

        public static String sourceSchemasPath(String id) {
            return String.format(Paths.SOURCE_SCHEMAS, id);
        }

        public static String baseModulePath(String id) {
            return String.format(Paths.BASE_MODULE, id);
        }
    }

    public static class ModuleTypes {
        public static final String UPLOADED_FILE = "uploadedFile";
        public static final String MODULE = "module";
    }


    /**
     * Uploads a file.
     *
     * @param filename The file name.
     * @param data     The file contents.
     * @return the base module ID of the uploaded file.
     */
    public CompletableFuture<String> postFileAsync(
            String filename, InputStream data) {
        String path = Paths.BASE_MODULE_FILES;
        RestClient.QueryParams queryParams = new RestClient.QueryParams();
        queryParams.add("filename", filename);
        // Any file name containing ".xls" anywhere, including ".xlsx" or a name such as
        // "a.xls.txt", is sent as XML; all other uploads are sent as plain text.
        MediaType mediaType =
                filename.contains(".xls") ?
                        MediaType.APPLICATION_XML_TYPE :
                        MediaType.TEXT_PLAIN_TYPE;
        // The created notification fires only after the upload succeeds and the ID is parsed, with
        // the uploaded-file module type.
        return postAsync(path, data, queryParams, mediaType)
                .thenApply(json -> {
                    String id = parseId(json);
                    this.notifyCreated(id, filename, ModuleTypes.UPLOADED_FILE);
                    return id;
                });
    }

    public String postFile(String filename, InputStream data) {
        CompletableFuture<String> future = postFileAsync(filename, data);
        return get(future);
    }


    /**
     * Gets a base module's metadata.
     *
     * @param baseModuleId The module's ID.
     * @return a CompletableFuture wrapping the module's metadata.
     */
    public CompletableFuture<Module> getBaseModuleMetadataAsync(
            String baseModuleId) {
        String path =
                String.format(Paths.BASE_MODULE_METADATA, baseModuleId);
        return getAsync(path).thenApply(json -> parseModule(json));
    }

    public Module getBaseModuleMetadata(String baseModuleId) {
        CompletableFuture<Module> future =
                getBaseModuleMetadataAsync(baseModuleId);
        return get(future);
    }


    /**
     * Creates a business module for the passed module contents.
     *
     * @param module   The module contents.
     * @param location The module's destination path.
     * @return The new business module's ID.
     */
    public CompletableFuture<String> postBusinessModuleAsync(Module module, String location) {
        // Both arguments are checked before serialization, so a null module or blank location
        // fails without a request being sent.
        Ensure.notNull("module", module);
        Ensure.nonBlank("location", location);
        String moduleContent;
        try {
            moduleContent = MAPPER.writeValueAsString(module);
        } catch (JsonProcessingException e) {
            // Serialization failure is rethrown unchecked, so the async method throws directly
            // rather than returning a failed future.
            throw new InternalException(e, "Failed to post business module.");
        }
        String path = Paths.MODULES;
        RestClient.QueryParams queryParams = new RestClient.QueryParams();
        queryParams.add("location", location);
        // Unlike file upload, no created notification is sent for business modules.
        return postAsync(Paths.MODULES, moduleContent, queryParams).thenApply(json -> parseId(json));
    }

    public String postBusinessModule(Module module, String location) {
        CompletableFuture<String> future = postBusinessModuleAsync(module, location);
        return get(future);
    }


    /**
     * Updates a business module
     *
     * @param module   The module contents.
     * @param moduleId The module's ID.
     * @return The response body of the update call
     */
    public CompletableFuture<String> updateBusinessModuleAsync(String moduleId, Module module) {
        Ensure.notNull("module", module);
        Ensure.nonBlank("moduleId", moduleId);
        String moduleContent;
        try {
            moduleContent = MAPPER.writeValueAsString(module);
        } catch (JsonProcessingException e) {
            throw new InternalException(e, "Failed to update business module.");
        }
        String path = Paths.modulePath(moduleId);
        // The raw response body is passed through unchanged.
        return putAsync(path, moduleContent).thenApply(json -> json);
    }

    public String updateBusinessModule(String moduleId, Module module) {
        CompletableFuture<String> future = updateBusinessModuleAsync(moduleId, module);
        return get(future);
    }


    /**
     * Gets a business module.
     *
     * @param businessModuleId The module's ID.
     * @return a CompletableFuture wrapping the module.
     */
    public CompletableFuture<Module> getBusinessModuleAsync(
            String businessModuleId) {
        String path =
                Paths.modulePath(businessModuleId);
        return getAsync(path).thenApply(json -> parseModule(json));
    }

    public Module getBusinessModule(String businessModuleId) {
        CompletableFuture<Module> future =
                getBusinessModuleAsync(businessModuleId);
        return get(future);
    }


    /**
     * Gets a business module's metadata.
     *
     * @param businessModuleId The module's ID.
     * @return a CompletableFuture wrapping the module's metadata.
     */
    public CompletableFuture<Module> getBusinessModuleMetadataAsync(
            String businessModuleId) {
        String path =
                Paths.moduleMetadataPath(businessModuleId);
        return getAsync(path).thenApply(json -> parseModule(json));
    }

    public Module getBusinessModuleMetadata(String businessModuleId) {
        CompletableFuture<Module> future =
                getBusinessModuleMetadataAsync(businessModuleId);
        return get(future);
    }


    /**
     * Deletes a module
     * @param moduleId the ID of the module to be deleted.
     */
    public CompletableFuture<Boolean> deleteModuleAsync(String moduleId) {
        // Formats the same path as Paths.modulePath.
        String path = String.format(Paths.MODULE, moduleId);
        // Deletion is only reported and notified on success; a failed call completes the future
        // exceptionally and notifies nothing.
        return deleteAsync(path).thenApply(json -> {
            this.notifyDeleted(moduleId);
            return Boolean.TRUE;
        });
    }

    public Boolean deleteModule(String moduleId){
        CompletableFuture<Boolean> future = deleteModuleAsync(moduleId);
        return get(future);
    }

    /**
     * Gets a datasource's schemas.
     * @param connectionId the datasource connection ID.
     * @param fields optionally, the fields of the ContentObjects to
     *               fetch.
     * @return a CompletableFuture wrapping a list of content objects tagged
     *         according to the optional fields.
     */
    public CompletableFuture<List<ContentObject>> getDatasourceSchemasAsync(
            String connectionId, String ...fields
    ) {
        String path = Paths.sourceSchemasPath(connectionId);
        // The optional fields are passed through to the shared content-object parser to choose
        // which fields are read.
        return getAsync(path)
                .thenApply(json -> CaContentRestClient.parseObjects(json, fields));
    }

    public List<ContentObject> getDatasourceSchemas(
            String connectionId, String ...fields
    ) {
        CompletableFuture<List<ContentObject>> future =
                getDatasourceSchemasAsync(connectionId, fields);
        return get(future);
    }


    /**
     * Retrieves a datasource schema.
     * @param connectionId the datasource connection ID.
     * @param schemaName the keyword identifier of the schema to find.
     * @param fields optionally, the fields of the schema content object to
     *               fetch.
     * @return a CompletableFuture wrapping the specified schema, if found.
     */
    public CompletableFuture<ContentObject> getDatasourceSchemaAsync(
            String connectionId, String schemaName, String ...fields
    ) {
        // Fetches all schemas and filters locally; the first schema whose defaultName equals
        // schemaName wins, and the result is null when none matches. A null schemaName throws
        // inside the future.
        return getDatasourceSchemasAsync(connectionId, fields)
                .thenApply(schemas -> {
                    ContentObject result = null;
                    for (ContentObject schema : schemas) {
                        if (schemaName.equals(schema.defaultName)) {
                            result = schema;
                            break;
                        }
                    }
                    return result;
                });
    }
    public ContentObject getDatasourceSchema(
            String connectionId, String schemaName, String ...fields
    ) {
        CompletableFuture<ContentObject> future =
                getDatasourceSchemaAsync(connectionId, schemaName, fields);
        return get(future);
    }


    /**
     * Creates a datasource schema.
     * @param connectionId  the datasource connection ID.
     * @param defaultName the keyword identifier to the schema to create.
     * @param schema the schema to create.
     * @param schemaType the type of the schema.
     * @return A CompletableFuture wrapping the response body.
     */
    public CompletableFuture<String> postDatasourceSchemaAsync(String connectionId, String catalog,String defaultName, String schema,
                                                       String schemaType, String type){
        String path = Paths.sourceSchemasPath(connectionId);
        // The new schema is always created with status "pending"; null arguments are put into the
        // object as given.
        JSONObject schemaObject = new JSONObject();
        schemaObject.put("catalog", catalog);
        schemaObject.put("defaultName", defaultName);
        schemaObject.put("schema", schema );
        schemaObject.put("schemaType", schemaType);
        schemaObject.put("status", "pending");
        schemaObject.put("type", type);

        return postAsync(path, schemaObject.toString()).thenApply(json -> json);
    }


    public String postDatasourceSchema(String connectionId, String catalog,String defaultName, String schema,
                                       String schemaType, String type){

        CompletableFuture<String> future = postDatasourceSchemaAsync(connectionId, catalog, defaultName, schema, schemaType, type);
        return get(future);
    }


    /**
     * Sends a POST to /bi/v1/metadata/base_modules/<id> to start loading metadata
     *
     * @param schemaId The schema object id
     * @return The response body of the call
     */
    public CompletableFuture<String> loadSchemaMetadataAsync(String schemaId){
        String path = Paths.baseModulePath(schemaId);

        // The POST has no body; the ID is placed in the base module path.
        return postAsync(path, null).thenApply(json -> json);
    }



    public String loadSchemaMetadata(String schemaId){
        CompletableFuture<String> future = loadSchemaMetadataAsync(schemaId);
        return get(future);
    }


    /**
     *  Get module list (contents with module type)
     *
     * @return The module list, each one as a content object
     */
    public CompletableFuture<List<ContentObject>> getModulesAsync(){
        // Only id, name and location are read for each module, not full module contents.
        return getAsync(Paths.MODULES).thenApply(json -> parseModuleInfoList(json));
    }

    public List<ContentObject> getModules(){
        CompletableFuture<List<ContentObject>> future = getModulesAsync();
        return get(future);
    }

    // Parses module info list from json string. Json string is the response body of GetModules.
    private List<ContentObject> parseModuleInfoList(String json ){
        List<ContentObject> moduleList = new ArrayList<>();
        try {
            JSONArray jsonList = (JSONArray)JSONArray.parse(json);
            for (int i = 0; i < jsonList.size(); i++) {
                JSONObject obj = ((JSONObject) jsonList.get(i));
                // Every entry is typed "module" with a fixed version of 1; id and name are taken
                // as strings.
                ContentObject content = new ContentObject((String) obj.get("id"), "module", (String) obj.get("name"), Long.valueOf("1")  );
                // An entry without an ancestors array throws a NullPointerException in
                // parseLocationfromAncestors.
                JSONArray ancestors = (JSONArray) obj.get("ancestors");
                content.addField("location",   parseLocationfromAncestors( ancestors));
                moduleList.add(content);
            }

            return moduleList;
        } catch (IOException e) {
            throw new InternalException(e, "Failed to parse mdoule list from response json.");
        }
    }

    /**
     * Builds a readable path from folder and content ancestors in array order, skipping other
     * types. For example, ancestors of a folder "Team", a content "Sales" and some other type give
     * "Team > Sales". Empty ancestors give "".
     */
    private String parseLocationfromAncestors( JSONArray ancestors){
        StringBuilder location = new StringBuilder();
        for( int j=0; j < ancestors.size(); j++ ) {
            JSONObject ancestor = ((JSONObject) ancestors.get(j));
            String type = (String) ancestor.get("type");
            if( "folder".equals(type) || "content".equals(type) ) {
                if( location.length() > 0 ) {
                    location.append(" > ");
                }
                location.append( (String)ancestor.get("name") );
            }
        }
        return location.toString();
    }

    /**
     * Returns null when the response has no "id" member.
     */
    private String parseId(String json) {
        try {
            JSONObject jsonObject = JSONObject.parse(json);
            return (String) jsonObject.get("id");
        } catch (IOException e) {
            throw new InternalException(e, "Failed to parse id from response json.");
        }
    }

    /**
     * The raw JSON is put into the error message to help diagnose bad responses.
     */
    private Module parseModule(String json) {
        try {
            return (Module) JAXBHelper.unmarshalJaxbAnnotatedObjectFromJSON(Module.class, json);
        } catch (IOException e) {
            throw new InternalException(e,
                    "Failed to parse response JSON into Module: " + json);
        }
    }


}
