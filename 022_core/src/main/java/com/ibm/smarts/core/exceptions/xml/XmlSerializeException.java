/*
 * Internal exception for failed XML serialization, reported with status 500 and the internalError
 * message.
 */
package com.ibm.smarts.core.exceptions.xml;

public class XmlSerializeException extends XmlException {
    private static final long serialVersionUID = -1253391239972760057L;

    public XmlSerializeException(Throwable cause, String message, Object ... params) {
        super(cause, message, params);
    }
}
