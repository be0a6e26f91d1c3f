package com.ibm.smarts.common.rest;

import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.rest.client.util.RestClientManager;
import com.ibm.smarts.core.util.ObjectCreator;
import com.ibm.smarts.core.util.RequestContext;

/**
 * Manager class for REST client access of Dataset and Module objects
 *
 */
public class SmartsClientManager extends RestClientManager
{
    public static final String CLIENT_MANAGER_KEY = "com.ibm.smarts.rest.clientManager";
    public static final String SMARTS_BASE_URI = "com.ibm.smarts.rest.baseUri";

    /**
     * Stored under CLIENT_MANAGER_KEY in the request context. Each call to create builds a new
     * manager for the given context.
     */
    public static class SmartsClientManagerCreator implements ObjectCreator<SmartsClientManager>
    {
        public static SmartsClientManagerCreator from(SmartsClientManager clientManager)
        {
            // The argument is ignored. Every call returns a fresh creator.
            return new SmartsClientManagerCreator();
        }

        @Override
        public SmartsClientManager create(RequestContext requestContext)
        {
            return new SmartsClientManager(requestContext);
        }
    }

    /**
     * Each type is a key into the inherited client cache, so each manager holds at most one client
     * of that kind.
     */
    private static final RestClientType DATASETS_TYPE = new RestClientType("datasets");
    private static final RestClientType MODULE_TYPE = new RestClientType("module");
    private static final RestClientType SMARTS_MODULE_TYPE = new RestClientType("smartmodule");

    /**
     * Method to get a client manager object of the clazz Type
     *
     * @param requestContext RequestContext
     * @param clazz expected client manager type
     * @return the client manager
     */
    public static <T> T getClientManager(RequestContext requestContext, Class<T> clazz)
    {
        // This is an unchecked cast. A creator of a different type fails only later, when the
        // result is used as T.
        ObjectCreator<T> creator = (ObjectCreator<T>)requestContext.getRequestAttribute(CLIENT_MANAGER_KEY);
        if (creator != null)
        {
            T clientManagerObject = creator.create(requestContext);

            if (clientManagerObject == null)
            {
                throw new InternalException("failed to create client manager from request context ", clazz, creator);
            }
            return clientManagerObject;
        }
        // Reached only when no creator was registered in the request context.
        throw new InternalException("missing client manager creator in request context", requestContext);
    }

    /**
     * Constructor
     *
     * @param requestContext RequestContext
     */
    public SmartsClientManager(RequestContext requestContext)
    {
        super(requestContext);
    }

    /**
     * Get the REST client used to access the BI dataset service
     *
     * @param baseUri Base URI
     * @return the datasets REST client
     */
    public synchronized DatasetRestClient getDatasetsClient(String baseUri)
    {
        // Only the first call's baseUri counts. Later calls return the cached client even when
        // given a different baseUri.
        DatasetRestClient client = (DatasetRestClient) clients.get(DATASETS_TYPE);
        if (client == null)
        {
            client = new DatasetRestClient(restCallContextFactory, requestContext, baseUri);
            clients.put(DATASETS_TYPE, client);
        }
        return client;
    }

    /**
     * Get the REST client used to access the BI module service
     *
     * @param baseUri Base URI
     * @return the modules REST client
     */
    public synchronized ModuleRestClient getModuleClient(String baseUri)
    {
        // Caches like getDatasetsClient does. The baseUri from the first call stays in effect.
        ModuleRestClient client = (ModuleRestClient) clients.get(MODULE_TYPE);
        if (client == null)
        {
            client = new ModuleRestClient(restCallContextFactory, requestContext, baseUri);
            clients.put(MODULE_TYPE, client);
        }
        return client;
    }

    /**
     * Get the REST client used to access the BI smarts module service
     *
     * @param baseUri Base URI
     * @return the smarts module REST client
     */
    public synchronized SmartsModuleRestClient getSmartsModuleClient(String baseUri)
    {
        // Caches like getDatasetsClient does. The baseUri from the first call stays in effect.
        SmartsModuleRestClient client = (SmartsModuleRestClient) clients.get(SMARTS_MODULE_TYPE);
        if (client == null)
        {
            client = new SmartsModuleRestClient(restCallContextFactory, requestContext, baseUri);
            clients.put(SMARTS_MODULE_TYPE, client);
        }
        return client;
    }

    /**
     * Get the REST client used to access the BI smarts module user actions. No clients are cached.
     *
     * @param baseUri Base URI
     * @return the user action REST client
     */
    public synchronized SmartsModuleRestClient getUserActionClient(String baseUri)
    {
        // Every call builds a new client, and it is never put into the shared cache.
        SmartsModuleRestClient client = new SmartsModuleRestClient(restCallContextFactory, requestContext, baseUri);
        return client;
    }

}
