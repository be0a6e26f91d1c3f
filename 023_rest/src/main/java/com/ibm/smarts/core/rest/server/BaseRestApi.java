/*
 * Base for JAX-RS resource classes. The runtime injects the request, URI and headers, and each
 * call builds from them a RequestContext that carries locales and copied headers. handleRest runs
 * a handler through RestHandlers, which logs entry and exit and turns failures into JSON error
 * responses. get waits on an asynchronous response and maps its failure the same way, and
 * handleStreaming writes the body later through a StreamingOutput.
 */
package com.ibm.smarts.core.rest.server;

import com.ibm.smarts.core.exceptions.ServiceException;
import com.ibm.smarts.core.rest.server.exceptions.InvalidClientJsonException;
import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.core.util.RequestContext;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;
import javax.ws.rs.core.UriInfo;

public abstract class BaseRestApi implements RestHandlers {

  /** Handy context object */
  @Context
  protected Request request;

  @Context
  protected UriInfo uriInfo;

  @Context
  protected HttpHeaders httpHeaders;

  /**
   * Kept per instance because SimpleDateFormat holds mutable state and is not thread-safe.
   */
  protected final DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

  /** Convert object to a string */
  protected String toString(Object o) {
    // Null maps to the literal text NULL instead of throwing.
    if (o == null) {
      return "NULL";
    }
    return o.toString();
  }

  protected <T> Class<T> getSubResource(Class<T> klass) {
    return klass;
  }

  protected <T> T getClientJson(String json, Class<T> klass) {
    T ret;
    try {
      ret = JsonParserHelper.fromJson(json, klass);
    } catch (Throwable th) {
      // Any parse failure, errors included, becomes InvalidClientJsonException carrying the raw
      // request body.
      throw new InvalidClientJsonException(json);
    }
    return ret;
  }

  protected Response get(RequestContext rc, CompletableFuture<Response> rf) {
    Response ret;
    try {
      ret = rf.get();
    } catch (InterruptedException e) {
      // Restores the interrupt flag that was cleared when InterruptedException was thrown, so
      // callers further up can still see it.
      Thread.currentThread().interrupt();
      ret = handleException(rc, e);
    } catch (ExecutionException e) {
      // A ServiceException thrown by the task is unwrapped so it keeps its own HTTP status and
      // code. Any other failure stays wrapped, and handleException then checks that wrapper's
      // cause for a ResponseProcessingException.
      ret = handleException(rc, e.getCause() instanceof ServiceException ? e.getCause() : e);
    }
    return ret;
  }

  protected Response handleRest(Function<RequestContext, Response> h) {
    return handleRest(h, null);
  }

  protected Response handleRest(
      Function<RequestContext, Response> handler,
      Consumer<RequestContext> cleanUp) {
    Response ret;
    try {
      // Building the context sits inside the try, so a failure there also becomes a JSON error
      // response, but without entry and exit logging.
      RequestContext rc = extractRequestContext();
      ret = handleRest(request, uriInfo, httpHeaders, rc, handler, cleanUp);
    } catch (Throwable th) {
      ret = handleException(th);
    }
    return ret;
  }

  protected Response handleStreaming(StreamWriterFunction handler) {
    // The context is built now from the injected headers and captured for write, which the runtime
    // calls later when it sends the body. Failures inside write do not go through handleException.
    final RequestContext rc = extractRequestContext();
    StreamingOutput stream =
        new StreamingOutput() {
          public void write(OutputStream os)
              throws IOException, WebApplicationException {
            handler.apply(rc, os);
            os.flush();
          }
        };
    return Response.ok(stream).build();
  }

  /** Extract request context from request and http headers */
  protected RequestContext extractRequestContext() {
    Locale locale = getLocale();
    Locale productLocale = getProductLocale();
    // Tracing is always on for REST requests.
    boolean isTracing = true;
    com.ibm.smarts.core.util.Request req =
        new com.ibm.smarts.core.util.Request(locale, productLocale, isTracing);
    RequestContext ret = new RequestContext(req);
    Map<String, List<String>> headers = buildHeaderMap(httpHeaders);
    req.setHttpHeaders(headers);
    return ret;
  }

  @SuppressWarnings("static-method")
  protected Locale getLocale() {
    return Locale.getDefault();
  }

  @SuppressWarnings("static-method")
  protected Locale getProductLocale() {
    return Locale.getDefault();
  }

  private static Map<String, List<String>> buildHeaderMap(
      HttpHeaders httpHeaders) {
    Map<String, List<String>> ret = new HashMap<String, List<String>>();
    MultivaluedMap<String, String> mm = httpHeaders.getRequestHeaders();
    for (String key : mm.keySet()) {
      List<String> newValues = new ArrayList<String>();
      // Each header's values are copied into a new list; a header whose values are null maps to an
      // empty list.
      List<String> values = httpHeaders.getRequestHeader(key);
      if (values != null) {
        for (String value : values) {
          newValues.add(value);
        }
      }
      ret.put(key, newValues);
    }
    return ret;
  }

  /**
   * Splits only on commas and does not trim: "a,b,a" gives {a, b}, "a,b," gives {a, b}, and "a, b"
   * gives {a, " b"}. Null gives an empty set.
   */
  protected Set<String> getFieldSet(String fields) {
    Set<String> ret;
    if (fields == null) {
      ret = new HashSet<String>();
    } else {
      List<String> list = splitByComma(fields);
      ret = set(list);
    }
    return ret;
  }

  protected Set<String> set(List<String> strings) {
    return new HashSet<String>(strings);
  }

  protected List<String> splitByComma(String fields) {
    String[] ret = null;
    if (fields != null) {
      ret = fields.split(",");
    }
    // Returns null for null input; otherwise a fixed-size list backed by the split array.
    return (ret == null ? null : Arrays.asList(ret));
  }

  /**
   * Writes a streamed body for handleStreaming; it receives the caller's RequestContext and the
   * response stream, which handleStreaming flushes afterwards.
   */
  static public interface StreamWriterFunction {
    void apply(RequestContext rc, OutputStream os)
        throws IOException, WebApplicationException;
  }
  
  protected boolean useGzip(HttpHeaders headers) {
    boolean ret;
    List<String> hs = headers.getRequestHeader("Accept-Encoding");
    if (hs == null) {
      ret = false;
    } else {
      // A header value may list several encodings, e.g. "gzip, deflate"
      ret = false;
      for (String h : hs) {
        // Substring match within each value, so "gzip, deflate" and "x-gzip" both count.
        if (h != null && h.contains("gzip")) {
          ret = true;
          break;
        }
      }
    }
    return ret;
  }

}
