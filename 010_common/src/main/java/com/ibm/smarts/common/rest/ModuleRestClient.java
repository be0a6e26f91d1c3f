package com.ibm.smarts.common.rest;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.bi.platform.moser.common.generated.metadata.ObjectFactory;
import com.ibm.bi.platform.moser.common.utils.JoinGraph;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.util.RequestContext;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Module rest client to provide module metadata
 *
 */
public class ModuleRestClient extends RestClient
{

    // context key for module uri
    public static final String MODULE_URI = "com.ibm.smarts.common.rest.moduleUri";
    /**
     * The %s placeholder is filled with the module id by String.format.
     */
    public static final String MODULE_JOIN_GRAPH = "/bi/v1/metadata/modules/%s/joingraph";
    private static final Logger LOGGER = LoggerFactory.getLogger(ModuleRestClient.class);

    /**
     * Constructor
     *
     * @param rccf RestCallContextFactory
     * @param requestContext RequestContext
     * @param uri Base URI
     */
    public ModuleRestClient(RestCallContextFactory rccf, RequestContext requestContext, String uri)
    {
        // The three-argument form passes null headers through to the four-argument constructor.
        this(rccf, requestContext, uri, null);
    }

    /**
     * Constructor
     *
     * @param rccf RestCallContextFactory
     * @param requestContext RequestContext
     * @param uri Base URI
     * @param headers Headers
     */
    public ModuleRestClient(RestCallContextFactory rccf, RequestContext requestContext, String uri,
                            Map<String,List<String>> headers)
    {
        super(rccf, requestContext, uri, headers);
    }

    /**
     * Get information about the a module
     *
     * @param uri URI of the salt module
     * @return CompletableFuture of the Module
     */
    public CompletableFuture<Module> getModuleAsync(String uri)
    {
        // A URI that already starts with the base URI is made relative by removing that prefix. A
        // relative URI is sent unchanged.
        String request = uri;
        // may have already been adjusted
        if (request.startsWith(this.uri))
        {
            request = request.substring(this.uri.length());
        }

        // A null body yields a null Module instead of an exception. Callers of getModule must
        // handle null.
        return maybeGetAsync(request).thenApply((json) -> {
            try
            {
                return (json != null) ? Module.fromJSON(JSONObject.parse(json), new ObjectFactory()) : null;
            }
            catch (IOException e)
            {
                // The message includes this client's toString, not the JSON text.
                throw new InternalException(
                    String.format("Could not parse module  call-context: %s", this), e);
            }
        });
    }

    /**
     * Gets the module for a moduleId
     *
     * @param uri URI of the salt module
     * @return module
     */
    public Module getModule(String uri)
    {
        CompletableFuture<Module> future = getModuleAsync(uri);
        return get(future);
    }

    /**
     * Get join graph of a module.
     *
     * @param moduleId the module's id
     * @return CompletableFuture of the JoinGraph
     */
    public CompletableFuture<JoinGraph> getModuleJoinGraphAsync(String moduleId)
    {
        String path = String.format(MODULE_JOIN_GRAPH, encodePathSegment(moduleId));
        // The start time is taken before the request is sent. The first log line therefore covers
        // the full round trip.
        Instant startJoinGraph = Instant.now();
        return getAsync(path).thenApply(json -> {
            LOGGER.info(String.format("Retrieving the join graph takes %s ms",
                Duration.between(startJoinGraph, Instant.now()).toMillis()));
            // Parsing is timed separately, so the two log lines split network time from parse
            // time.
            Instant startJoinGraphParsing = Instant.now();
            JoinGraph joinGraph = parseJoinGraph(json);
            LOGGER.info(String.format("Parsing the join graph takes %s ms",
                Duration.between(startJoinGraphParsing, Instant.now()).toMillis()));
            return joinGraph;
        });
    }

    /**
     * Blocking form of getModuleJoinGraphAsync.
     */
    public JoinGraph getModuleJoinGraph(String moduleId)
    {
        CompletableFuture<JoinGraph> future = getModuleJoinGraphAsync(moduleId);
        return get(future);
    }

    private JoinGraph parseJoinGraph(String json)
    {
        try
        {
            return new JoinGraph(JSONObject.parse(json));
        }
        catch (IOException e)
        {
            // The raw JSON is kept in the exception message to help diagnose a failed parse.
            throw new InternalException(e,
                String.format("Failed to parse response JSON into JoinGraph: %s", json));
        }
    }

}
