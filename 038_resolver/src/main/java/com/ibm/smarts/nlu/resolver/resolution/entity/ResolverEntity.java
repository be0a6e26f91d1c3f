/*
 * Wraps an NLU Entity and classifies its string id into an EntityType once, at construction. Text
 * and offsets are read straight from the wrapped entity. Limit, order and aggregator are exposed
 * only for column-modifier entities.
 */
package com.ibm.smarts.nlu.resolver.resolution.entity;

import com.ibm.smarts.conversation.nlu.schema.entity.ColumnModifierEntity;
import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.conversation.nlu.schema.intent.Aggregator;
import com.ibm.smarts.conversation.nlu.schema.intent.Limit;
import com.ibm.smarts.conversation.nlu.schema.intent.Order;

import java.util.Objects;

/**
 * class which is a simple wrapper on com.ibm.smarts.conversation.nlu.schema.entity.Entity
 * to read the entity recieved in the resolver request
 */
public class ResolverEntity {
    private final EntityType type;
    private final Entity entity;

    public ResolverEntity(Entity entity) {
        this.entity = entity;
        // The type is computed once; changing the wrapped entity's id later does not update it.
        this.type = getType(entity);
    }

    public EntityType getType() {
        return type;
    }

    public String getText() {
        return entity.getText();
    }

    public long getStart() {
        return entity.getStart();
    }

    public long getEnd() {
        return entity.getEnd();
    }

    public Limit getLimit() {
        // Both checks are required: an entity whose id is "columnModifier" but is not a
        // ColumnModifierEntity instance also yields null. The same holds for getOrder and
        // getAggregator.
        if (type.equals(EntityType.MODIFIER) && entity instanceof ColumnModifierEntity) {
            return ((ColumnModifierEntity) entity).getLimit();
        }
        return null;
    }

    public Order getOrder() {
        if (type.equals(EntityType.MODIFIER) && entity instanceof ColumnModifierEntity) {
            return ((ColumnModifierEntity) entity).getOrder();
        }
        return null;
    }


    public Aggregator getAggregator() {
        if (type.equals(EntityType.MODIFIER) && entity instanceof ColumnModifierEntity) {
            return ((ColumnModifierEntity) entity).getAggregator();
        }
        return null;
    }

    public Entity getEntity() {
        return entity;
    }


    /**
     * Maps the id text to its enum. Any unmatched id, including "UNKNOWN", falls to COLUMN, so
     * this method never returns EntityType.UNKNOWN. For example, "percent" gives PERCENT and "foo"
     * gives COLUMN. A null entity or null id throws NullPointerException.
     */
    private EntityType getType(Entity entity) {
        EntityType entityType = null;
        switch (entity.getId()) {
            case "column":
                entityType = EntityType.COLUMN;
                break;
            case "columnModifier":
                entityType = EntityType.MODIFIER;
                break;
            case "filter":
                entityType = EntityType.FILTER;
                break;
            case "percent":
                entityType = EntityType.PERCENT;
                break;
            case "operator":
                entityType = EntityType.OPERATOR;
                break;
            case "time":
                entityType = EntityType.TIME;
                break;
            case "source":
                entityType = EntityType.SOURCE;
                break;
            case "number":
                entityType = EntityType.NUMBER;
                break;
            default:
                entityType = EntityType.COLUMN;
                break;
        }
        return entityType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ResolverEntity)) return false;
        ResolverEntity that = (ResolverEntity) o;
        // Type derives from the entity's id at construction, so equality rests on the wrapped
        // entity's equals plus that cached type.
        return getType() == that.getType() &&
                Objects.equals(entity, that.entity);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getType(), entity);
    }

    @Override
    public String toString() {
        return "ResolverEntity{" +
                "type=" + type +
                ", entity=" + entity +
                '}';
    }
}
