package com.ibm.smarts.ca.core.impl.dashboardgenerator;

/**
 * Names the kinds of dashboard content an Artifact can refer to, and toJSON returns the text each
 * constant stores, which matches its constant name.
 */
public enum ContentType {
    TEXT("TEXT"), CHART("CHART"), COLLECTION("COLLECTION");

    private String name;

    ContentType(String name) {
        this.name = name;
    }

    public String toJSON() {
        return name;
    }
}
