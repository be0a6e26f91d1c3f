/*
 * Lifecycle operations type for managers that pass initialization and shutdown on to components.
 */
package com.ibm.smarts.core.lifecycle;

public interface ILifecycleManager extends IComponentLifecycleOperations {

}
