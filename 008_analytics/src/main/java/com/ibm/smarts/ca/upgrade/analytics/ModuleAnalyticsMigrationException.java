/*
 * Checked exception for module analytics migration failures, carrying a message and optionally the
 * underlying cause.
 */
package com.ibm.smarts.ca.upgrade.analytics;

public class ModuleAnalyticsMigrationException extends Exception {

    public ModuleAnalyticsMigrationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ModuleAnalyticsMigrationException(String message) {
        super(message);
    }
}
