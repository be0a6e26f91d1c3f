/*
 * Artifact content kinds; each toJSON returns text equal to its constant name.
 */
package com.ibm.smarts.ca.core.impl.contentrecommender;

/**
 * Type of the content recommender artifact.
 */
public enum ContentType {

    TEXT("TEXT"),
    CHART("CHART"),
    COLLECTION("COLLECTION");

    private String name;

    ContentType(String name) {
        this.name = name;
    }

    public String toJSON() {
        return name;
    }
}
