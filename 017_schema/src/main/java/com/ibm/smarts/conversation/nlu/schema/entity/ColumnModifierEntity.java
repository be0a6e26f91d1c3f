/*
 * An Entity subtype that adds an optional sort order, aggregation and row limit to a matched
 * column phrase. When built from JSON, the three values are read back by enum constant name and
 * limit object, in the form toJSON writes them. When built from span fields, order and aggregator
 * are guessed from the phrase text by keyword matching, and limit stays null until setLimit is
 * called. Consumers read the three getters and must expect any of them to be null.
 */
package com.ibm.smarts.conversation.nlu.schema.entity;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.nlu.schema.intent.Aggregator;
import com.ibm.smarts.conversation.nlu.schema.intent.Limit;
import com.ibm.smarts.conversation.nlu.schema.intent.Order;

public class ColumnModifierEntity extends Entity {
    private Order order;
    private Aggregator aggregator;
    private Limit limit;

    public ColumnModifierEntity(JSONObject entity) {
        super(entity);
        // fromName matches the exact constant name, such as "DESC", so an unknown or lower-case
        // name leaves order null rather than failing.
        String orderName = (String) entity.get("order");
        if(orderName != null) {
            this.setOrder(Order.fromName(orderName));
        }

        String aggregatorName = (String) entity.get("aggregator");
        if(aggregatorName != null) {
            this.setAggregator(Aggregator.fromName(aggregatorName));
        }

        // The nested object is passed to Limit(JSONObject), which unboxes "isPercent", so a limit
        // object without that key throws NullPointerException here.
        if(entity.get("limit") != null) {
            this.limit = new Limit((JSONObject) entity.get("limit"));
        }
    }

    public ColumnModifierEntity(String text, long start, long end, String extractor) {
        super(Entity.COLUMN_MODIFIER, text, start, end, extractor);
        // Both guesses come from the same text, so a phrase such as "top average" can set both,
        // while text with no keyword leaves both null.
        this.setOrder(Order.fromValue(text));
        this.setAggregator(Aggregator.fromValue(text));
    }

    public ColumnModifierEntity(String id, String text, long start, long end, String extractor, String instanceOf) {
        super(id, text, start, end, extractor, instanceOf);
        this.setOrder(Order.fromValue(text));
        this.setAggregator(Aggregator.fromValue(text));
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setAggregator(Aggregator aggregator) {
        this.aggregator = aggregator;
    }

    public void setLimit(String limit, boolean isPercent) {
        this.limit = new Limit(limit, isPercent);
    }

    public Limit getLimit() {
        return limit;
    }

    public Order getOrder() {
        return order;
    }

    public Aggregator getAggregator() {
        return aggregator;
    }

    @Override
    public String toString() {
        return "Column Modifier ["+getBasicString() +", order=" + order + ", aggregator=" + aggregator + ", limit=" + limit + "]";
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        // Constant names are written rather than value(), so "DESC" is stored and not "topcount";
        // this is the form the JSON constructor reads back.
        if(order != null) json.put("order", order.name());
        if(aggregator != null) json.put("aggregator", aggregator.name());
        if(limit != null) json.put("limit", limit.toJSON());
        return json;
    }
}
