/*
 * Posts a raw JSON request string to the recommendations endpoint through the inherited
 * CaRestClient post, then parses the reply text into a JSONObject.
 */
package com.ibm.smarts.ca.core.impl.frf;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.core.rest.client.CaRestClient;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.util.RequestContext;

import java.io.IOException;

public class CaFRFClient extends CaRestClient {
    private static final String FRF = "/bi/v1/predict/recommendations";

    public CaFRFClient(RestClient.RestCallContextFactory rccf, RequestContext requestContext, String uri) {

        super(rccf, requestContext, uri);

    }

    public JSONObject relatedFields(String request) {
        String response = this.post(FRF, request);
        return unmarshalFromJSON(response);
    }

    private static JSONObject unmarshalFromJSON(String json) {
        try {
            JSONObject object =JSONObject.parse(json);
            return object;
        } catch (IOException e) {
            // A parse IOException becomes a JsonDeserializeException, with the raw response text
            // passed as its argument array so that whoever handles it can see the text that
            // failed.
            throw new JsonDeserializeException(e, "unmarshal from json failed", new Object[]{json});
        }
    }

}
