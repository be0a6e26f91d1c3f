/*
 * An EXPRESSION constraint relating a subject entity, through an operator entity, to a value
 * entity. The constructor keeps operator and value in their own fields and also appends them to
 * the base entity list, so that list reads [entity, operator, value]. In JSON all three appear
 * under "entities", and operator and value also appear under their own keys. fromJSONObject takes
 * the subject from entities[0] and rebuilds operator and value from those keys.
 */
package com.ibm.smarts.nlu.resolver.schema.resolution.entity.constraint;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.conversation.nlu.schema.entity.EntityFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Expression extends Constraint {

    private final Entity operator;
    private final Entity value;

    /**
     * Each JSON property name sits on the parameter of the same name.
     */
    @JsonCreator
    public Expression(@JsonProperty("entity") Entity entity, @JsonProperty("operator") Entity operator, @JsonProperty("value") Entity value) {
        super(entity, ConstraintType.EXPRESSION);
        this.operator = operator;
        this.value = value;
        // Because operator and value are appended after the subject, equality and the "entities"
        // JSON array cover all three entities, not just the subject.
        this.entities.add(operator);
        this.entities.add(value);
    }

    public Entity getOperator() {
        return operator;
    }

    public Entity getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Expression)) return false;
        if (!super.equals(o)) return false;
        Expression that = (Expression) o;
        return Objects.equals(getOperator(), that.getOperator()) &&
                Objects.equals(getValue(), that.getValue());
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), getOperator(), getValue());
    }

    @Override
    public String toString() {
        return "Expression{" +
                "operator=" + operator +
                ", value='" + value + '\'' +
                '}';
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject json = super.toJSONObject();
        // Operator and value must be non-null, since toJSON() is called on both without a check.
        json.put("operator", operator.toJSON());
        json.put("value", value.toJSON());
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

        // Operator and value are built from their own keys, not from entities[1] and entities[2].
        // Round trip: three serialized entities give a subject of entities[0], and the constructor
        // appends operator and value again, so the list is back to three entries.
        Entity operator = new Entity((JSONObject)jsonObject.get("operator"));
        Entity value = new Entity((JSONObject)jsonObject.get("value"));
        // An empty "entities" array returns null instead of building a constraint with no subject.
        if (!nluEntities.isEmpty()) {
            return new Expression(nluEntities.get(0), operator, value);
        }
        return null;
    }
}
