package com.ibm.smarts.nlu.resolver.resolution.entity;

/**
 * Classification of the entity supported in the resolver intent schema
 */
public enum EntityType {
    /**
     * Each id is the string stored in Entity.getId(). ResolverEntity maps these strings to the
     * enum values by hand.
     */
    COLUMN("column"),
    MODIFIER("columnModifier"),
    SOURCE("source"),
    FILTER("filter"),
    TIME("time"),
    NUMBER("number"),
    PERCENT("percent"),
    OPERATOR("operator"),
    /**
     * ResolverEntity never assigns UNKNOWN, because ids it does not recognise are mapped to
     * COLUMN.
     */
    UNKNOWN("UNKNOWN");

    private String id;

    EntityType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
