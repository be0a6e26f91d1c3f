/*
 * Groups the async, store, REST and operation metrics of one request and reports on them together.
 * Touch state and first and last touch times come from handing the four parts to the inherited
 * helpers. combine merges two instances part by part into a new one. Each instance takes a number
 * from a shared counter so instances can be told apart in output.
 */
package com.ibm.smarts.core.util;

import com.ibm.smarts.core.async.AsyncMetrics;

import java.util.concurrent.atomic.AtomicLong;

public class RequestMetrics extends AbstractMetrics<RequestMetrics> {

    /**
     * Shared by all instances; numbering starts at 1, and results of combine draw the next number
     * too.
     */
    private static final AtomicLong instanceCounter = new AtomicLong();
    private final long instanceNumber;
    public final AsyncMetrics asyncMetrics;
    public final StoreMetrics storeMetrics;
    public final RestMetrics restMetrics;
    public final OperationMetrics opMetrics;
    private String label = null;

    public RequestMetrics() {
        this(new AsyncMetrics(), new StoreMetrics(), new RestMetrics(), new OperationMetrics());
    }
    /**
     * Private, so only the no-argument constructor and combine supply the parts; both paths draw
     * an instance number.
     */
    private RequestMetrics(AsyncMetrics asyncMetrics, StoreMetrics storeMetrics, RestMetrics restMetrics, OperationMetrics opMetrics) {
        this.instanceNumber = instanceCounter.incrementAndGet();
        this.asyncMetrics = asyncMetrics;
        this.storeMetrics = storeMetrics;
        this.restMetrics = restMetrics;
        this.opMetrics = opMetrics;
    }

    public void setLabel(String l) {
        label = l;
    }

    @Override
    public boolean isTouched() {
        return isTouched(asyncMetrics, storeMetrics, restMetrics, opMetrics);
    }
    @Override
    public long firstTouchNanos() {
        return firstTouchNanos(asyncMetrics, storeMetrics, restMetrics, opMetrics);
    }
    @Override
    public long lastTouchNanos() {
        return lastTouchNanos(asyncMetrics, storeMetrics, restMetrics, opMetrics);
    }
    /**
     * Prints a header with number, duration and optional label, then a nested section only for
     * each touched part, e.g. a request that made only REST calls shows only restMetrics.
     */
    @Override
    public String toString(boolean pretty, int indent) {
        long durationNanos = this.activeDurationNanos();
        if (durationNanos == 0) { this.activeDurationNanos(); }
        String durationStr = MetricsHelper.stringForNanosToMillis(durationNanos);
        StringBuilder sb = new StringBuilder();
        sb.append("[RequestMetrics #"+instanceNumber);
        sb.append(" durationMs="+durationStr);
        if (label != null) { sb.append(" label='"+label+"'"); }
        if (asyncMetrics.isTouched()) { sb.append(linePrefix(pretty, indent+1) + "asyncMetrics=" + asyncMetrics.toString(pretty, indent+2)); }
        if (storeMetrics.isTouched()) { sb.append(linePrefix(pretty, indent+1) + "storeMetrics=" + storeMetrics.toString(pretty, indent+2)); }
        if (restMetrics.isTouched()) { sb.append(linePrefix(pretty, indent+1) + "restMetrics=" + restMetrics.toString(pretty, indent+2)); }
        if (opMetrics.isTouched()) { sb.append(linePrefix(pretty, indent+1) + "opMetrics=" + opMetrics.toString(pretty, indent+2)); }
        sb.append("]");
        return sb.toString();
    }
    /**
     * The result has a new instance number and no label, since neither is carried over from the
     * inputs.
     */
    public RequestMetrics combine(RequestMetrics other) {
        return new RequestMetrics(
                this.asyncMetrics.combine(other.asyncMetrics),
                this.storeMetrics.combine(other.storeMetrics),
                this.restMetrics.combine(other.restMetrics),
                this.opMetrics.combine(other.opMetrics)
        );
    }

}
