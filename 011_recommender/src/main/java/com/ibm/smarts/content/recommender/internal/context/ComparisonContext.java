/*
 * Carries the state of one comparison run for a single input content: the input, the scope it is
 * compared within, an indexed module, a client manager resolved from the request, and a result
 * list. The constructor resolves the client manager once. Later steps read limits and the module
 * through getters that delegate to the scope, and collect matches with addToResult or replace them
 * all at once with setResult.
 */
package com.ibm.smarts.content.recommender.internal.context;

import com.ibm.smarts.ca.core.impl.SmartsCaClientManager;
import com.ibm.smarts.content.recommender.api.content.ComparisonScope;
import com.ibm.smarts.content.recommender.api.content.IRContent;
import com.ibm.smarts.content.recommender.internal.util.QuickAccessSmartsModule;
import com.ibm.smarts.core.util.ObjectCreator;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.SmartsModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Context object for comparing an input IR content.
 */
public class ComparisonContext {

    private final IRContent inputIRContent;

    private SmartsCaClientManager clientManager;

    /**
     * Starts empty and is returned as is by getResult, so a caller adding to the returned list
     * changes this context's result.
     */
    private List<IRContent> result = new ArrayList<>();

    private QuickAccessSmartsModule indexedSmartsModule;

    private ComparisonScope scope = null;

    /**
     * Returns null when there is no request or the request lacks the creator attribute; otherwise
     * the stored creator builds a manager for this request. An attribute that is not an
     * ObjectCreator makes the cast throw ClassCastException.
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


    public ComparisonContext(IRContent inputIRContent, ComparisonScope scope,
                             RequestContext requestContext,
                             QuickAccessSmartsModule indexedSmartsModule) {
        this.scope = scope;
        this.inputIRContent = inputIRContent;
        this.clientManager = getSmartsCaClientManager(requestContext);

        this.indexedSmartsModule = indexedSmartsModule;
    }

    public SmartsCaClientManager getClientManager() {
        return clientManager;
    }

    public IRContent getInputIRContent() {
        return inputIRContent;
    }

    public void addToResult(IRContent irContent) {
        result.add(irContent);
    }

    public List<IRContent> getResult() {
        return result;
    }

    /**
     * Replaces the list reference, and later addToResult calls append to the given list, so that
     * list must accept additions.
     */
    public void setResult(List<IRContent> list) {
        this.result = list;
    }

    public QuickAccessSmartsModule getIndexedSmartsModule() {
        return indexedSmartsModule;
    }

    /**
     * The four getters from here on delegate to the scope, so on a context built with a null scope
     * each of them throws NullPointerException.
     */
    public int getMaxComparisonsPerIR() { return this.scope.getMaxComparisonsPerIR(); }

    public SmartsModule getSmartsModule() { return this.scope.getSmartsModule(); }

    public boolean isFilterFollowMeasureReplacment() { return this.scope.isFilterFollowMeasureReplacment(); }

    public Map<String, Set<String>> getJoinableColumnMap() { return this.scope.getJoinableColumnMap(); }
}
