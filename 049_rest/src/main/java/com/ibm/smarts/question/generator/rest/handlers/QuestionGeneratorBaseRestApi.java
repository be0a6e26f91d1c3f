/*
 * Shared base for the question generator handlers: gives each handler instance the SmartsCaSystem
 * published statically at startup, and a helper that logs JSON at debug level.
 */
package com.ibm.smarts.question.generator.rest.handlers;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.core.rest.server.SmartsCaCoreRestHandlers;
import com.ibm.smarts.ca.core.rest.server.handlers.SmartsCaCoreBaseRestApi;
import com.ibm.smarts.core.util.RequestContext;

import java.io.IOException;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuestionGeneratorBaseRestApi extends SmartsCaCoreBaseRestApi implements SmartsCaCoreRestHandlers {
    private static final Logger LOGGER = LoggerFactory.getLogger(QuestionGeneratorBaseRestApi.class);
    public SmartsCaSystem system;
 
    /**
     * Written by the context listener after system initialization; any instance set up before that
     * call would copy null.
     */
    private static SmartsCaSystem __static_system;
    public static void setStaticCaSystem(SmartsCaSystem s) {
    	__static_system = s;
    }
    @Override
    @PostConstruct 
    public void setUpContext() { 
        super.setUpContext();
        // Take the system from the static copy set at service startup.
        system = __static_system;
    }
 
    @Override
    protected RequestContext extractRequestContext() {
        RequestContext rc = super.extractRequestContext();
        return rc;
    }
    
    protected void logJSON(String msg, JSONObject json, RequestContext context) {
            try {
                // The JSON is serialized in indented form; if serialization throws IOException,
                // that is logged at debug level and not rethrown, so callers never see it.
                LOGGER.debug(msg + "\n---------------\n" + json.serialize(true));
        } catch (IOException e) {
                LOGGER.debug("Unable to convert results to json", e);
        }
    }
    
}
