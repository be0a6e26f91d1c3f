/*
 * Builds JAX-RS JSON responses and turns incoming request headers into a RequestContext. The
 * success helpers choose a status and pass the entity to createResponse, which sends serialization
 * failures to handleException, the same path that renders any thrown error as a JSON error body.
 * On the request side, extractRequestContext copies the headers, derives credentials from the
 * subscription header, and attaches both to a new Request. Every member is static, and the class
 * keeps no mutable state.
 */
package com.ibm.smarts.common.rest.util;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ibm.smarts.common.rest.constants.RestServiceConstants;
import com.ibm.smarts.core.api.Credentials;
import com.ibm.smarts.core.api.ICredentials;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.exceptions.ServiceException;
import com.ibm.smarts.core.exceptions.json.JsonSerializeException;
import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.core.util.Request;
import com.ibm.smarts.core.util.RequestContext;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestServiceUtil {
    public static final Logger LOGGER = LoggerFactory.getLogger(RestServiceUtil.class);
    /**
     * The first value of this header is URL-decoded and split on SECTION_SEPARATER into key=value
     * sections, and the userid and tid sections supply the credentials.
     */
    private static final String BA_SECURITY_HEADER = "ba-scx-subscription";
    private static final String BA_SECURITY_HEADER_TID = "tid";
    private static final String BA_SECURITY_HEADER_USERID = "userid";
    private static final String KEY_VALUE_SEPARATER = "=";
    private static final String SECTION_SEPARATER = ";";
    private static final String UTF_8 = "UTF-8";

    /**
     * Answers 200 with obj as JSON; POSTjson differs only by answering 201 Created.
     */
    public static Response GETjson(Object obj) {
        return createResponse(Status.OK, obj);
    }

    public static Response POSTjson(Object obj) {
        return createResponse(Status.CREATED, obj);
    }

    public static Response PUTjson(Object obj) {
        return createResponse(Status.OK, obj);
    }

    public static Response notFound() {
        return Response.status(Status.NOT_FOUND).build();
    }

    public static Response badRequest() {
        return Response.status(Status.BAD_REQUEST).build();
    }

    public static Response forbidden() {
        return Response.status(Status.FORBIDDEN).build();
    }

    /**
     * Chooses the body by type: null becomes {}, a String is sent as is without validation or
     * quoting, and anything else is serialized. If serialization fails, the given status is
     * dropped and the error response from handleException is returned instead.
     */
    public static Response createResponse(Status status, Object obj) {
        String json;
        if (obj == null) {
            json = RestServiceConstants.EMPTY_JSON;
        } else if (obj instanceof String) {
            json = (String) obj;
        } else {
            try {
                json = JsonParserHelper.toJson(obj);
            } catch (JsonSerializeException ex) {
                LOGGER.error("Failed to generate JSON", ex);
                return handleException(ex);
            }
        }
        return getResponse(status, json);
    }
    
    /**
     * The body is always labelled application/json, whatever the entity holds.
     */
    public static Response getResponse(Response.Status statusCode, String entity) {
        ResponseBuilder responseBuilder = null;
        Object res = entity;
        responseBuilder = Response.status(statusCode);
        return responseBuilder.entity(res).type(MediaType.APPLICATION_JSON).build();
    }
  
    /**
     * Any Throwable that is not already a ServiceException is wrapped in InternalException, so the
     * status and error code always come from a ServiceException. The body has the shape {error:
     * {status, error_code, message}}, and the HTTP status equals the status field.
     */
    public static Response handleException(Throwable th){
        ServiceException se = (th instanceof ServiceException) ? (ServiceException) th
                : new InternalException(th, th.getMessage());
        ObjectNode root = JsonNodeFactory.instance.objectNode();
        ObjectNode error = root.putObject(RestServiceConstants.ERROR);
        error.put(RestServiceConstants.STATUS, se.httpStatus);
        error.put(RestServiceConstants.ERROR_CODE, se.msg.name);
        String message = se.getMessage();
        if( se.getCause() != null ) {
            LOGGER.error(message, se.getCause());
        } else {
            LOGGER.error(message, se.getLocalizedMessage());
        }
        error.put(RestServiceConstants.MESSAGE, message);
        ResponseBuilder responseBuilder =  Response.status(se.httpStatus);
        Response ret = responseBuilder.entity(root.toString()).type(MediaType.APPLICATION_JSON).build();
        return ret;
    }
    
    /**
     * Copies each header name with a fresh list of its values, so the map stored on the Request
     * does not share lists with the JAX-RS object. A name with no values maps to an empty list,
     * and lookups on the returned HashMap match names exactly.
     */
    private static Map<String, List<String>> buildHeaderMap(HttpHeaders httpHeaders) {
        // Copy all headers into ret
        Map<String, List<String>> ret = new HashMap<String, List<String>>();
        MultivaluedMap<String, String> mm = httpHeaders.getRequestHeaders();
        for (String key : mm.keySet()) {
            List<String> newValues = new ArrayList<String>();
            List<String> values = httpHeaders.getRequestHeader(key);
            if (values != null) {
                for (String value : values) {
                    newValues.add(value);
                }
            }
            ret.put(key, newValues);
        }
        return ret;
    }
    
    /**
     * Both locales come from the JVM default, not from the request. The credentials are null when
     * the subscription header is absent or lacks a usable userid or tid.
     */
    public static RequestContext extractRequestContext(HttpHeaders httpHeaders) {
        Locale locale = Locale.getDefault();
        Locale productLocale = Locale.getDefault();

        Map<String, List<String>> headers = buildHeaderMap(httpHeaders);

        ICredentials cred = RestServiceUtil.extractCredentials(headers);
        Request req = new Request(locale, productLocale, cred);
        RequestContext ret = new RequestContext(req);
        req.setHttpHeaders(headers);

        return ret;
    }
    
    static ICredentials extractCredentials(Map<String,List<String>> headerProperties) {
        return extractCredentials(headerProperties, BA_SECURITY_HEADER, BA_SECURITY_HEADER_USERID, BA_SECURITY_HEADER_TID);
    }

    private static ICredentials extractCredentials(Map<String, List<String>> headerProperties, String headerKey, String useridKey, String tidKey) {

        String userid = null;
        String tid = null;
        List<String> headerList = headerProperties.get(headerKey);
        if (headerList != null && !headerList.isEmpty()) {
            String header = headerList.get(0);
            String decodedValue = null;   
            try {
                decodedValue = URLDecoder.decode(header, UTF_8);  
                String[] splitColon = decodedValue.split(SECTION_SEPARATER);
                // Only the first header value is read, and each section is matched by prefix, with
                // later matches overwriting earlier ones. For the decoded value userid=u1;tid=t1,
                // this gives userid u1 and tid t1.
                for (String str : splitColon) {
                    if(str.startsWith(useridKey)){
                        userid = extractedHeaderValue(str);
                    }
                    if(str.startsWith(tidKey)){
                        tid = extractedHeaderValue(str);
                    }
                }
            }catch(UnsupportedEncodingException e){ 
                LOGGER.error("Unable to decode securty header",e);
            }        
        }        
        // Credentials are built only when both values are non-null and not blank; otherwise null
        // is returned.
        if(StringUtils.isNoneBlank(userid,tid))
            return new Credentials(userid, tid);
        return null;
    }
    
    private static String extractedHeaderValue(String value){
        try{
            // Returns the text after the first =, so userid=u1 gives u1. With no =, indexOf gives
            // -1, and substring(0) returns the whole section.
            return value.substring(value.indexOf(KEY_VALUE_SEPARATER)+1);
        }catch(Exception e){
            return null;
        }
    }

}
