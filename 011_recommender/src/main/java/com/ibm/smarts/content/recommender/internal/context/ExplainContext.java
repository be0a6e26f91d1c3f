/*
 * Holds the state of one explain run: the request, the explain scope, a module index built from
 * that scope's module, the supplied field recommender, and two initially empty lists. All
 * references are fixed at construction. Later steps change only the contents of the comparison and
 * key-driver lists, which they reach through the getters.
 */
package com.ibm.smarts.content.recommender.internal.context;

import com.ibm.smarts.ca.core.impl.SmartsCaClientManager;
import com.ibm.smarts.content.recommender.api.ExplainScope;
import com.ibm.smarts.content.recommender.api.content.IRExplanation;
import com.ibm.smarts.content.recommender.internal.util.QuickAccessSmartsModule;
import com.ibm.smarts.core.util.ObjectCreator;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;

import java.util.ArrayList;
import java.util.List;

/**
 * Context holding the state of an explain run.
 */
public class ExplainContext {

    // Convenience references

    private final RequestContext requestContext;
    private final SmartsCaClientManager clientManager;
    private final ExplainScope explainScope;
    private final List<IRExplanation> comparisons;
    private final QuickAccessSmartsModule indexedSM;
    private final List<String> keyDrivers;
    private final InterestingFieldsRecommender interestingFieldsRecommender;

    /**
     * The scope must not be null, because its module is read here to build the index. The client
     * manager is resolved from the request once and cannot be replaced afterwards.
     */
    public ExplainContext(RequestContext requestContext, ExplainScope explainScope, InterestingFieldsRecommender interestingFieldsRecommender){
        this.requestContext = requestContext;
        this.clientManager = getSmartsCaClientManager(requestContext);
        this.explainScope = explainScope;
        this.indexedSM = new QuickAccessSmartsModule(explainScope.getSmartsModule());
        this.comparisons = new ArrayList<>();
        this.keyDrivers = new ArrayList<>();
        this.interestingFieldsRecommender = interestingFieldsRecommender;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public SmartsCaClientManager getClientManager() {
        return clientManager;
    }

    public ExplainScope getExplainScope() {
        return explainScope;
    }

    /**
     * Returns the internal list itself; with no add method, callers record explanations by adding
     * to it directly.
     */
    public List<IRExplanation> getComparisons() {
        return comparisons;
    }

    /**
     * Returns null for a missing request or creator attribute, and then getClientManager stays
     * null for the life of this context.
     */
    private SmartsCaClientManager getSmartsCaClientManager(RequestContext requestContext) {
        if (requestContext == null) {
            return null;
        }

        ObjectCreator<SmartsCaClientManager> clientManagerCreator = (ObjectCreator<SmartsCaClientManager>) requestContext.getRequestAttribute("com.ibm.smarts.rest.clientManager");
        if (clientManagerCreator == null) {
            return null;
        }
        return clientManagerCreator.create(requestContext);
    }

    public QuickAccessSmartsModule getIndexedSM() {
        return indexedSM;
    }

    public InterestingFieldsRecommender getInterestingFieldsRecommender() {
        return interestingFieldsRecommender;
    }

    /**
     * Also the live internal list: key drivers added through it are seen by every later reader of
     * this context.
     */
    public List<String> getKeyDrivers() {
        return keyDrivers;
    }
}
