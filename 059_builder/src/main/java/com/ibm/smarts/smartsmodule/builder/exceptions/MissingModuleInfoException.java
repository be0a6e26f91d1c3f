/*
 * Checked exception for absent module information, carrying only a message text.
 */
package com.ibm.smarts.smartsmodule.builder.exceptions;

public class MissingModuleInfoException extends SmartsBuilderException {
    public MissingModuleInfoException(String msg) {
        super(msg);
    }
}
