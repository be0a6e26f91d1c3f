/*
 * Wraps a caller-supplied Jackson ObjectMapper to convert between Java objects, JSON strings,
 * JsonNode trees and UTF-8 input streams. Every mapping call goes through getObjectMapper(), so
 * that mapper's configuration decides what is written and what is tolerated on read. Each method
 * that binds JSON to a class passes a SmartsModule result through SmartsModuleUtil.migrate before
 * returning it. Jackson's checked IOException is rethrown unchecked: as JsonSerializeException
 * from toJson and fromJson, and as RuntimeException with the offending input from the parse
 * methods.
 */
package com.ibm.smarts.core.util;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.smarts.core.exceptions.json.JsonSerializeException;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * This concrete class helps metadata objects get marshaled to and from JSON.
 */
public class JsonParserDelegate {

    /**
     * Held for the delegate's whole lifetime and shared by all calls; the constructor stores the
     * given reference without copying or configuring it.
     */
    private final ObjectMapper jacksonOM;
    
    public JsonParserDelegate(ObjectMapper mapper) {
        jacksonOM = mapper;
    }
    
    public ObjectMapper getObjectMapper() {
        return jacksonOM;
    }
    
    /**
     * From generic object, generate JSON.
     * 
     * @param obj Object
     * @return JSON
     */
    public String toJson(Object obj) {
        try {
            String ret = getObjectMapper().writeValueAsString(obj);    
            return ret;
        } catch(IOException e) {
            throw new JsonSerializeException(e, "Failed to generate JSON", obj);
        }
    }
    
    /**
     * From JSON, generate provided generic class object instance.
     * 
     * @param json JSON
     * @param klass Class
     * @return Object instantiated or <code>null</code>
     */
    public <T> T fromJson(String json, Class<T> klass) {
        try {
            T ret = getObjectMapper().readValue(json, klass);
            // Migration runs after binding, so callers receive the migrated module; results of
            // other types are returned unchanged.
            if(ret instanceof SmartsModule) {
                SmartsModuleUtil.migrate((SmartsModule)ret);
            }
            return ret;
        } catch (IOException e) {
            throw new JsonSerializeException(e, "Failed to deserialize JSON", json, klass);
        }
    }
    
    public JsonNode parseJson(String json) {
        try{ 
           JsonNode ret = getObjectMapper().readTree(json);
            return ret;
         }catch (IOException e) {
            throw new RuntimeException("Failed to parse JSON: " + json,e);
         }
    }
    
    public <T> T parseJson(JsonNode jn, Class<T> klass) {
        try {
            T ret =  getObjectMapper().treeToValue(jn, klass);
            if (ret instanceof SmartsModule) {
                SmartsModuleUtil.migrate((SmartsModule)ret);
            }
            return ret;
        } catch (IOException e) {
            throw new RuntimeException("Failed to convert JsonNode: " + jn + " to class "
                    + klass.getCanonicalName(), e);
        }
    }
    
    public <T> List<T> parseJsonAsList(String jString, Class<T> klass) {
        try {
            JavaType type = getObjectMapper().getTypeFactory().constructCollectionType(List.class, klass);
            List<T> ret = getObjectMapper().readValue(jString, type);
            // Only the first element's type decides whether the list is migrated; the isEmpty
            // check comes first so get(0) is never called on an empty list.
            if (!ret.isEmpty() && ret.get(0) instanceof SmartsModule) {
                // The cast goes through List<?> because List<T> cannot be cast directly to
                // List<SmartsModule>.
                SmartsModuleUtil.migrate((List<SmartsModule>) (List<?>) ret);
            }
            return ret;
        } catch (IOException e) {
            throw new RuntimeException("Failed to convert JsonNode: " + jString + " to class "
                    + klass.getCanonicalName(), e);
        }
    }
    
    public JsonNode getJsonFromStream(final InputStream input) throws IOException {
        // Reads the entire stream into memory and decodes it as UTF-8 whatever the platform
        // default; the stream is left open for the caller to close.
        byte[] json = IOUtils.toByteArray(input);
        return parseJson(new String(json, Charset.forName("UTF-8")));
    }

    public String getJsonStringFromStream(final InputStream input) throws IOException {
        byte[] json = IOUtils.toByteArray(input);
        return new String(json, Charset.forName("UTF-8"));
    }

    public JsonNode toJsonNode(Object obj) {
        try {
            // Catching Throwable wraps unchecked failures from valueToTree in
            // JsonSerializeException as well.
            return getObjectMapper().valueToTree(obj);
        } catch (final Throwable e) {
            throw new JsonSerializeException(e,
                    "Failed to generate JsonNode", obj);
        }
    }
}
