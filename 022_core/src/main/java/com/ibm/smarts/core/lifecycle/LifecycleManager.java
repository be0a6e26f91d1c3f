/*
 * Coordinates an owner with its dependent components. Initialization first cascades to each
 * dependent in registration order and then initializes the owner once; shutdown stops the owner
 * once and then cascades to the dependents. The OwnerState flags make repeated calls idempotent
 * for the owner only, while dependents receive every call and must skip repeats themselves.
 */
package com.ibm.smarts.core.lifecycle;

import com.ibm.smarts.core.util.RequestContext;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LifecycleManager implements ILifecycleManager {

    
    private final List<IComponentLifecycleOperations> components = new ArrayList<>();
    private static final Logger LOGGER = LoggerFactory.getLogger(LifecycleManager.class);

    /**
     * The flags are never reset, so after a shutdown a later initialize call does not initialize
     * the owner again.
     */
    private static class OwnerState {
        public boolean initialized = false;
        public boolean shutDown = false;
    }
    
    private final IComponentLifecycle owner;
    private final OwnerState ownerState = new OwnerState();
    
    public LifecycleManager(IComponentLifecycle owner, IComponentLifecycleOperations ... comps) {
        this.owner = owner;
        addComponents(comps);
    }

    /**
     * Appends in the given order without filtering duplicates, so a component added twice is
     * called twice per cascade.
     */
    public void addComponents(IComponentLifecycleOperations ... comps) {
        for (IComponentLifecycleOperations comp : comps) {
            components.add(comp);
        }
    }
    
    @Override
    public ILifecycleManager getLifecycleManager() {
        return this;
    }


    private void log(String msg) {
        LOGGER.info("[ComponentLifecycle][" + owner.getClass().getName() + "] <TCL> " + msg);
    }
    
    
    @Override
    public void componentInitialize(RequestContext rc) {
        log("InitializeComponent...");
        fireInitialize(rc);
        if (!ownerState.initialized) {
            log("initializing component.");
            owner.initialize(rc);
            ownerState.initialized = true;
        }else {
            log("component previously initialized.");
        }
    }

    @Override
    public void componentShutdown(RequestContext rc) {
        log("shut down component...");
        if (!ownerState.shutDown) {
            log("shutting down component.");
            owner.shutDown(rc);
            ownerState.shutDown = true;
        } else {
            log("component previously shut down.");
        }
        fireShutdown(rc);
    }

    private void fireInitialize(RequestContext rc) {
        for (IComponentLifecycleOperations cl : components) {
            log("initializing dependent component " + cl.getClass().getName());
            cl.componentInitialize(rc);
        }
    }

    private void fireShutdown(RequestContext rc) {
        for (IComponentLifecycleOperations cl : components) {
            log("shutting dependent component " +  cl.getClass().getName());
            cl.componentShutdown(rc);
        }
    }
}
