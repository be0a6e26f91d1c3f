/*
 * Six public string constants, each value spelling its own field name; the class declares nothing
 * else.
 */
package com.ibm.smarts.pipeline.constants;

public class TaskIOConstants {
    public static final String SMART_MODULE_SKELETON = "SMART_MODULE_SKELETON";
    public static final String TOKENS = "TOKENS";
    public static final String SAMPLES = "SAMPLES";
    public static final String PREDICTIONS = "PREDICTIONS";
    public static final String CONCEPTS = "CONCEPTS";
    public static final String PUBLISHED = "PUBLISHED";
}
