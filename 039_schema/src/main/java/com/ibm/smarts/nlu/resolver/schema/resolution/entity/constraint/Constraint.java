/*
 * Base type for the constraints attached to a resolved entity: a list of entities plus a
 * ConstraintType. Subclasses call super.toJSONObject() and then add their own keys. The static
 * fromJSONObject reads "constraintType" and passes the whole object to the matching subclass
 * parser. Equality and hashing cover the entity list and the type.
 */
package com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.nlu.schema.entity.Entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Constraint {

    /**
     * The list reference is final but the list itself can change: Expression appends to it in its
     * constructor, and OrderBy appends to it through getEntities() after construction.
     */
    protected final List<Entity> entities = new ArrayList<>();

    protected final ConstraintType constraintType;

    public Constraint(Entity entity, ConstraintType constraintType) {
        // The given entity is added as the only element even when it is null.
        this.entities.add(entity);
        this.constraintType = constraintType;
    }

    public Constraint(List<Entity> entities, ConstraintType constraintType) {
        this.entities.addAll(entities);
        this.constraintType = constraintType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Constraint)) return false;
        Constraint that = (Constraint) o;
        return Objects.equals(getEntities(), that.getEntities()) &&
                getConstraintType() == that.getConstraintType();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getEntities(), getConstraintType());
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public ConstraintType getConstraintType() {
        return constraintType;
    }

    @Override
    public String toString() {
        return "Constraint{" +
                "entities=" + entities +
                ", constraintType=" + constraintType +
                '}';
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();

        json.put("constraintType", constraintType.name());
        JSONArray jsonEntities = new JSONArray();
        // Each entity is written through its toJSON() in list order, so parsers can rely on
        // entities[0] being the primary entity.
        entities.forEach(c -> jsonEntities.add(c.toJSON()));
        json.put("entities", jsonEntities);
        return json;
    }

    public static Constraint fromJSONObject(JSONObject jsonObject) {
        String jsonType = (String) jsonObject.get("constraintType");
        // A missing "constraintType" falls through to return null, whereas a name that is not a
        // constant makes valueOf throw.
        if (jsonType != null) {
            ConstraintType type = ConstraintType.valueOf(jsonType);
            // Each ConstraintType constant has its own case, so the null return below is reached
            // only when the type key is absent.
            switch (type) {
                case EXPRESSION:
                    return Expression.fromJSONObject(jsonObject);

                case ORDER:
                    return OrderBy.fromJSONObject(jsonObject);

                case AGGREGATION:
                    return Aggregation.fromJSONObject(jsonObject);

                case MEMBERSHIP:
                    return Membership.fromJSONObject(jsonObject);
            }
        }
        return null;
    }
}
