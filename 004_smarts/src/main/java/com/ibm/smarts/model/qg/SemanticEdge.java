package com.ibm.smarts.model.qg;

/**
 * Declares a class with no fields or methods, so it carries no data.
 */
public class SemanticEdge {
}
