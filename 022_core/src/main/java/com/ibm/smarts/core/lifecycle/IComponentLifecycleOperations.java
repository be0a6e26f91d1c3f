package com.ibm.smarts.core.lifecycle;

import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.util.RequestContext;

/**
 * Exposes lifecycle methods for a service component.
 * 
 * <p>
 * The two public lifecycle methods are
 * {@link #componentInitialize(RequestContext)} and
 * {@link #componentShutdown(RequestContext)}; by default they delegate
 * to the {@link ILifecycleManager} of an {@link IManagedLifecycle}.
 * </p>
 */
public interface IComponentLifecycleOperations {
    /**
     * Delegates to the manager, so the manager decides the order and how repeated calls are
     * handled.
     */
    default void componentInitialize(RequestContext rc) {
        ILifecycleManager lcm = getLifecycleManager();
        lcm.componentInitialize(rc);
    }
    default void componentShutdown(RequestContext rc) {
        ILifecycleManager lcm = getLifecycleManager();
        lcm.componentShutdown(rc);
    }
    
    /**
     * Only IManagedLifecycle implementers get a manager. Any other implementer that does not
     * override the lifecycle methods throws InternalException on the first call.
     */
    default ILifecycleManager getLifecycleManager() {
        if (this instanceof IManagedLifecycle) {
            IManagedLifecycle mlc = (IManagedLifecycle)this;
            return mlc.getLifecycleManager();
        }
        throw new InternalException("IComponentLifecycle method not implemented");
    }
}
