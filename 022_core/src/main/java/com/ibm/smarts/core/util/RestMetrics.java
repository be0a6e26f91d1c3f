/*
 * Collects REST call metrics per request path, split by HTTP method, plus an overall entry that
 * each new path entry takes as its parent. forPath creates a path's entry on first use and records
 * each distinct query string seen for it. combine builds a merged overall entry first and then
 * merges each path from either side beneath it. toString lists paths in sorted order, followed by
 * the overall entry.
 */
package com.ibm.smarts.core.util;

import com.ibm.smarts.core.async.AsyncMetrics;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RestMetrics extends AbstractMetrics<RestMetrics> {

    /**
     * Each of the four method metrics receives the parent's matching metrics object, or null for
     * the root entry, which has no parent.
     */
    public static class PathMetrics extends AbstractMetrics<PathMetrics> {
        private final PathMetrics parent;
        public final String path;
        public final Set<String> queryStrings;
        public final AsyncMetrics get, put, post, delete;
        public PathMetrics(PathMetrics parent, String path) {
            this(parent,
                    path,
                    new HashSet<>(),
                    new AsyncMetrics((parent != null) ? parent.get : null),
                    new AsyncMetrics((parent != null) ? parent.put : null),
                    new AsyncMetrics((parent != null) ? parent.post : null),
                    new AsyncMetrics((parent != null) ? parent.delete : null)
            );
        }
        private PathMetrics(PathMetrics parent, String path, Set<String> queryStrings, AsyncMetrics get, AsyncMetrics put, AsyncMetrics post, AsyncMetrics delete) {
            this.parent = parent;
            this.path = path;
            this.queryStrings = queryStrings;
            this.get = get;
            this.put = put;
            this.post = post;
            this.delete = delete;
        }
        /**
         * Synchronized because queryStrings is a plain HashSet shared by every forPath caller for
         * this path; null queries are ignored and repeats count once.
         */
        public synchronized void addQueryString(String q) {
            if (q != null) { queryStrings.add(q); }
        }

        @Override
        public boolean isTouched() { return isTouched(get, put, post, delete); }

        @Override
        public long firstTouchNanos() { return firstTouchNanos(get, put, post, delete); }

        @Override
        public long lastTouchNanos() { return lastTouchNanos(get, put, post, delete); }

        /**
         * Unions the query strings and merges each method's metrics with the matching one from
         * other, attaching the results to newParent instead of the old parent.
         */
        public PathMetrics combine(PathMetrics newParent, PathMetrics other) {
            Set<String> qs = new HashSet<>(); qs.addAll(this.queryStrings); qs.addAll(other.queryStrings);
            return new PathMetrics(newParent,
                                   this.path,
                                   qs,
                                   this.get.combine((newParent != null) ? newParent.get : null, other.get),
                                   this.put.combine((newParent != null) ? newParent.put : null, other.put),
                                   this.post.combine((newParent != null) ? newParent.post : null, other.post),
                                   this.delete.combine((newParent != null) ? newParent.delete : null, other.delete)
            );
        }
        @Override
        public String toString(boolean pretty, int indent) {
            StringBuilder sb = new StringBuilder();
            sb.append("[PathMetrics");
            if (path != null) { sb.append(" path="+path); }
            // Only the number of distinct queries is shown, not the queries themselves.
            if (queryStrings.size() > 0) { sb.append(" uniqueQueries="+queryStrings.size()); }
            maybeAppend(sb, pretty, indent, get, "get");
            maybeAppend(sb, pretty, indent, put, "put");
            maybeAppend(sb, pretty, indent, post, "post");
            maybeAppend(sb, pretty, indent, delete, "delete");
            sb.append("]");
            String ret = sb.toString();
            return ret;
        }
        private static void maybeAppend(StringBuilder sb, boolean pretty, int indent, AsyncMetrics am, String name) {
            if (am.isTouched()) { sb.append(linePrefix(pretty, indent)+name+"="+am.toString(pretty, indent+1)); }
        }
    }

    private final ConcurrentHashMap<String, PathMetrics> pathMetrics;
    private final PathMetrics overall;
    public RestMetrics() {
        this(new PathMetrics(null, null), new ConcurrentHashMap<>());
    }
    private RestMetrics(PathMetrics overall, ConcurrentHashMap<String, PathMetrics> pathMetrics) {
        this.overall = overall;
        this.pathMetrics = pathMetrics;
    }
    public PathMetrics forPath(String path, String query) {
        // computeIfAbsent makes creation atomic per path, so concurrent first calls for one path
        // share a single entry parented to overall.
        PathMetrics ret = pathMetrics.computeIfAbsent(path, p -> new PathMetrics(overall, p));
        ret.addQueryString(query);
        return ret;
    }
    @Override
    public boolean isTouched() { return isTouched(pathMetrics.values()); }
    @Override
    public long firstTouchNanos() { return firstTouchNanos(pathMetrics.values()); }
    @Override
    public long lastTouchNanos() { return lastTouchNanos(pathMetrics.values()); }
    public RestMetrics combine(RestMetrics other) {
        // The overall entry is merged first, with no parent, because the merged path entries below
        // need it as their parent.
        PathMetrics newOverall = this.overall.combine(null, other.overall);
        Set<String> paths = new HashSet<>();
        paths.addAll(this.pathMetrics.keySet());
        paths.addAll(other.pathMetrics.keySet());
        ConcurrentHashMap<String, PathMetrics> map = new ConcurrentHashMap<>();
        for (String path : paths) {
            PathMetrics thisMetrics = this.pathMetrics.get(path);
            PathMetrics otherMetrics = other.pathMetrics.get(path);
            PathMetrics pm = maybeCombine(newOverall, thisMetrics, otherMetrics);
            map.put(path, pm);
        }
        return new RestMetrics(newOverall, map);
    }
    /**
     * Paths come from the union of both key sets, so at most one side is null; a missing side is
     * replaced by an empty entry for the same path so the present one still goes through combine
     * and is re-parented.
     */
    private static PathMetrics maybeCombine(PathMetrics overall, PathMetrics left, PathMetrics right) {
        if ((left != null) && (right != null)) { return left.combine(overall, right); }
        if (left == null) { return right.combine(overall, new PathMetrics(overall, right.path)); }
        return left.combine(overall, new PathMetrics(overall, left.path));
    }
    @Override
    public String toString(boolean pretty, int indent) {
        StringBuilder sb = new StringBuilder();
        sb.append("[RestMetrics");
        for (String path : allPaths()) {
            // The path already exists, so forPath returns its entry, and the null query adds
            // nothing.
            PathMetrics pm = forPath(path, null);
            sb.append(linePrefix(pretty, indent)+pm.toString(pretty, indent+1));
        }
        sb.append(linePrefix(pretty, indent)+"overall="+overall.toString(pretty, indent+1));
        sb.append("]");
        String ret = sb.toString();
        return ret;
    }
    /**
     * Sorting keeps the output order stable, e.g. keys /b and /a print as /a then /b.
     */
    private String[] allPaths() {
        String[] ret = pathMetrics.keySet().toArray(new String[pathMetrics.size()]);
        Arrays.sort(ret);
        return ret;
    }
}
