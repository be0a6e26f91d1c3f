/*
 * Sends an annotation request string by POST to a fixed predict path through the inherited
 * CaRestClient post helper, then parses the response text into a JsonObject.
 */
package com.ibm.smarts.ca.core.impl.annotation;

import com.ibm.bi.json.JsonObject;
import com.ibm.smarts.ca.core.rest.client.CaRestClient;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.util.RequestContext;

import java.io.IOException;

public class CaAnnotationClient extends CaRestClient {
    private final static  String ANNOTATION = "/bi/v1/predict/annotations/executions";

    public CaAnnotationClient(RestClient.RestCallContextFactory rccf, RequestContext requestContext, String uri) {
        super(rccf,requestContext,uri);
    }

    public JsonObject getAnnotation(String request) {

        String response = this.post(ANNOTATION, request) ;

        JsonObject annotation = unmarshalFromJSON(response);

        return annotation;
    }

    private static JsonObject unmarshalFromJSON(String json) {
        try {
            return JsonObject.parseString(json, true);
        }
        catch (IOException e) {
            // An IOException from parsing is rethrown unchecked, with the raw response text
            // attached so the failing payload can be inspected.
            throw new JsonDeserializeException(e, "unmarshal from json failed", json);
        }
    }
}
