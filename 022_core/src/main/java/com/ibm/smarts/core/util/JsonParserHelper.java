package com.ibm.smarts.core.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * This concrete class helps metadata objects get marshaled to and from JSON.
 */
public class JsonParserHelper {
    
    /**
     * The mappers are shared statically across all callers and must not be reconfigured after
     * class initialisation.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    
    private static final ObjectMapper MAPPER_NON_NULL_NON_EMPTY = new ObjectMapper();
    
    private static JsonParserDelegate delegate;
    
    private static JsonParserDelegate delegateNonNullNonEmpty;
    
    static{
    	//set default configuration
        MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        
        //separate mapper that ignores null and empty attributes during serialization
        MAPPER_NON_NULL_NON_EMPTY.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // NON_EMPTY replaces the previous inclusion setting and also omits nulls, in addition to
        // empty strings, collections and similar values.
        MAPPER_NON_NULL_NON_EMPTY.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);

        // The delegates are created only after both mappers are configured, so no delegate ever
        // sees a half-configured mapper.
        delegate = new JsonParserDelegate(MAPPER);
        delegateNonNullNonEmpty = new JsonParserDelegate(MAPPER_NON_NULL_NON_EMPTY);
    }
    
    /**
     * From generic object, generate JSON.
     * 
     * @param obj Object
     * @return JSON
     */
    public static String toJson(Object obj) {
        return delegate.toJson(obj);
    }
    
    public static String toJsonNonNullNonEmpty(Object obj) {
        // Uses the NON_EMPTY mapper. That mapper does not disable FAIL_ON_UNKNOWN_PROPERTIES, so
        // only serialization goes through it.
        return delegateNonNullNonEmpty.toJson(obj);
    }
    
    /**
     * From JSON, generate provided generic class object instance.
     * 
     * @param json JSON
     * @param klass Class
     * @return Object instantiated or <code>null</code>
     */
    public static <T> T fromJson(String json, Class<T> klass) {
        return delegate.fromJson(json, klass);
    }
    
    public static JsonNode parseJson(String json) {
        return delegate.parseJson(json);
    }
    
    public static <T> T parseJson(JsonNode jn, Class<T> klass) {
        return delegate.parseJson(jn, klass);
    }
    
    public static <T> List<T> parseJsonAsList(String jString, Class<T> klass) {
        return delegate.parseJsonAsList(jString, klass);
    }
    
    public static String getJsonStringFromStream(final InputStream input) throws IOException {
        return delegate.getJsonStringFromStream(input);
    }
    
    public static JsonNode getJsonFromStream(final InputStream input) throws IOException{
        return delegate.getJsonFromStream(input);
    }
    
    public static JsonNode toJsonNode(Object obj) {
        return delegate.toJsonNode(obj);
    }
    
}
