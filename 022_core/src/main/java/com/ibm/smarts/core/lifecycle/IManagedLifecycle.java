package com.ibm.smarts.core.lifecycle;

/**
 * Interface for a client component, managed by another component, i.e., the "owner".
 */
public interface IManagedLifecycle extends IComponentLifecycleOperations {
    /**
     * Redeclared abstract so implementers must supply a manager instead of the throwing default.
     */
    @Override ILifecycleManager getLifecycleManager();
}
