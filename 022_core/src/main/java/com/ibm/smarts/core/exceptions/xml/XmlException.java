/*
 * Abstract parent of XML serialize and deserialize failures; params arrive as a plain array and
 * pass through unchanged.
 */
package com.ibm.smarts.core.exceptions.xml;

import com.ibm.smarts.core.exceptions.InternalException;

public abstract class XmlException extends InternalException {
    private static final long serialVersionUID = 36230245869794568L;

    public XmlException(Throwable cause, String message, Object[] params) {
        super(cause, message, params);
    }
}
