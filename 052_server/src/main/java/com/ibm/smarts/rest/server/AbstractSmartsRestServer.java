/*
 * Abstract REST server that holds the store provider and message-queueing system and, while being
 * constructed, registers a builder carrying both with the REST engine.
 */
package com.ibm.smarts.rest.server;

import com.ibm.smarts.core.mq.MessageQueueingSystem;
import com.ibm.smarts.core.rest.server.AbstractRestServer;
import com.ibm.smarts.core.rest.server.IRestEngineBuilder;
import com.ibm.smarts.store.api.provider.IStoreProvider;

public abstract class AbstractSmartsRestServer extends AbstractRestServer {
    protected final IStoreProvider storeProvider;
    protected final MessageQueueingSystem messageQueueing;


    public AbstractSmartsRestServer(IRestEngineBuilder engineBuilder, IStoreProvider storeProvider, MessageQueueingSystem messageQueueing) {
        super(engineBuilder);
        this.storeProvider = storeProvider;
        this.messageQueueing = messageQueueing;

        // This comes after super(engineBuilder) and the field assignments because it reads the
        // inherited requestContext and config as well as both constructor arguments.
        BaseSmartsRestServerBuilder smartsBldr = new BaseSmartsRestServerBuilder(requestContext, config, storeProvider, messageQueueing);
        addBuilder(smartsBldr);
    }
}
