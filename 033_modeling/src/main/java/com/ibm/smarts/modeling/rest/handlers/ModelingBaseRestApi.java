/*
 * Gives each modeling handler the ModelingSystem through a static slot that the startup listener
 * fills. Each instance copies the slot into its own field in setUpContext, which is marked to run
 * after construction, and getModelingSystem returns that copy.
 */
package com.ibm.smarts.modeling.rest.handlers;

import com.ibm.smarts.ca.core.rest.server.SmartsCaCoreRestHandlers;
import com.ibm.smarts.ca.core.rest.server.handlers.SmartsCaCoreBaseRestApi;
import com.ibm.smarts.modeling.system.ModelingSystem;

import javax.annotation.PostConstruct;

public class ModelingBaseRestApi extends SmartsCaCoreBaseRestApi implements SmartsCaCoreRestHandlers
{
    private ModelingSystem system;
    
    private static ModelingSystem staticSystem;

    
    public static void setStaticModelingSystem(ModelingSystem modelingSystem)
    {
        staticSystem = modelingSystem;
    }
    
    @Override
    @PostConstruct
    public void setUpContext()
    {
        super.setUpContext();

        // The copy is never refreshed, so an instance set up before the slot was filled keeps
        // null.
        system = staticSystem;
    }

    public ModelingSystem getModelingSystem()
    {
        return system;
    }
}
