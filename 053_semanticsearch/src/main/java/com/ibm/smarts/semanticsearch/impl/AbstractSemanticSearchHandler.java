/*
 * Base class for search handlers that keeps the store provider given at construction and shares
 * separator constants with subclasses.
 */
package com.ibm.smarts.semanticsearch.impl;

import com.ibm.smarts.store.api.provider.IStoreProvider;

public class AbstractSemanticSearchHandler {
    protected final IStoreProvider storeProvider;
    protected static final String SPACE = " ";
    /**
     * This is a regex rather than a literal, because it is passed to replaceAll, where a bare dot
     * would match every character.
     */
    protected static final String PERIOD = "\\.";
    protected static final String COMMA = ",";
    
    protected AbstractSemanticSearchHandler(IStoreProvider sProvider) {
        this.storeProvider = sProvider;
    }

   
}
