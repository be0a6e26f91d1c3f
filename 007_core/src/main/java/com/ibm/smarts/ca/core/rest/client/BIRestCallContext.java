/*
 * Runs one BI REST call for the shared RestClient framework. The constructor merges headers from a
 * client configuration into the call's header map and reduces the root URL to its path part, and
 * each get, put, post or delete passes a request lambda to executeCall. executeCall records the
 * verb, reports the call, takes a RESTClient from the factory, optionally makes it trusted, runs
 * the lambda synchronously, and turns the status and response stream into a wrapped JAX-RS
 * response. A 2xx result is read into klass and passed to callback.completed. Every other outcome,
 * thrown exceptions included, reaches callback.failed, with non-2xx statuses converted into typed
 * ProcessingException wrappers.
 */
package com.ibm.smarts.ca.core.rest.client;

import com.ibm.bi.common.exceptions.cqe.catalogs.CQEError;
import com.ibm.bi.json.JsonObject;
import com.ibm.bi.rest.RESTClient;
import com.ibm.bi.rest.RESTClientConfig;
import com.ibm.bi.rest.RESTClientFactory;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.rest.client.simple.SimpleJaxrsResponse;
import com.ibm.smarts.core.rest.client.util.JaxRs20Classes.Entity;
import com.ibm.smarts.core.rest.client.util.JaxRs20Classes.InvocationCallback;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.BadRequestException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.ClientErrorException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.DataSourceException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.ForbiddenException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.InternalServerErrorException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.LocalWebApplicationException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.NotAcceptableException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.NotAllowedException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.NotAuthorizedException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.NotFoundException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.NotSupportedException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.PreconditionFailedException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.ProcessingException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.RedirectionException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.ResponseProcessingException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.ServerErrorException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.ServiceUnavailableException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Helper;
import com.ibm.smarts.core.rest.client.util.WrappedResponse;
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

public class BIRestCallContext<T>
extends RestClient.AbstractRestCallContext<T>
implements RestClient.RestCallContext<T> {

	/**
	 * Request header name that is copied from the client configuration into this call's headers
	 * once a client has been made trusted; toString also prints its values.
	 */
	private static final String TRUSTED_HEADER = "X-CA-Authorization";
	/**
	 * One HTTP request against an open RESTClient, returning the HTTP status code that
	 * buildResponseObject later turns into a response.
	 */
	private interface RestExecutor {
		int apply(RESTClient client)
				throws Exception;
	}
	
	private final RESTClientFactory factory;
	/**
	 * Built once per context from the request context and the caller's headers; every call asks
	 * the factory for a client with this same config, and it is where the trusted header is read
	 * from.
	 */
	private final RESTClientConfig clientConfig;
	private final BIRestClientConfigInfo biRestConfigInfo;
	/**
	 * Path part of the root URL, put in front of every path by buildPath.
	 */
	private final String pathRoot;
	
	/**
	 * Default trusted service id for every call; it is null when the shorter constructor is used,
	 * and a non-null id passed to a per-call overload replaces it.
	 */
	private final String trustedServiceId;

	/**
	 * Builds a context with no default trusted service id.
	 */
	public BIRestCallContext(RequestContext requestContext,
			Class<T> klass,
			RESTClientFactory factory,
			BIRestClientConfigInfo biRestConfigInfo,
			RestClient.MeasuredFuture<T> mf,
			String root,
			String path,
			RestClient.QueryParams data,
			MediaType mediaType,
			Map<String,List<String>> headers,
			Map<String, NewCookie> setCookies) {
		this(requestContext, klass, factory, biRestConfigInfo, mf, root, path, data, mediaType, headers, setCookies, null);
	}
	public BIRestCallContext(RequestContext requestContext,
			Class<T> klass,
			RESTClientFactory factory,
			BIRestClientConfigInfo biRestConfigInfo,
			RestClient.MeasuredFuture<T> mf,
			String root,
			String path,
			RestClient.QueryParams data,
			MediaType mediaType,
			Map<String,List<String>> headers,
			Map<String, NewCookie> setCookies,
			String trustedServiceId) {
		super(requestContext, klass, mf, root, path, data, mediaType, headers, setCookies);
		this.factory = factory;
		
		this.trustedServiceId = trustedServiceId;

		this.biRestConfigInfo = biRestConfigInfo;
		this.clientConfig = SmartsCaRestClientHelper.buildRESTClientConfig(requestContext, headers);
		
		// Merge in any missing headers
		Collection<Header> configHeaders = clientConfig.getRequestHeaders();
		// Header names already in the caller's map keep the caller's values, and a config header
		// that is missing is added as a new list. Once a name has been added, later config headers
		// with that name are skipped, so only the first config value of each name is kept. This
		// changes the passed headers map, so that map must be non-null and modifiable.
		for (Header h : configHeaders) {
			String name = h.getName();
			if (headers.containsKey(name)) {
				// Ignore
			} else {
				String value = h.getValue();
				List<String> ourValue = headers.get(name);
				if (ourValue == null) {
					ourValue = new ArrayList<String>();
					headers.put(name, ourValue);
				}
				ourValue.add(value);
			}
		}

		// Now save the path root, so we can concatenate it to paths
		// built at query time
		String proot = "";
		try {
			URL url = new URL(root);
			String protocol = url.getProtocol();
			String host = url.getHost();
			int port = url.getPort();
			
			URL shortUrl = new URL(protocol, host, port, "");
			String shortRoot = shortUrl.toString();
			
			proot = root.substring(shortRoot.length());		
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new InternalException(e, "Building URL from '"+root+"'");
		}
		this.pathRoot = proot;
	}
	
	
	// Prefixes the path with the path part of the root URL
	@Override
	public String buildPath(String path) {
		// Example: with pathRoot /bi/v1, path content becomes /content and then /bi/v1/content
		// before the superclass finishes building the path.
		if (!path.startsWith("/")) {
			path = "/"+path;
		}
		return super.buildPath(this.pathRoot + path);
	}
	
	/**
	 * Uses the constructor's trusted service id and an empty reported body.
	 */
	private Future<T> executeCall(String verb,
			InvocationCallback<T> callback,
			RestExecutor func) {
		return executeCall(verb, callback, null, func);
	}
	private Future<T> executeCall(String verb,
			InvocationCallback<T> callback,
			String trustedServiceOverride,
			RestExecutor func) {
		
		return executeCall(verb, callback, trustedServiceOverride, func, "");
	}
	
	/**
	 * The verb is stored on the context before reportCall, and the whole call then runs on the
	 * calling thread, so the work is finished before mf is returned.
	 */
	private Future<T> executeCall(String verb,
			InvocationCallback<T> callback,
			String trustedServiceOverride,
			RestExecutor func,
			String callBody) {
		this.verb = verb;
		
		this.reportCall(callBody);
		
		// A non-null override wins; otherwise the constructor's id is used, and when both are null
		// the client stays untrusted.
		String useTrustedServiceId = (trustedServiceOverride == null) ? trustedServiceId : trustedServiceOverride;

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				RESTClient client = null;
				try {
					boolean trustWorked = false;
					
					// A new client is taken from the shared factory for each call. The finally
					// block closes it whatever the outcome, and a failure to close is only
					// printed.
					client = factory.getClient(clientConfig);
					
					if (useTrustedServiceId != null) {
						// A false return aborts the call before any request is sent: the
						// InternalException lands in the outer catch and goes to callback.failed.
						trustWorked = client.makeTrusted(useTrustedServiceId);
						if (!trustWorked) {
							throw new InternalException("Failed to make trusted: "+useTrustedServiceId);
						}
						
						// Add the 'trusted' header to our other headers, so
						// all future calls from the element will also be trusted
						Header trustedHeader = clientConfig.getRequestHeader(TRUSTED_HEADER);
						if (trustedHeader != null) {
							String trustedHeaderValue = trustedHeader.getValue();
							setHeader(TRUSTED_HEADER, trustedHeaderValue);
						}												
					}
					
					// Exceptions from the request lambda, such as an unsupported entity type, go
					// to the outer catch and then to callback.failed.
					int status = func.apply(client);
	
					T object = null;
					// An exception from buildResponseObject, including the ProcessingException
					// built for a non-2xx status, goes to callback.failed. An exception thrown by
					// callback.completed itself is caught here too and is also reported through
					// failed.
					try {
						object = buildResponseObject(status, client);
						callback.completed(object);
					} catch (Exception e) {
						callback.failed(e);						
					}
				} catch (Exception e) {
					callback.failed(e);
				} finally {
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

		// Runs synchronously on the calling thread
		runnable.run();
		
		return mf;
	}
	
	public Future<T> get(InvocationCallback<T> callback) {
		// GET with the constructor's trusted service id.
		return executeCall("GET", callback, client -> {
			int r = client.getResource(buildPath(this.path));
			return r;
		});
	}
	public Future<T> get(InvocationCallback<T> callback,
			String trustedServiceId) {
		// GET with a per-call trusted service id; null falls back to the constructor's id.
		return executeCall("GET", callback, trustedServiceId, client -> {
			int r = client.getResource(buildPath(this.path));
			return r;
		});
	}
	
	public Future<T> put(Entity<?> entity, InvocationCallback<T> callback) {
		return put(entity, callback, null);
	}
	public Future<T> put(final Entity<?> entity,
			InvocationCallback<T> callback,
			String trustedServiceId) {
		return executeCall("PUT", callback, trustedServiceId, client -> {
			@SuppressWarnings("rawtypes")
			T item = (T) entity.getEntity();
			
			// The entity type decides the body. An InputStream is streamed with length -1, a
			// String is parsed as JSON, and a null item sends an empty JSON object. Any other type
			// throws InternalException, which reaches callback.failed.
			int status = -1;
			if (item != null) {
				if (item instanceof InputStream) {
					// Raw stream type
					InputStream is = (InputStream) item;
					status = client.updateResource(buildPath(path),
							mediaType.toString(),
							-1L,
							is);
				} else if (item instanceof String) {
					// JSON string
					String json = (String) item;
					JsonObject jsonObject = JsonObject.parseString(json, true);
					status = client.updateResource(buildPath(path),
							mediaType.toString(),
							jsonObject);
				} else {
					throw new InternalException("Unexpected entity in PUT: class="+entity.getClass().getName()+" entity="+entity);
				}
			} else {
				// Send an empty update?
				String json = "{}";
				JsonObject jsonObject = JsonObject.parseString(json, true);
				status = client.updateResource(buildPath(path),
						mediaType.toString(),
						jsonObject);								
			}
			return status;
		});
	}

	/**
	 * The reported body is item.toString(), or empty for a null item. getEntity is called on the
	 * caller's thread before executeCall, so a null entity throws here instead of reaching the
	 * callback.
	 */
	public Future<T> post(Entity<?> entity, InvocationCallback<T> callback) {
		// TODO - Does this stay here or goes to  executeCall method as well? 
		T item = (T) entity.getEntity();
		String body = item != null ? item.toString() : "" ; 		
		return executeCall("POST", callback, null, client -> handlerFunc(entity, client), body);
	}
	public Future<T> post(Entity<?> entity,
			InvocationCallback<T> callback,
			String trustedServiceId) {
		// Same as the two-argument post, but with a per-call trusted service id.
		T item = (T) entity.getEntity();
		String body = item != null ? item.toString() : "" ; 
		return executeCall("POST", callback, trustedServiceId, client -> handlerFunc(entity, client), body);
	}
	
	/**
	 * POST body shared by both post overloads. It uses the same encoding as PUT and also accepts
	 * an Apache HttpEntity, which is passed to createResource unchanged; an unsupported type
	 * throws InternalException inside the executor.
	 */
	private int handlerFunc(Entity<?> entity, RESTClient client) throws IOException {
		int status;
		T item = (T) entity.getEntity();
		if (item != null) {
			if (item instanceof InputStream) {
				// Raw stream type
				InputStream is = (InputStream) item;
				status = client.createResource(buildPath(path),
						mediaType.toString(),
						-1L,
						is);
			} else if (item instanceof String) {
				// JSON string
				String json = (String) item;
				JsonObject jsonObject = JsonObject.parseString(json, true);
				status = client.createResource(buildPath(path),
						mediaType.toString(),
						jsonObject);
			} else if (item instanceof HttpEntity) {
				// Apache Core HTTP entity (we assume it has already been encoded)
				status = client.createResource(buildPath(path), (HttpEntity) item);
			} else {
				throw new InternalException("Unexpected entity in POST: class="+entity.getClass().getName()+" entity="+entity);
			}
		} else {
			// Send an empty creation?
			String json = "{}";
			JsonObject jsonObject = JsonObject.parseString(json, true);
			status = client.createResource(buildPath(path),
					mediaType.toString(),
					jsonObject);
		}
		return status;
	}

	public Future<T> delete(InvocationCallback<T> callback) {
		return delete(callback, null);
	}
	public Future<T> delete(InvocationCallback<T> callback,
			String trustedServiceId) {
		// DELETE sends the media type along with the path; a null per-call id falls back to the
		// constructor's.
		return executeCall("DELETE", callback, trustedServiceId, client -> {
			int status = client.deleteResource(buildPath(path), mediaType.toString());
			return status;
		});
	}

	/**
	 * The whole response is read before any decision. When klass is Response, the wrapper is
	 * returned for any status, so the caller must check it. Otherwise only a SUCCESSFUL family
	 * status is read into klass, and missing status info counts as a failure.
	 */
	private T buildResponseObject(int status,
			RESTClient client)
					throws Exception
	{

		T result = null;
		WrappedResponse<SimpleJaxrsResponse, ?> wrappedResponse = buildBIResponse(status, client);
		SimpleJaxrsResponse response = wrappedResponse.delegate;
		
		Response.StatusType statusType = response.getStatusInfo();
		boolean isOkStatus = (statusType == null) ? false : (statusType.getFamily() == Response.Status.Family.SUCCESSFUL);
		
		if (klass == Response.class) {
			result = klass.cast(wrappedResponse);
		} else {
			// If not returning a raw response, then check if the request worked first
			if (!isOkStatus) {
				// The exception is thrown rather than returned, so the catch in executeCall passes
				// it to callback.failed.
				ProcessingException processingException = buildException(response);
				throw processingException;
			}
			
			result = response.readEntity(klass);
		}
		
		return result;
	}

	
	/*
	 * @param response The response containing the problem (may not be null).
	 * @return A {@link ProcessingException} wrapper around the cause, or a subclass of {@link WebApplicationException} representing a HTTP response error.
	 */
	public ProcessingException buildException(Response resp) {

		ProcessingException ret = convertToException(resp);

		return ret;
	}

	@SuppressWarnings("fallthrough")
	private ProcessingException convertToException(Response response) {
		try {
			final int statusCode = response.getStatus();
			final Response.Status status = Response.Status.fromStatusCode(statusCode);
			final Response.Status.Family statusFamily = JaxRs20Helper.familyForStatus(statusCode);

			StringBuilder sb = new StringBuilder();
			// TODO: If the status is null, the status is considered nonstandard.
			// By specification it said: "the reason phrase is undefined.",
			// but the previous behavior kept the lined as nothing...
			// Does it need to apply this same behavior then?
			sb.append(statusCode);
			sb.append(" ");

			// Add the call instance number, URI and call headers to the exception
			// message.
			sb.append(" [REST call "+this.instanceNumber+"] ");
			// Only the names of the request headers and cookies are added below, not their values.
			sb.append(getRestUri());

			// Append details about the request headers and body.
			sb.append(" headers=" + ToString.valueString(headers == null ? null : headers.keySet()));

			// Print the setCookies names
			sb.append(" setCookies=" + ToString.valueString(setCookies == null ? null : setCookies.keySet()));

			// Add the response body.
			sb.append(" body=" + ToString.valueString(response.getEntity()));

			String messageDetails = sb.toString();
			
			WebApplicationException result = null;
			// A code with no Response.Status constant is classified by its family alone.
			if (status == null) {
				// Create a exception based on the status family.
				result = createExceptionForFamily(messageDetails, response, statusFamily);
			}
			else {
				final int METHOD_NOT_ALLOWED = 405;
				// 405 is matched by its number before the enum switch is reached.
				if (statusCode == METHOD_NOT_ALLOWED) {
					result = new NotAllowedException(messageDetails, response);
				} 
				else {		
					switch (status) {
					case BAD_REQUEST:
						result = new BadRequestException(messageDetails, response);
						break;
						
					case UNAUTHORIZED:
						result = new NotAuthorizedException(messageDetails, response);
						break;

					case FORBIDDEN:
						// For 403 and 412, the JSON body is examined to tell data-source faults
						// apart from plain HTTP errors.
						result = createForbiddenOrDataSourceException(messageDetails, response);
						break;

					case NOT_FOUND:
						result = new NotFoundException(messageDetails, response);
						break;

					case NOT_ACCEPTABLE:
						result = new NotAcceptableException(messageDetails, response);
						break;
						
					case PRECONDITION_FAILED:
						result = createPreconditionFailedOrDataSourceException(messageDetails, response);
						break;

					case UNSUPPORTED_MEDIA_TYPE:
						result = new NotSupportedException(messageDetails, response);
						break;
						
					case INTERNAL_SERVER_ERROR:
						result = new InternalServerErrorException(messageDetails, response);
						break;
						
					case SERVICE_UNAVAILABLE:
						result = new ServiceUnavailableException(messageDetails, response);
						break;

					// TODO: Other status codes to handle here?
					default:						
						// in case new status codes are introduced/expected, create an exception based on the status family
						result = createExceptionForFamily(messageDetails, response, statusFamily);
					}
				}
			}
			return new ResponseProcessingException(response, messageDetails, result);
		} catch (Throwable t) {
			return new ResponseProcessingException(response, t);
		}
	}
	
	/**
	 * We need to analyze if the exception is an ambiguous connection exception,
	 * since in this case we should return a DataSourceException.
	 * Otherwise we should return a Forbidden exception.
	 */
	private WebApplicationException createForbiddenOrDataSourceException(String messageDetails,
																		Response response) {
		WebApplicationException result;
		// The first error code in the body selects DataSourceException, flagged false, for the
		// three connection, sign-on and logon codes; any other code gives ForbiddenException.
		String dataSourceErrorCode = getDataSourceExceptionErrorCode(response);
		if (isAmbiguousConnectionFault(dataSourceErrorCode)) {
			result = new DataSourceException(messageDetails, response, false);
		} else {
			result = new ForbiddenException(messageDetails, response);
		}
		return result;
	}
	
	/**
	 * Counterpart for 412: the prompt code gives DataSourceException flagged true, and any other
	 * code gives PreconditionFailedException.
	 */
	private WebApplicationException createPreconditionFailedOrDataSourceException(String messageDetails,
																					Response response) {
		WebApplicationException result;
		final String dataSourceErrorCode = getDataSourceExceptionErrorCode(response);
		if (isPromptFault(dataSourceErrorCode)) {
			result = new DataSourceException(messageDetails, response, true);
		} else {
			result = new PreconditionFailedException(messageDetails, response);
		}
		return result;
	}
	
	
	/**
	 * Returns the code of the first entry in the body's errors array; for example,
	 * {"errors":[{"code":"A"},{"code":"B"}]} gives A. An absent or empty array, or an IOException
	 * from parsing, leaves the initial empty string. The entity must be a String for the cast, and
	 * a first error without a code yields null.
	 */
	private String getDataSourceExceptionErrorCode(Response response) {
		String errorCode = "";
		String body = (String) response.getEntity();
		
		try{
			JSONObject json = JSONObject.parse(body);
			JSONArray errors = (JSONArray) json.get("errors");
			if (errors != null && !errors.isEmpty()) {
				JSONObject error = (JSONObject) errors.get(0);
				errorCode = (String) error.get("code");
			}
				
		}catch (IOException e) {	
			// empty body
		}
		
		return errorCode;
	}
	
	/**
	 * The code must be non-null. A null throws NullPointerException, which the catch in
	 * convertToException turns into a plain ResponseProcessingException.
	 */
	private boolean isAmbiguousConnectionFault(final String code) {
		return code.equals(CQEError.DS_AmbiguousConnection.getErrorCode()) || 
			   code.equals(CQEError.DS_AmbiguousSignon.getErrorCode()) ||
			   code.equals(CQEError.DS_DataSourceLogonFailure.getErrorCode());
	}
	
	/**
	 * Exact, case-sensitive match against one fixed code, with the same non-null requirement as
	 * isAmbiguousConnectionFault.
	 */
	private boolean isPromptFault(String code) {
		// TODO - waiting for ActionMessage::MSG_PROMPT
		return code.equals("QF-888");
	}
	
	/**
	 * Fallback by family: REDIRECTION, CLIENT_ERROR and SERVER_ERROR get RedirectionException,
	 * ClientErrorException and ServerErrorException; any other family, or a null one, gets
	 * LocalWebApplicationException.
	 */
	private WebApplicationException createExceptionForFamily(final String message, 
																final Response response,
																final Response.Status.Family statusFamily) {
		WebApplicationException result;
		if (statusFamily != null) {
			switch (statusFamily) {
			case REDIRECTION:
				result = new RedirectionException(message, response);
				break;
			case CLIENT_ERROR:
				result = new ClientErrorException(message, response);
				break;
			case SERVER_ERROR:
				result = new ServerErrorException(message, response);
				break;
			default:
				//In any other case, just throw this general purpose exception.
				result = new LocalWebApplicationException(message, response);
			}
		} else {
			//In any other case, just throw this general purpose exception.
			result = new LocalWebApplicationException(message, response);
		}

		return result;
	}

	/**
	 * Reads the response stream into a UTF-8 string and closes it. A read failure is printed and
	 * leaves the body null. Response headers are grouped by name, with repeated values kept in
	 * arrival order, and the result is wrapped together with this context.
	 */
	private WrappedResponse<SimpleJaxrsResponse, ?> buildBIResponse(int status,
			RESTClient client) {
		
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
			// TODO: Need to add a close to the client interface
			if (respStream != null) {
				try {
					respStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// This local map hides the headers field and holds only the response headers.
		Map<String,List<String>> headers = new HashMap<String, List<String>>();
		if (respHeaders != null) {
			for (Header h : respHeaders) {
				String name = h.getName();
				if (!headers.containsKey(name)) {
					headers.put(name, new ArrayList<String>());
				}
				List<String> values = headers.get(name);
				String value = h.getValue();
				values.add(value);
				headers.put(name, values);
			}
		}
		
		SimpleJaxrsResponse biResp = new SimpleJaxrsResponse(status, headers, respBody);
		WrappedResponse<SimpleJaxrsResponse, ?> ret = new WrappedResponse<>(biResp, this);
		return ret;
	}
	
	
	@Override
	public String toString() {
		return ToString.with(this)
				.field("biRestConfig", biRestConfigInfo)
				.field("X-CA-Authorization", headers.get("X-CA-Authorization"))
				.get();
	}
}
