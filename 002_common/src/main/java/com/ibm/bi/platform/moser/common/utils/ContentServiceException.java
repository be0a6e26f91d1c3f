package com.ibm.bi.platform.moser.common.utils;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.Locale;

/**
 * Class for handling errors from the Content Service. It extracts error information
 * from fields in the JSON passed from the caller.
 *
 */
public class ContentServiceException extends MoserException {

	private static final long serialVersionUID = 7711217917636365931L;
	
	private final String cmError;
	private final String cmErrorCode;

	/**
	 * Creates a BI Content Service exception from a JSON object notionally representing
	 * an error from the service. If the JSON is unknown or null creates an unknown
	 * error.
	 * 
	 * @param responseJson JSON object retrieved from an invocation of the Content Service.
	 * @param statusCode HTTP status of the response.
	 */
	public ContentServiceException(JSONObject responseJson, int statusCode) {
		// Starts as an unknown error; code and message are replaced only when the JSON matches a
		// known format.
		super(MoserError.CONTENT_SERVICE_UNKNOWN);
		httpStatus = statusCode;
		if (responseJson != null){
			// The following try to match the two error formats: the old one (messages) and errors
			JSONArray messages = (JSONArray) responseJson.get("messages");
			// Only the first message is checked. A "CM-" message is kept whole as the message, and
			// the text before its first space becomes the code: "CM-X1 text" gives "CM-X1".
			String errorMsg = (messages == null || messages.isEmpty()) ? null : (String) messages.get(0);
			if (errorMsg != null && errorMsg.startsWith("CM-")) {
				cmError = errorMsg;
				cmErrorCode = cmError.split(" ")[0];
			} else {
				// Otherwise the first entry of "errors" supplies the message and code, and either
				// may be null.
				JSONArray errors = (JSONArray) responseJson.get("errors");
				JSONObject error = (errors == null || errors.isEmpty()) ? null : (JSONObject)errors.get(0);
				if (error != null && !error.isEmpty()) {
					cmError = (String)error.get("message");
					cmErrorCode = (String)error.get("code");
				} else {
					cmError = null;
					cmErrorCode = null;
				}
			} 
		} else {
			cmError = null;
			cmErrorCode = null;
		}		
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.bi.platform.moser.common.utils.MoserException#getErrorCode()
	 */
	@Override
	public String getErrorCode() {
		// Falls back to the superclass code when none was found in the JSON.
		return (cmErrorCode != null) ? cmErrorCode : super.getErrorCode();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.bi.platform.moser.common.utils.MoserException#getLocalizedMessage(java.util.Locale)
	 */
	@Override
	public String getLocalizedMessage(Locale locale) {
		// Falls back to the localized superclass message when no message was found in the JSON.
		return (cmError != null) ? cmError : super.getLocalizedMessage(locale);
	}

}
