/*
 * An ORDER constraint: a sort direction on an entity, with an optional ordered-by id and name, an
 * optional aggregator and a Limit that defaults to "10" and is not a percentage. The limit-only
 * constructor marks the order as implied by setting limitWithoutOrder. toJSONObject always writes
 * "order" and writes the other fields only when they are non-null. fromJSONObject rebuilds the
 * constraint through the full constructor and then appends any further entities after the first.
 */
package com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.conversation.nlu.schema.entity.EntityFactory;
import com.ibm.smarts.conversation.nlu.schema.intent.Aggregator;
import com.ibm.smarts.conversation.nlu.schema.intent.Limit;
import com.ibm.smarts.conversation.nlu.schema.intent.Order;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OrderBy extends Constraint{

    private Order order;
    private String orderedById;
    private String orderedByName;
    private Aggregator orderByAggregator;
    /**
     * This default stays in place whenever a constructor is given a null limit. setLimit can still
     * store null, and equals and toJSONObject allow for that.
     */
    private Limit limit = new Limit("10", false);
    private boolean limitWithoutOrder;

    public OrderBy(Entity entity, Order order, Limit limit) {
        super(entity, ConstraintType.ORDER);
        this.order = order;
        if (limit != null) {
            this.limit = limit;
        }
    }

    /**
     * Used when only a limit was given: the order defaults to DESC and the flag records that no
     * order was stated.
     */
    public OrderBy(Entity entity, Limit limit) {
        this(entity, Order.DESC, limit);
        this.limitWithoutOrder = true;
    }

    public OrderBy(Entity entity, Order order, String orderedById, String orderedByName, Aggregator orderByAggregator,
                   Limit limit)
    {
        super(entity, ConstraintType.ORDER);
        this.order = order;
        this.orderedById = orderedById;
        this.orderedByName = orderedByName;
        this.orderByAggregator = orderByAggregator;
        if (limit != null) {
            this.limit = limit;
        }
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public String getOrderedById() {
        return orderedById;
    }

    public void setOrderedById(String orderedById) {
        this.orderedById = orderedById;
    }

    public Aggregator getOrderByAggregator() {
        return orderByAggregator;
    }

    public void setOrderByAggregator(Aggregator orderByAggregator) {
        this.orderByAggregator = orderByAggregator;
    }

    public Limit getLimit() {
        return limit;
    }

    public void setLimit(Limit limit) {
        this.limit = limit;
    }

    public boolean isLimitWithoutOrder() {
        return limitWithoutOrder;
    }

    public void setLimitWithoutOrder(boolean limitWithoutOrder) {
        this.limitWithoutOrder = limitWithoutOrder;
    }

    public String getOrderedByName() {
        return orderedByName;
    }

    public void setOrderedByName(String orderedByName) {
        this.orderedByName = orderedByName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OrderBy)) return false;
        if (!super.equals(o)) return false;
        OrderBy orderBy = (OrderBy) o;
        return isLimitWithoutOrder() == orderBy.isLimitWithoutOrder() &&
                getOrder() == orderBy.getOrder() &&
                Objects.equals(getOrderedById(), orderBy.getOrderedById()) &&
                Objects.equals(getOrderedByName(), orderBy.getOrderedByName()) &&
                getOrderByAggregator() == orderBy.getOrderByAggregator() &&
                ((getLimit() == null || orderBy.getLimit() == null) ? getLimit() == orderBy.getLimit()
                        : (getLimit().getNumber().equals(orderBy.getLimit().getNumber()) && getLimit().isPercent() == orderBy.getLimit().isPercent()));
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, but hashes the Limit object itself.
        return Objects.hash(super.hashCode(),
                getOrder(),
                getOrderedById(),
                getOrderedByName(),
                getOrderByAggregator(),
                getLimit(),
                isLimitWithoutOrder());
    }

    @Override
    public String toString() {
        return "OrderBy{" +
                "order=" + order +
                ", orderedById='" + orderedById + '\'' +
                ", orderedByName='" + orderedByName + '\'' +
                ", orderByAggregator=" + orderByAggregator +
                ", limit=" + limit +
                ", limitWithoutOrder=" + limitWithoutOrder +
                '}';
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject json = super.toJSONObject();
        // Order must be non-null, since name() is called on it without a check. limitWithoutOrder
        // is not written to the JSON form.
        json.put("order", order.name());
        if (orderedById != null) {
            json.put("orderedById", orderedById);
        }
        if (orderedByName != null) {
            json.put("orderedByName", orderedByName);
        }
        if (orderByAggregator != null) {
            json.put("orderByAggregator", orderByAggregator.name());
        }
        if (limit != null) {
            // Written through Limit.toJSON() and read back below by the Limit(JSONObject)
            // constructor.
            json.put("limit", limit.toJSON());
        }
        return json;
    }

    public static Constraint fromJSONObject(JSONObject jsonObject) {
        JSONArray jsonEntityList = (JSONArray)jsonObject.get("entities");
        List<Entity> nluEntities = new ArrayList<>();
        for (Object obj : jsonEntityList) {
            JSONObject object = (JSONObject)obj;
            Entity entity = EntityFactory.createEntityFromJSON(object);
            nluEntities.add(entity);
        }

        Order order = Order.fromName((String)jsonObject.get("order"));
        String orderedById = (String)jsonObject.get("orderedById");
        String orderedByName = (String)jsonObject.get("orderedByName");
        String jsonOrderByAggregator = (String)jsonObject.get("orderByAggregator");
        Aggregator orderByAggregator = null;
        // A missing aggregator stays null, so the constraint is built without one.
        if (jsonOrderByAggregator != null) {
            orderByAggregator = Aggregator.fromName(jsonOrderByAggregator);
        }
        JSONObject jsonLimit = (JSONObject)jsonObject.get("limit");
        Limit limit = null;
        // A missing "limit" key leaves limit null, and the constructor then keeps the default
        // Limit("10", false).
        if (jsonLimit != null) {
            limit = new Limit(jsonLimit);
        }

        if (!nluEntities.isEmpty()) {
            // The constructor accepts only one entity, so the first parsed entity is passed in
            // here and the rest are added afterwards.
            OrderBy orderBy = new OrderBy(
                    nluEntities.get(0),
                    order,
                    orderedById,
                    orderedByName,
                    orderByAggregator,
                    limit);

            // Removing the first entity and appending the rest restores the full order: [a, b, c]
            // becomes a list of [a] from the constructor, and then [a, b, c].
            nluEntities.remove(0);
            if (!nluEntities.isEmpty()) {
                orderBy.getEntities().addAll(nluEntities);
            }
            return orderBy;
        }
        // An empty "entities" array returns null.
        return null;
    }
}
