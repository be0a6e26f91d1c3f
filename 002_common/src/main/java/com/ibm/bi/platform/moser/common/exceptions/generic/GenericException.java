/*
 * Lets an HTTP error be rethrown with its original status and JSON body: the constructor stores
 * both, getRESTResponseEntity returns the body unchanged, and getLocalizedMessage pulls a message
 * from it. INTERNAL_ERROR is only the fallback key.
 */
package com.ibm.bi.platform.moser.common.exceptions.generic;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;
import com.ibm.bi.platform.moser.common.utils.MoserException;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.Locale;

/**
 * An exception used to pass an HTTP error status and its response entity 
 * through to the client unchanged.  
 *
 */
public class GenericException extends MoserException {

    private static final long serialVersionUID = 1275744722055937684L;

    /**
     * Must be non-null, since getLocalizedMessage reads it without a check.
     */
    private final JSONObject entity;
    
    public GenericException(int httpStatusCode, JSONObject responseEntity) {
        super( MoserError.INTERNAL_ERROR);
        this.httpStatus = httpStatusCode;
        this.entity = responseEntity;
    }

    @Override
    public String getLocalizedMessage(Locale locale) {
        // Lookup order is msg, then title, then errors[0].message; for example
        // {"errors":[{"message":"Bad id"}]} yields "Bad id", and an empty errors array is skipped.
        String msg = (String) entity.get("msg");
        if (msg == null) {
            msg = (String) entity.get("title");
        }
        if (msg == null && entity.containsKey("errors")) {
            @SuppressWarnings("unchecked")
            JSONArray array = (JSONArray) entity.get("errors");
            if (array != null && !array.isEmpty()) {
                JSONObject errors = (JSONObject) array.get(0);
                msg = (String) errors.get("message");
            }
        }
        // If no string was found, the INTERNAL_ERROR text from MoserException is used instead.
        return (msg == null) ? super.getLocalizedMessage(locale) : msg;
 
    }

    @Override
    public Object getRESTResponseEntity(@SuppressWarnings("unused") Locale locale) {
        return entity;
    }
    
}
