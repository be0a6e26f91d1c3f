/*
 * Signals HTTP 409 Conflict for MSR_UPL_FILEUPLOAD_ALREADY_EXISTS and adds storeId to the JSON
 * error body, so the client gets both the message and an id in one response.
 */
package com.ibm.bi.platform.moser.common.exceptions.file;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;
import com.ibm.json.java.JSONObject;

import java.util.Locale;

import javax.ws.rs.core.Response;

public class OverwriteOrAppendPrompt extends FileException {

    private static final long serialVersionUID = -3657382793957668288L;

    /**
     * Echoed under "id" in the response entity; the constructor does not check it.
     */
    private final String storeId;

    public OverwriteOrAppendPrompt(String fileName, String storeId) {
        super(MoserError.MSR_UPL_FILEUPLOAD_ALREADY_EXISTS, fileName);
        this.httpStatus = Response.Status.CONFLICT.getStatusCode();
        this.storeId = storeId;
    }


    @SuppressWarnings("unchecked")
    @Override
    public Object getRESTResponseEntity(Locale locale) {
        // Assumes the parent entity is a JSONObject; any other type would throw ClassCastException
        // here.
        JSONObject resp = (JSONObject) super.getRESTResponseEntity(locale);
        // Adds the id after the parent builds the entity, so it sits alongside the fields
        // MoserException supplies.
        resp.put("id",  storeId);
        return resp;
    }
}
