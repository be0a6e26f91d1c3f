/*
 * An AGGREGATION constraint that applies one Aggregator to a single entity. The JSON form adds an
 * "aggregator" name to the base constraint fields, and fromJSONObject rebuilds the constraint from
 * the first entry of "entities". Two static sets hold the aggregators allowed on measure entities
 * and on categorical entities.
 */
package com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.conversation.nlu.schema.entity.EntityFactory;
import com.ibm.smarts.conversation.nlu.schema.intent.Aggregator;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class Aggregation extends Constraint{

    /**
     * Measures accept all six aggregators, while categorical entities accept only the two counting
     * ones. The getters return these static sets themselves and not copies, so a caller that
     * changes a returned set changes it for every caller.
     */
    private static final EnumSet<Aggregator> measureAggregations = EnumSet.of(
            Aggregator.AVG,
            Aggregator.MIN,
            Aggregator.MAX,
            Aggregator.SUM,
            Aggregator.COUNT,
            Aggregator.COUNT_DISTINCT
    );

    private static final EnumSet<Aggregator> categoricalAggregations = EnumSet.of(
            Aggregator.COUNT,
            Aggregator.COUNT_DISTINCT
    );

    private Aggregator aggregator;

    public Aggregation(Entity entity, Aggregator aggregator) {
        super(entity, ConstraintType.AGGREGATION);
        this.aggregator = aggregator;
    }


    public Aggregator getAggregator() {
        return aggregator;
    }

    public static Set<Aggregator> getMeasureAgg() {
        return measureAggregations;
    }

    public static Set<Aggregator> getCategoricalAgg() {
        return categoricalAggregations;
    }

    public void setAggregator(Aggregator aggregator) {
        this.aggregator = aggregator;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Aggregation)) return false;
        // Entity list and constraint type are checked by Constraint.equals before the aggregator
        // is compared.
        if (!super.equals(o)) return false;
        Aggregation that = (Aggregation) o;
        return getAggregator() == that.getAggregator();
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), getAggregator());
    }

    @Override
    public String toString() {
        return "Aggregation{" +
                "aggregator=" + aggregator +
                '}';
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject json = super.toJSONObject();
        // The aggregator must be non-null, because name() is called on it with no check.
        json.put("aggregator", aggregator.name());
        return json;
    }

    public static Constraint fromJSONObject(JSONObject jsonObject) {
        Aggregator aggregator = Aggregator.fromName((String)jsonObject.get("aggregator"));
        JSONArray jsonEntityList = (JSONArray)jsonObject.get("entities");
        List<Entity> nluEntities = new ArrayList<>();
        // Requires an "entities" array; if the key is missing, the loop throws
        // NullPointerException.
        for (Object obj : jsonEntityList) {
            JSONObject object = (JSONObject)obj;
            Entity entity = EntityFactory.createEntityFromJSON(object);
            nluEntities.add(entity);
        }

        // Only the first parsed entity is kept, so [a, b] gives Aggregation(a). An empty array
        // throws IndexOutOfBoundsException here rather than returning null.
        return new Aggregation(nluEntities.get(0), aggregator);

    }
}
