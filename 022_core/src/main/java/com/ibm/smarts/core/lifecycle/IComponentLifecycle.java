/*
 * Callbacks that LifecycleManager invokes on its owner for the actual setup and teardown.
 */
package com.ibm.smarts.core.lifecycle;

import com.ibm.smarts.core.util.RequestContext;

public interface IComponentLifecycle {
    void initialize(RequestContext rc);
    void shutDown(RequestContext rc);
}
