package com.ibm.smarts.combinations.generator.exceptions;

/**
 * signal that there is a user requested for a hierarchy and there is no hierarchy related to term.
 */
public class NoHierarchyExistException extends Exception {
    /**
     * A fixed serialVersionUID keeps serialized instances compatible as long as it stays
     * unchanged.
     */
    private static final long serialVersionUID = 5344379180382391166L;

    /**
     * Checked exception, raised when a term has no related hierarchy.
     */
    public NoHierarchyExistException(String msg) {
        super(msg);
    }

    public NoHierarchyExistException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
}
