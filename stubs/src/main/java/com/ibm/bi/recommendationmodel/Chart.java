// Stand-in for the host's vis-recommender learning model (package com.ibm.bi.recommendationmodel):
// what was learned about one chart type.
package com.ibm.bi.recommendationmodel;

import java.util.ArrayList;
import java.util.List;

/** A chart type (by name) and the contexts it was learned in. */
public class Chart {

    private String name;
    private List<Context> contexts = new ArrayList<>();

    private Chart() {
    }

    Chart(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Context> getContexts() {
        return contexts;
    }

    /** The context with these bins; a new one (score 0, no sentiment) when there is none. */
    public Context putIfAbsentAndReturn(Categorical categorical, Geography geography, Measure measure,
            Temporal temporal) {
        ContextKey key = new ContextKey(categorical, geography, measure, temporal);
        for (Context context : contexts) {
            if (context.getContextKey().equals(key)) {
                return context;
            }
        }
        Context context = new Context(categorical, geography, measure, temporal);
        contexts.add(context);
        return context;
    }
}
