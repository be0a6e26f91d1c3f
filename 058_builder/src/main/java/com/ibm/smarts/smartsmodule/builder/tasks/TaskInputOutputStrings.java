package com.ibm.smarts.smartsmodule.builder.tasks;

/**
 * TaskInputOutputStrings class defines all the supported inputs and outputs to the task
 * 
 *
 */
public class TaskInputOutputStrings {
    /**
     * Constants only; no instances.
     */
    private TaskInputOutputStrings() {
        // private constructor
    }

    /**
     * These values are the names tasks declare as inputs and outputs; a task's input must equal
     * some other task's output string for the two to chain.
     */
    public static final String SMART_MODULE_SKELETON = "SMART_MODULE_SKELETON";
    public static final String TOKENS = "TOKENS";
    public static final String SAMPLES = "SAMPLES";
    public static final String PREDICTIONS = "PREDICTIONS";
    public static final String CONCEPTS = "CONCEPTS";
    public static final String EMBEDDING = "EMBEDDING";
    public static final String QG_ENCODING = "QG_ENCODING";
    public static final String PUBLISHED = "PUBLISHED";
}
