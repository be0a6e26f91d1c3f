package com.ibm.bi.platform.moser.common.utils;

import com.ibm.bi.platform.commons.messages.IMessageKey;
import com.ibm.json.java.JSONObject;

import java.util.Locale;

import javax.ws.rs.core.Response;

public class FileUploadException extends MoserException {

   private static final long serialVersionUID = 3039245966953046439L;
   
   private final String hint;
   
   /**
    * Creates a {@code FileUploadException} with the given message key and response status.
    * 
    * @param key
    *           - the message key
    * @param status
    *           - the response status
    */
   public FileUploadException(IMessageKey.Param0 key, Response.Status status) {
		super(key);
		// An empty hint still adds "hint": "" to the response entity.
		hint = "";
		httpStatus = status.getStatusCode();
   }

	/**
	 * Creates a {@code FileUploadException} with the given message key, fileid and Hint
	 * 
	 * @param key
	 *           - the message key
	 * @param fileid
	 *           - the id of the file being uploaded (when known)
	 * @param hint
	 *           - the hint added to the response entity
	 */
   public FileUploadException(IMessageKey.Param1 key, String fileid, String hint) {
		// A null hint means no "hint" key is added. The HTTP status is not set here.
		super(key, fileid);
		this.hint = hint;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.bi.platform.moser.common.utils.MoserException#getRESTResponseEntity(java.util.Locale)
	 */
	@Override
	public Object getRESTResponseEntity(Locale locale) {
		// Relies on the superclass entity being a JSONObject, otherwise this cast fails.
		JSONObject response = (JSONObject)super.getRESTResponseEntity(locale);	
		if(hint != null){
			response.put("hint", hint);
		}
		return response; 
	}
}
