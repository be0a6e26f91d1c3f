package com.ibm.smarts.content.recommender.api.content;

import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.schema.AggregationType;

import java.util.List;

/**
 * One line of an explanation: the value of a named column, aggregated one way, under the given
 * filters. It is the item the content-recommender client reads, with the same JSON names.
 */
public class IRExplanationItem extends com.ibm.smarts.ca.core.impl.contentrecommender.IRExplanationItem {

    /**
     * Equality comes from the core class, which tests only for the core type, so this item equals
     * a core item with the same fields.
     */
    public IRExplanationItem(String name, List<BaseFilter> filters, AggregationType aggregation, Value value) {
        super(name, filters, aggregation, value);
    }
}
