/*
 * Two ways of building the question generator REST server, each registering one
 * QuestionGeneratorRestServerBuilder that carries the shared request context and configuration.
 */
package com.ibm.smarts.question.generator.rest;

import com.ibm.smarts.core.rest.server.AbstractRestServer;
import com.ibm.smarts.core.rest.server.IRestEngineBuilder;
import com.ibm.smarts.system.SmartsSystem;

import java.util.Properties;

public class QuestionGeneratorRestServer extends AbstractRestServer {

    public QuestionGeneratorRestServer(Properties config) {
        // The cast picks the superclass constructor that takes an engine builder, passing none,
        // and the server builder made here gets no SmartsSystem.
        super(config, (IRestEngineBuilder) null);
        final QuestionGeneratorRestServerBuilder builder = new QuestionGeneratorRestServerBuilder(requestContext, config, null);
        addBuilder(builder);
    }
    
    public QuestionGeneratorRestServer(IRestEngineBuilder engineBuilder, SmartsSystem<?> smartsSystem) {
        super(engineBuilder);
        final QuestionGeneratorRestServerBuilder builder = new QuestionGeneratorRestServerBuilder(requestContext, config, smartsSystem);
        addBuilder(builder);
    }
    
}
