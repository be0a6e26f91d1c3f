/*
 * Maps HTTP status codes to JAX-RS status families and reads single header values from a Response.
 * familyForResponse and statusInFamily both go through familyForStatus.
 */
package com.ibm.smarts.core.rest.client.util;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status.Family;

public class JaxRs20Helper {
	public static Family familyForStatus(int status) {
		Family ret;
		// Integer division keeps the hundreds digit, so 404 gives 4 and CLIENT_ERROR. A code of
		// 99, 600 or a negative code falls to OTHER.
		switch (status / 100) {
		case 1:
			ret = Family.INFORMATIONAL;
			break;
		case 2:
			ret = Family.SUCCESSFUL;
			break;
		case 3:
			ret = Family.REDIRECTION;
			break;
		case 4:
			ret = Family.CLIENT_ERROR;
			break;
		case 5:
			ret = Family.SERVER_ERROR;
			break;
		default:
			ret = Family.OTHER;
			break;
		}
		return ret;
	}

	public static Family familyForResponse(Response resp) {
		int status = resp.getStatus();
		Family ret = familyForStatus(status);
		return ret;
	}

	public static boolean statusInFamily(Response resp, Family family) {
		Family respFamily = familyForResponse(resp);
		boolean ret = respFamily.equals(family);
		return ret;
	}

	public static String getHeaderString(Response resp, String name) {
		MultivaluedMap<String, Object> headers = resp.getMetadata();
		List<Object> values = headers.get(name);
		// A missing or empty header gives null. Otherwise the first value must be a String, or the
		// cast throws ClassCastException.
		Object object = values != null && !values.isEmpty() ? values.get(0) : null;
		String ret = (String) object;
		return ret;
	}
}
