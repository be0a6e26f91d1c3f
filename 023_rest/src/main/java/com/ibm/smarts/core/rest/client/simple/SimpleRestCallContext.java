/*
 * Runs one REST call (GET, PUT, POST or DELETE) through a SimpleRestClient and turns the result
 * into the caller's requested type. The constructor copies the request headers into a client
 * configuration whose default address is the given root. It also cuts the protocol, host and port
 * off that root and keeps the rest in pathRoot. Each verb method gives executeCall a lambda that
 * makes the client call and returns the status. executeCall runs that lambda on the caller's
 * thread, and buildResponseObject then reads headers and body into a SimpleJaxrsResponse. That
 * response is returned as is, read as the target class, or mapped to a typed JAX-RS exception that
 * goes to callback.failed. The returned Future is the MeasuredFuture passed to the constructor.
 */
package com.ibm.smarts.core.rest.client.simple;

import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.rest.client.util.JaxRs20Classes;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions;
import com.ibm.smarts.core.rest.client.util.JaxRs20Helper;
import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.core.util.ToString;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class SimpleRestCallContext<T> extends RestClient.AbstractRestCallContext<T> implements
        RestClient.RestCallContext<T> {

	private final SimpleRestClientFactory factory;

	private final SimpleRestClientConfig clientConfig;

	private final String pathRoot;

	/**
	 * Makes one client call and returns its HTTP status; executeCall supplies the client and
	 * closes it afterwards.
	 */
	private static interface RestExecutor {
		int apply(SimpleRestClient client) throws Exception;
	}

	// Local subclass so that a client configuration can be created here.
	private static class LocalRESTClientConfig extends SimpleRestClientConfig {
		public LocalRESTClientConfig() {
			super();
		}
	}

	public SimpleRestCallContext(RequestContext requestContext, Class<T> klass, SimpleRestClientFactory factory,
	        RestClient.MeasuredFuture<T> mf, String root, String path, RestClient.QueryParams params,
	        MediaType mediaType, Map<String, List<String>> headers, Map<String, NewCookie> setCookies) {
		super(requestContext, klass, mf, root, path, params, mediaType, headers, setCookies);
		this.factory = factory;
		// The configuration reports this call's root as its default address.
		clientConfig = new LocalRESTClientConfig() {
			public String getDefaultAddress() {
				return root;
			}
		};

		// Now build up some headers for the client
		for (String hdrName : headers.keySet()) {
			// Only the first value of each header goes into the client configuration; any further
			// values stay only in the headers map.
			List<String> values = headers.get(hdrName);
			if (values == null || values.isEmpty()) {
				continue;
			}
			String value = values.get(0);
			clientConfig.setRequestHeader(hdrName, value);
		}

		// Add the client's configured headers that aren't given explicitly.

		Collection<Header> configHeaders = clientConfig.getRequestHeaders();
		// The configuration's headers include those just copied from headers, and the containsKey
		// check skips them. Only the other names are appended into the caller's headers map, so
		// this constructor changes that map and needs it to be mutable.
		for (Header configHeader : configHeaders) {
			String name = configHeader.getName();
			if (headers.containsKey(name)) {
				// We have something explicit here, so skip this one.
				continue;
			}
			String value = configHeader.getValue();
			List<String> ourValue = headers.get(name);
			// The name was not a key, so this lookup gives null and a new list is added.
			if (ourValue == null) {
				ourValue = new ArrayList<String>();
				headers.put(name, ourValue);
			}
			ourValue.add(value);
		}

		// The supplied root consists of a protocol, host, port, and path info.
		// Keep only the path info.
		String proot = "";
		try {
			// shortRoot holds only the protocol, host and port as rebuilt by URL.toString, and its
			// length is cut from the front of root. For example, a root ending in host:8080/api
			// leaves /api. When getPort returns -1, the rebuilt URL shows no port.
			URL url = new URL(root);
			String protocol = url.getProtocol();
			String host = url.getHost();
			int port = url.getPort();
			URL shortUrl = new URL(protocol, host, port, "");
			String shortRoot = shortUrl.toString();
			proot = root.substring(shortRoot.length());
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// A malformed root stops construction with an InternalException that names the root.
			throw new InternalException(e, "Building URL from '" + root + "'", new Object[0]);
		}
		this.pathRoot = proot;
	}

	/**
	 * Prefixes root so the client gets the full address; every verb method calls this with the
	 * path field.
	 */
	@Override
	public String buildPath(String path) {
		// The Simple HTTP REST client is given the root in front of the path.
		return super.buildPath(root + path);
	}

	private Future<T> executeCall(String verb, JaxRs20Classes.InvocationCallback<T> callback, RestExecutor func,
	        String callBody) {
		// verb is stored on the instance before reportCall, which gets the request body, or "" for
		// calls without one.
		this.verb = verb;
		reportCall(callBody);

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				int status;
				T object;
				SimpleRestClient client = null;
				try {
					boolean trustWorked = false;
					client = factory.getClient(clientConfig);
					// The client stays open after this call, because buildResponseObject reads the
					// response headers and body from the same client.
					status = func.apply(client);
					object = null;
					// Errors while building the result go to callback.failed, including the typed
					// exceptions for unsuccessful statuses and any exception thrown by
					// callback.completed itself. The outer catch handles errors from getClient or
					// from the call.
					try {
						object = buildResponseObject(status, client);
						callback.completed(object);
					} catch (Exception e) {
						callback.failed(e);
					}

				} catch (Exception e) {
					callback.failed(e);
				} finally {
					// client is null only when getClient threw. Otherwise it is closed whatever
					// the outcome, and a failure to close is printed rather than thrown.
					if (client != null) {
						try {
							client.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}
			}
		};

		// The call runs directly on the caller's thread.
		runnable.run();

		// executeCall does nothing with mf except return it.
		return mf;
	}

	private Future<T> executeCall(String verb, JaxRs20Classes.InvocationCallback<T> callback, RestExecutor func) {
		// A call without a body reports an empty string.
		return executeCall(verb, callback, func, "");
	}

	@Override
	public Future<T> get(final JaxRs20Classes.InvocationCallback<T> callback) {
		return executeCall("GET", callback, client -> client.getResource(buildPath(path)));
	}

	@Override
	public Future<T> get(JaxRs20Classes.InvocationCallback<T> callback, String trustedServiceId) {
		// trustedServiceId is not used, so this works the same as get(callback).
		return executeCall("GET", callback, client -> client.getResource(buildPath(path)));
	}

	@Override
	@SuppressWarnings({ "unused", "synthetic-access" })
	public Future<T> put(JaxRs20Classes.Entity<?> entity, JaxRs20Classes.InvocationCallback<T> callback,
	        String trustedServiceId) {
		// The trustedServiceId is dropped and the call goes to put(entity, callback).
		return put(entity, callback);
	}

	@Override
	@SuppressWarnings({ "unused", "synthetic-access" })
	public Future<T> put(JaxRs20Classes.Entity<?> entity, JaxRs20Classes.InvocationCallback<T> callback) {
		return executeCall("PUT", callback, client -> {
			int status;
			// An InputStream is passed with length -1L, and a String is parsed as JSON before it
			// is sent. Any other type throws InternalException, which reaches callback.failed. A
			// null entity sends an empty JSON object.
			Object item = entity.getEntity();
			if (item != null) {
				if (item instanceof InputStream) {
					InputStream is = (InputStream) item;
					status = client.updateResource(buildPath(path), mediaType.toString(), -1L, is);
				} else if (item instanceof String) {
					String json = (String) item;
					JsonNode jsonObject = JsonParserHelper.parseJson(json);
					status = client.updateResource(buildPath(path), mediaType.toString(), jsonObject);
				} else {
					throw new InternalException("Unexpected entity in PUT: class=" + entity.getClass().getName()
					        + " entity=" + entity, new Object[0]);
				}
			} else {
				String json = "{}";
				JsonNode jsonObject = JsonParserHelper.parseJson("{}");
				status = client.updateResource(buildPath(path), mediaType.toString(), jsonObject);
			}
			return status;
		});
	}

	/**
	 * Same entity handling as put, except that an Apache HttpEntity is also accepted and passed to
	 * createResource as is.
	 */
	private int postHandler(JaxRs20Classes.Entity<?> entity, SimpleRestClient client) throws IOException {
		int status;
		Object item = entity.getEntity();
		if (item != null) {
			if (item instanceof InputStream) {
				InputStream is = (InputStream) item;
				status = client.createResource(buildPath(path), mediaType.toString(), -1L, is);
			} else if (item instanceof String) {
				String json = (String) item;
				JsonNode jsonObject = JsonParserHelper.parseJson(json);
				status = client.createResource(buildPath(path), mediaType.toString(), jsonObject);
			} else if (item instanceof HttpEntity) {
				status = client.createResource(buildPath(path), (HttpEntity) item);
			} else {
				throw new InternalException("Unexpected entity in POST: class=" + entity.getClass().getName()
				        + " entity=" + entity, new Object[0]);
			}
		} else {
			String json = "{}";
			JsonNode jsonObject = JsonParserHelper.parseJson("{}");
			status = client.createResource(buildPath(path), mediaType.toString(), jsonObject);
		}
		return status;
	}

	@Override
	@SuppressWarnings({ "unused", "synthetic-access" })
	public Future<T> post(JaxRs20Classes.Entity<?> entity, JaxRs20Classes.InvocationCallback<T> callback) {
		Object item = entity.getEntity();
		// The reported body is item.toString(), so an InputStream entity reports the stream
		// object's text, not its content.
		String body = item != null ? item.toString() : "";
		return executeCall("POST", callback, client -> postHandler(entity, client), body);
	}

	@Override
	@SuppressWarnings({ "unused", "synthetic-access" })
	public Future<T> post(JaxRs20Classes.Entity<?> entity, JaxRs20Classes.InvocationCallback<T> callback,
	        String trustedServiceId) {
		// Same as post(entity, callback); trustedServiceId is not used.
		Object item = entity.getEntity();
		String body = item != null ? item.toString() : "";
		return executeCall("POST", callback, client -> postHandler(entity, client), body);
	}

	@Override
	@SuppressWarnings({ "unused", "synthetic-access" })
	public Future<T> delete(JaxRs20Classes.InvocationCallback<T> callback, String trustedServiceId) {
		// The trustedServiceId is dropped and the call goes to delete(callback).
		return delete(callback);
	}

	@Override
	@SuppressWarnings({ "unused", "synthetic-access" })
	public Future<T> delete(JaxRs20Classes.InvocationCallback<T> callback) {
		return executeCall("DELETE", callback, client -> {
			// The media type string is passed to the client even for DELETE.
			int status = client.deleteResource(buildPath(path), mediaType.toString());
			return status;
		});
	}

	// The Simple HTTP client gives no JAX-RS response, so one is emulated
	// using SimpleJaxrsResponse.

	private T buildResponseObject(int status, SimpleRestClient client) throws Exception {
		// When T is Response, the emulated response is returned whatever the status, so error
		// statuses reach the caller as data. For any other T, only the SUCCESSFUL family reads the
		// body, and every other family throws. A code outside the enum gets family OTHER from
		// SimpleJaxrsResponse, so for example 299 throws here.
		T result = null;
		SimpleJaxrsResponse response = buildBIResponse(status, client);
		Response.StatusType statusType = response.getStatusInfo();
		boolean isOkStatus = statusType == null ? false : statusType.getFamily() == Response.Status.Family.SUCCESSFUL;
		if (klass == Response.class) {
			result = klass.cast(response);
		} else if (!isOkStatus) {
			JaxRs20Exceptions.ProcessingException processingException = convertToException(response);
			throw processingException;
		} else {
			// readEntity returns the body for String.class and null for any other class.
			result = response.readEntity(klass);
		}
		return result;
	}

	private void dumpClass(String header, Class<?> k) {
		System.out.println(" DUMPING CLASS " + header);
		for (Class<?> curr = k; curr != null; curr = curr.getSuperclass()) {
			System.out.println("  " + curr + " @" + Integer.toHexString(curr.hashCode()));
		}
	}

	@Override
	public JaxRs20Exceptions.ProcessingException buildException(Response resp) {
		// Gives callers the same status-to-exception mapping used for failed responses.
		JaxRs20Exceptions.ProcessingException ret = convertToException(resp);
		return ret;
	}

	private JaxRs20Exceptions.ProcessingException convertToException(Response response) {
		try {
			// The exception type comes from the exact status when it is in Response.Status, and
			// from its family otherwise. For example, 404 gives NotFoundException, while 409
			// reaches the default case and is handled by family.
			int statusCode = response.getStatus();
			Response.Status status = Response.Status.fromStatusCode(statusCode);
			Response.Status.Family statusFamily = JaxRs20Helper.familyForStatus(statusCode);
			StringBuilder sb = new StringBuilder();
			sb.append(getRestUri());
			// messageDetails lists only the names of this request's headers and cookies, not their
			// values.
			sb.append(" headers=" + ToString.valueString(headers == null ? null : headers.keySet()));
			sb.append(" setCookies=" + ToString.valueString(setCookies == null ? null : setCookies.keySet()));
			String messageDetails = sb.toString();
			WebApplicationException webAppException;
			if (status == null) {
				webAppException = createExceptionForFamily(messageDetails, response, statusFamily);
			} else {
				// 405 is turned into NotAllowedException before the switch is reached.
				final int METHOD_NOT_ALLOWED = 405;
				if (statusCode == METHOD_NOT_ALLOWED) {
					webAppException = new JaxRs20Exceptions.NotAllowedException(messageDetails, response);
				} else {
					switch (status) {
					case BAD_REQUEST:
						webAppException = new JaxRs20Exceptions.BadRequestException(messageDetails, response);
						break;
					case UNAUTHORIZED:
						webAppException = new JaxRs20Exceptions.NotAuthorizedException(messageDetails, response);
						break;
					case FORBIDDEN:
						webAppException = new JaxRs20Exceptions.ForbiddenException(messageDetails, response);
						break;
					case NOT_FOUND:
						webAppException = new JaxRs20Exceptions.NotFoundException(messageDetails, response);
						break;
					case NOT_ACCEPTABLE:
						webAppException = new JaxRs20Exceptions.NotAcceptableException(messageDetails, response);
						break;
					case UNSUPPORTED_MEDIA_TYPE:
						webAppException = new JaxRs20Exceptions.NotSupportedException(messageDetails, response);
						break;
					case INTERNAL_SERVER_ERROR:
						webAppException = new JaxRs20Exceptions.InternalServerErrorException(messageDetails,
						        response);
						break;
					case SERVICE_UNAVAILABLE:
						webAppException = new JaxRs20Exceptions.ServiceUnavailableException(messageDetails,
						        response);
						break;
					default:
						webAppException = createExceptionForFamily(messageDetails, response, statusFamily);
					}
				}
			}
			// The typed exception becomes the cause of the ResponseProcessingException returned to
			// the caller.
			return new JaxRs20Exceptions.ResponseProcessingException(response, webAppException);
		} catch (Throwable t) {
			// An error during mapping still gives a ResponseProcessingException, with that error
			// as its cause, so mapping failures are not thrown from here.
			return new JaxRs20Exceptions.ResponseProcessingException(response, t);
		}
	}

	private WebApplicationException createExceptionForFamily(String message, Response response,
	        Response.Status.Family statusFamily) {
		WebApplicationException webAppException;
		// A null family, or any family other than redirection, client error or server error, gives
		// LocalWebApplicationException.
		if (statusFamily == null) {
			webAppException = new JaxRs20Exceptions.LocalWebApplicationException(message, response);
		} else {
			switch (statusFamily) {
			case REDIRECTION:
				webAppException = new JaxRs20Exceptions.RedirectionException(message, response);
				break;
			case CLIENT_ERROR:
				webAppException = new JaxRs20Exceptions.ClientErrorException(message, response);
				break;
			case SERVER_ERROR:
				webAppException = new JaxRs20Exceptions.ServerErrorException(message, response);
				break;
			default:
				webAppException = new JaxRs20Exceptions.LocalWebApplicationException(message, response);
				break;
			}
		}
		return webAppException;
	}

	private SimpleJaxrsResponse buildBIResponse(int status, SimpleRestClient client) {
		// The response stream is read fully as UTF-8 and then closed. A read failure is printed
		// and leaves the body null, and a response is still built.
		Header[] respHeaders = client.getResponseHeaders();
		InputStream respStream = null;
		String respBody = null;
		try {
			respStream = client.getResponseStream();
			if (respStream != null) {
				respBody = IOUtils.toString(respStream, StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (respStream != null) {
			if (respStream != null) {
				try {
					respStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Headers that share a name are collected into one list in arrival order, so two
		// Set-Cookie headers give a two-element list for getCookies. Names keep the server's case,
		// and HashMap lookups are case-sensitive.
		Map<String, List<String>> headers = new HashMap<String, List<String>>();
		for (Header h : respHeaders) {
			String name = h.getName();
			if (!headers.containsKey(name)) {
				headers.put(name, new ArrayList<String>());
			}
			h.getElements();
			List<String> values = headers.get(name);
			// Collect every value given for the same header name.
			String value = h.getValue();
			values.add(value);
			headers.put(name, values);
		}
		SimpleJaxrsResponse ret = new SimpleJaxrsResponse(status, headers, respBody);
		return ret;
	}
}
