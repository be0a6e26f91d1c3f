package com.ibm.smarts.core.util;

import com.ibm.smarts.core.async.AsyncMetrics;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Timing of the store calls made for one request: one AsyncMetrics per store name, each chained
 * to a shared overall AsyncMetrics.
 */
public class StoreMetrics extends AbstractMetrics<StoreMetrics> {

    private final ConcurrentHashMap<String, AsyncMetrics> storeMetrics;
    private final AsyncMetrics overall;

    public StoreMetrics() {
        this(new AsyncMetrics(), new ConcurrentHashMap<>());
    }

    private StoreMetrics(AsyncMetrics overall, ConcurrentHashMap<String, AsyncMetrics> storeMetrics) {
        this.overall = overall;
        this.storeMetrics = storeMetrics;
    }

    @Override
    public boolean isTouched() { return isTouched(storeMetrics.values()); }

    @Override
    public long firstTouchNanos() { return firstTouchNanos(storeMetrics.values()); }

    @Override
    public long lastTouchNanos() { return lastTouchNanos(storeMetrics.values()); }

    /**
     * Returns a new instance; both inputs are left unchanged. A store present on one side only is
     * combined with an empty AsyncMetrics so that it is re-parented to the new overall.
     */
    public StoreMetrics combine(StoreMetrics other) {
        // newOverall has to exist before the loop, since every per-store result is combined
        // against it.
        AsyncMetrics newOverall = this.overall.combine(null, other.overall);
        // The union keeps stores seen on one side only. For example, {"db"} and {"db","cache"}
        // give both "db" and "cache".
        Set<String> names = new HashSet<>();
        names.addAll(this.storeMetrics.keySet());
        names.addAll(other.storeMetrics.keySet());
        ConcurrentHashMap<String, AsyncMetrics> map = new ConcurrentHashMap<>();
        for (String name : names) {
            AsyncMetrics left = this.storeMetrics.get(name);
            AsyncMetrics right = other.storeMetrics.get(name);
            if (left == null) { left = new AsyncMetrics(); }
            if (right == null) { right = new AsyncMetrics(); }
            map.put(name, left.combine(newOverall, right));
        }
        return new StoreMetrics(newOverall, map);
    }

    @Override
    public String toString(boolean pretty, int indent) {
        StringBuilder sb = new StringBuilder();
        sb.append("[StoreMetrics");
        // Names are sorted so the output order is stable. Stores never touched are left out, and
        // "overall" comes last.
        String[] names = storeMetrics.keySet().toArray(new String[storeMetrics.size()]);
        Arrays.sort(names);
        for (String name : names) {
            AsyncMetrics am = storeMetrics.get(name);
            if (am.isTouched()) {
                sb.append(linePrefix(pretty, indent) + name + "=" + am.toString(pretty, indent + 1));
            }
        }
        if (overall.isTouched()) {
            sb.append(linePrefix(pretty, indent) + "overall=" + overall.toString(pretty, indent + 1));
        }
        sb.append("]");
        String ret = sb.toString();
        return ret;
    }
}
