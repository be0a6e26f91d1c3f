/*
 * Keeps an ordered list of callbacks that each act on a RequestContext; decorate runs them in the
 * order they were added.
 */
package com.ibm.smarts.core.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class RequestContextDecorator {

    protected final List<Consumer<RequestContext>> decorators = Collections.synchronizedList(new ArrayList<>());

    public void addDecorator(Consumer<RequestContext> d) {
        decorators.add(d);
    }

    public void removeDecorator(Consumer<RequestContext> d) {
        decorators.remove(d);
    }

    /**
     * Returns the live synchronized list, so changes made through it affect later decorate calls.
     */
    public List<Consumer<RequestContext>> getDecorators() {
        return decorators;
    }

    public void decorate(RequestContext rc) {
        for (Consumer<RequestContext> d : decorators) {
            d.accept(rc);
        }
    }
}
