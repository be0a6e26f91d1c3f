/*
 * Builds the exception for a failed response. A WrappedResponse hands its inner response to the
 * call context it carries, so that context decides the exception type. Any other response gets a
 * ResponseProcessingException with the message "REST exception".
 */
package com.ibm.smarts.core.rest.client.util;

import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.ProcessingException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.ResponseProcessingException;

import javax.ws.rs.core.Response;

@SuppressWarnings("restriction")
public class RestClientHelper {

	static public ProcessingException buildException(Response response) {
		ProcessingException ret;
		if (response instanceof WrappedResponse) {
			@SuppressWarnings("rawtypes")
			WrappedResponse wr = (WrappedResponse)response;
			Response resp = wr.delegate;
			RestClient.RestCallContext<?> rcc = wr.rcc;
			ret = rcc.buildException(resp);
		} else {
			ret = new ResponseProcessingException(response, "REST exception");
		}
		return ret;
	}

}
