package com.ibm.smarts.ca.core.impl;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.ca.core.impl.annotation.CaAnnotationClient;
import com.ibm.smarts.ca.core.impl.content.CaContentRestClient;
import com.ibm.smarts.ca.core.impl.content.CaMoserRestClient;
import com.ibm.smarts.ca.core.impl.contentrecommender.CaContentRecommenderClient;
import com.ibm.smarts.ca.core.impl.dashboardgenerator.CaDashboardGeneratorClient;
import com.ibm.smarts.ca.core.impl.frf.CaFRFClient;
import com.ibm.smarts.ca.core.impl.insights.CaInsightsClient;
import com.ibm.smarts.ca.core.impl.modeling.CaSmartsModelingClient;
import com.ibm.smarts.ca.core.impl.questiongenerator.CaQuestionGeneratorClient;
import com.ibm.smarts.ca.core.impl.search.CaSearchClient;
import com.ibm.smarts.ca.core.impl.useractions.CaUserActionRestClient;
import com.ibm.smarts.ca.core.impl.userprofile.CaUserProfileServiceRestClient;
import com.ibm.smarts.ca.core.rest.client.CaKnowledgeDiscoveryClient;
import com.ibm.smarts.ca.core.rest.client.CaRestClient;
import com.ibm.smarts.common.rest.DatasetRestClient;
import com.ibm.smarts.common.rest.ModuleRestClient;
import com.ibm.smarts.common.rest.SmartsClientManager;
import com.ibm.smarts.common.rest.SmartsModuleRestClient;
import com.ibm.smarts.core.rest.client.util.RestClientManager;
import com.ibm.smarts.core.util.ObjectCreator;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.core.util.ToString;

import java.util.Objects;
import java.util.Properties;
import java.util.function.Supplier;

/**
 * Class that manages the REST client for calling the SMARTS CA service
 */
public class SmartsCaClientManager extends SmartsClientManager {
    
    /**
     * Serializeable object that stores enough information to recreate
     * a new instance of {@link SmartsCaClientManager}.
     */
    public static class SmartsCaClientManagerCreator implements ObjectCreator<SmartsCaClientManager> {
    
        /**
         * Create a new creator for a SmartsCaClientManager.
         * 
         * @param clientManager  the client manager whose configuration is used
         */
        public static SmartsCaClientManagerCreator from(SmartsCaClientManager clientManager) {
            // Only the configuration is captured; the request context is supplied again on create,
            // so one creator can rebuild managers for different requests.
            return new SmartsCaClientManagerCreator(clientManager.config);
        }
    
        public final Properties config;
    
        // Constructor for deserialization by Jackson JSON deserializer
        @JsonCreator
        public SmartsCaClientManagerCreator(@JsonProperty("config") Properties config) {
            this.config = config;
        }
    
        @Override
        public SmartsCaClientManager create(RequestContext requestContext) {
            // Each call builds a fresh manager with an empty client cache, bound to the context
            // passed in rather than the one the source manager held.
            return new SmartsCaClientManager(config, requestContext);
        }
    }
    
    // The following constants are for identifying the different types of REST clients that can be associated
    // with this client manager
    
    public static final RestClientManager.RestClientType GENERIC_TYPE = new RestClientManager.RestClientType("generic");
    /**
     * Each constant is a key into the clients cache; two getters sharing a constant would
     * overwrite or return each other's client, causing a ClassCastException on the cast.
     */
    public static final RestClientManager.RestClientType CONTENT_TYPE = new RestClientManager.RestClientType("content");
    public static final RestClientManager.RestClientType SEARCH_TYPE = new RestClientManager.RestClientType("search");
    public static final RestClientManager.RestClientType KNOWLEDGE_DISCOVERY_TYPE = new RestClientManager.RestClientType("knowledgeDiscovery");
    public static final RestClientManager.RestClientType VISUALIZATION_RECOMMENDER_TYPE = new RestClientManager.RestClientType("VisRecommender");
    public static final RestClientManager.RestClientType INSIGHTS_TYPE = new RestClientManager.RestClientType("insights");
    public static final RestClientManager.RestClientType MODELING_TYPE = new RestClientManager.RestClientType("modeling");
    public static final RestClientManager.RestClientType MOSER_TYPE = new RestClientManager.RestClientType("moser");
    public static final RestClientManager.RestClientType USERS_TYPE = new RestClientManager.RestClientType("users");
    public static final RestClientManager.RestClientType FRF_TYPE = new RestClientManager.RestClientType("frf");
    public static final RestClientManager.RestClientType CONTENT_RECOMMENDER_TYPE = new RestClientManager.RestClientType("ContentRecommender");
    public static final RestClientManager.RestClientType USER_PROFILE_TYPE = new RestClientManager.RestClientType("userProfile");
	public static final RestClientManager.RestClientType ANNOTATION_TYPE = new RestClientManager.RestClientType("annotation");
    public static final RestClientManager.RestClientType DASHBOARD_GENERATOR_TYPE = new RestClientManager.RestClientType("DashboardGenerator");
    public static final RestClientManager.RestClientType QUESTION_GENERATOR_TYPE = new RestClientManager.RestClientType("questionGenerator");

    
    
    // Contextual properties
    protected final Properties config;
        

    /**
     * Constructs a new instance of SmartsCaClientManager.
     * @param config  the SMARTS configuration
     * @param requestContext The request context
     */
    public SmartsCaClientManager(Properties config, RequestContext requestContext){
        // The superclass keeps the request context, which every client created below receives
        // along with restCallContextFactory.
        super(requestContext);
        this.config = config;
    }

    /**
     * Gets the ContentAnalytics Generic REST Client for the given base URI.
     * 
     * @param baseUri the URI of the CA service (with context root)
     * @return the REST client
     */
    public CaRestClient getCaClient(String baseUri) {
        // Caching is done by the superclass, keyed by GENERIC_TYPE together with the base URI, so
        // distinct URIs get distinct clients; the supplier only runs when no client is cached.
        return getClient(GENERIC_TYPE, baseUri, new Supplier<CaRestClient>() {
                @Override
                public CaRestClient get() {
                    return new CaRestClient(restCallContextFactory, requestContext, baseUri);
                }
            });
    }
    
    /**
     * Get the SmartsCaSearchClient associated with this client manager.
     * <p>
     * If one doesn't already exist, one will be created.
     * 
     * @return the client
     */
    public synchronized CaSearchClient getSearchClient() {
        // The get, null check and put are guarded by this method's lock; without it two threads
        // could each create and store a client for the same type.
        CaSearchClient client = (CaSearchClient)clients.get(SEARCH_TYPE);
        if (client == null) {
            client = new CaSearchClient(restCallContextFactory, requestContext,
                    config.getProperty("smarts.ca.core.caServer.url"));
            clients.put(SEARCH_TYPE, client);
        }

        return client;
    }

    /**
     * Get the CA Content client associated with this client manager.
     * <p>
     * If one doesn't already exist, one will be created.
     * 
     * @return the client
     */
    public synchronized CaContentRestClient getContentClient() {
        CaContentRestClient client = (CaContentRestClient)clients.get(CONTENT_TYPE);
        if (client == null) {
            client = new CaContentRestClient(restCallContextFactory, requestContext,
                    config.getProperty("smarts.ca.core.caServer.url"));
            clients.put(CONTENT_TYPE, client);
        }
        return client;
    }

    /**
     * Get the CA Dashboard Generator client associated with this client manager.
     * <p>
     * If one doesn't already exist, one will be created.
     *
     * @return the client
     */
    public synchronized CaDashboardGeneratorClient getDashboardGeneratorClient() {
        // computeIfAbsent stores the new client, so later calls return the same instance; the
        // synchronized modifier still serializes callers on this manager.
        return (CaDashboardGeneratorClient)clients.computeIfAbsent(DASHBOARD_GENERATOR_TYPE,
            key -> new CaDashboardGeneratorClient(restCallContextFactory, requestContext,
                config.getProperty("smarts.ca.core.caServer.url")));
    }

    /**
     * Get the CA Question Generator client associated with this client manager.
     * <p>
     * If one doesn't already exist, one will be created.
     *
     * @return the client
     */
    public synchronized CaQuestionGeneratorClient getQuestionGeneratorClient() {
        return (CaQuestionGeneratorClient)clients.computeIfAbsent(QUESTION_GENERATOR_TYPE,
            key -> new CaQuestionGeneratorClient(restCallContextFactory, requestContext,
                config.getProperty("smarts.ca.core.caServer.url")));
    }

    /**
     * Get the CA Content Recommender client associated with this client manager.
     * <p>
     * If one doesn't already exist, one will be created.
     *
     * @return the client
     */
    public synchronized CaContentRecommenderClient getContentRecommenderClient() {
        return (CaContentRecommenderClient)clients.computeIfAbsent(CONTENT_RECOMMENDER_TYPE,
            key -> new CaContentRecommenderClient(restCallContextFactory, requestContext,
                config.getProperty("smarts.ca.core.caServer.url")));
    }

    /**
     * Get the CA Knowledge Discovery client associated with this client manager.
     * <p>
     * If one doesn't already exist, one will be created.
     *
     * @return the client
     */
    public synchronized CaKnowledgeDiscoveryClient getKnowledgeDiscoveryClient() {
        CaKnowledgeDiscoveryClient client = (CaKnowledgeDiscoveryClient)clients.get(KNOWLEDGE_DISCOVERY_TYPE);
        if (client == null) {
            client = new CaKnowledgeDiscoveryClient(restCallContextFactory, requestContext,
                    config.getProperty("smarts.ca.core.caServer.url"));
            clients.put(KNOWLEDGE_DISCOVERY_TYPE, client);
        }

        return client;
    }

    /**
     * Get the CA Smarts Modeling client associated with this client manager.
     * <p>
     * If one doesn't already exist, one will be created.
     * 
     * @return the client
     */
    public synchronized CaSmartsModelingClient getSmartsModelingClient() {
        CaSmartsModelingClient client = (CaSmartsModelingClient)clients.get(MODELING_TYPE);
        if (client == null) {
            client = new CaSmartsModelingClient(restCallContextFactory, requestContext,
                    config.getProperty("smarts.ca.core.caServer.url"));
            clients.put(MODELING_TYPE, client);
        }

        return client;
    }

    /**
     * Get the CA Moser client associated with this client manager.
     * <p>
     * If one doesn't already exist, one will be created.
     * 
     * @return the client
     */
    public synchronized CaMoserRestClient getMoserClient() {
        CaMoserRestClient client = (CaMoserRestClient)clients.get(MOSER_TYPE);
        if (client == null) {
            client = new CaMoserRestClient(restCallContextFactory, requestContext,
                    config.getProperty("smarts.ca.core.caServer.url"));
            clients.put(MOSER_TYPE, client);
        }

        return client;
    }

    /**
     * Get the CA Datasets client associated with this client manager.
     * <p>
     * If one doesn't already exist, one will be created.
     * 
     * @return the client
     */
    public synchronized DatasetRestClient getDatasetsClient() {
        // Delegates to the superclass overload with the CA server URL; the caching behaviour comes
        // from that overload.
        return getDatasetsClient(config.getProperty("smarts.ca.core.caServer.url"));
    }
    
    /**
     * Get the CA Module client associated with this client manager.
     * <p>
     * If one doesn't already exist, one will be created.
     * 
     * @return the client
     */
    synchronized public ModuleRestClient getModuleClient() {
        return getModuleClient(config.getProperty("smarts.ca.core.caServer.url"));
    }

    /**
     * Get the CA SmartsModule client associated with this client manager.
     * <p>
     * If one doesn't already exist, one will be created.
     * 
     * @return the client
     */
    synchronized public SmartsModuleRestClient getSmartsModuleClient() {
        return getSmartsModuleClient(config.getProperty("smarts.ca.core.caServer.url"));
    }

    /**
     * Get the CA Insights client associated with this client manager.
     * <p>
     * If one doesn't already exist, one will be created.
     * 
     * @return the client
     */
    synchronized public CaInsightsClient getInsightsClient() {
        return (CaInsightsClient)clients.computeIfAbsent(INSIGHTS_TYPE,
            key -> new CaInsightsClient(restCallContextFactory, requestContext,
                config.getProperty("smarts.ca.core.caServer.url")));
    }
    
    /**
     * Get the CA FRF client associated with this client manager.
     * <p>
     * If one doesn't already exist, one will be created.
     * 
     * @return the client
     */
    synchronized public CaFRFClient getFRFClient() {
        return (CaFRFClient)clients.computeIfAbsent(FRF_TYPE,
        key -> new CaFRFClient(restCallContextFactory, requestContext,
            config.getProperty("smarts.ca.core.caServer.url")));
    }
    
    /**
     * Get a CA User Actions client.
     * <p>
     * A new client is created on every call.
     * 
     * @return the client
     */
    synchronized public CaUserActionRestClient getUsersClient() {
        // Unlike the other getters, nothing is stored in the clients map, so USERS_TYPE is never
        // used as a key here and each caller gets its own instance.
        return new CaUserActionRestClient(restCallContextFactory, requestContext,
            config.getProperty("smarts.ca.core.caServer.url"));
  }

    /** Get the CA UserProfileService client associated with this client manager.
     *  <p>
     *  If one doesn't already exist, one will be created.
     * @return the UserProfileService client
     */
    synchronized public CaUserProfileServiceRestClient getUserProfileServiceClient() {
        return (CaUserProfileServiceRestClient)clients.computeIfAbsent(USER_PROFILE_TYPE,
            key -> new CaUserProfileServiceRestClient(restCallContextFactory, requestContext,
                config.getProperty("smarts.ca.core.caServer.url")));
    }

    /** Get the CA Annotation client associated with this client manager.
     *  <p>
     *  If one doesn't already exist, one will be created.
     *  @return the Annotation client
     */
    synchronized public CaAnnotationClient getAnnotationClient() {
        return (CaAnnotationClient)clients.computeIfAbsent(ANNOTATION_TYPE,
            key -> new CaAnnotationClient(restCallContextFactory, requestContext,
                config.getProperty("smarts.ca.core.caServer.url")));
    }


    @Override
    public String toString() {
        // Only config is printed; cached clients and the request context are left out.
        return ToString.with(this)
                .field("config", config)
                .get();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SmartsCaClientManager)) {
            return false;
        }
        
        SmartsCaClientManager clientManager = (SmartsCaClientManager)obj;
        // Equality depends only on config, not on the request context or cached clients, so two
        // managers for different requests with the same properties compare equal.
        return Objects.equals(config, clientManager.config);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, keeping the two consistent.
        return Objects.hash(config);
    }

}
