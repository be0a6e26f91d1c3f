// Stand-in for the host server's JAX-RS entity provider of its JSON library: a resource method's
// JSONObject parameter read from the request body. Jersey finds it through
// META-INF/services/javax.ws.rs.ext.MessageBodyReader.
package com.ibm.bi.host;

import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Consumes;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

/** Parses a JSON body into nested {@link JSONObject}s; a body that is no JSON object is a 400. */
@Provider
@Consumes({ MediaType.APPLICATION_JSON, "text/json" })
public class JSONObjectProvider implements MessageBodyReader<JSONObject> {

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return type == JSONObject.class;
    }

    @Override
    public JSONObject readFrom(Class<JSONObject> type, Type genericType, Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, String> httpHeaders, InputStream entityStream) {
        try {
            return JSONObject.parse(entityStream);
        } catch (IOException e) {
            throw new WebApplicationException(e, Response.Status.BAD_REQUEST);
        }
    }
}
