/*
 * Internal exception for failed XML deserialization, reported with status 500 and the
 * internalError message.
 */
package com.ibm.smarts.core.exceptions.xml;

public class XmlDeserializeException extends XmlException {
    private static final long serialVersionUID = -2226076132525913928L;

    public XmlDeserializeException(Throwable cause, String message, Object ... params) {
        super(cause, message, params);
    }

}
