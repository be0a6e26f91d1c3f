/*
 * Internal errors whose getMessage joins the client message, the raw developer message and every
 * parameter, giving detail for logs rather than clients. Constructors without a status use 500,
 * and all of them take internalError as the client message.
 */
package com.ibm.smarts.core.exceptions;

public class InternalException extends ServiceException {
    private static final long serialVersionUID = 3124327890895348936L;

    public InternalException(Throwable cause, String message, Object ... params) {
        super(cause, message, params);
    }
    
    public InternalException(Throwable cause, int httpStatus, String message, Object ... params) {
        super(cause, httpStatus, message, params);
    }
    
    public InternalException(String message, Object ... params) {
        super((Throwable)null, message, params);
    }
    
    /**
     * Returns an informative message for an internal exception.
     */
    @Override
    public String getMessage() {
        // Example: a raw message "bad" with params {"x", null} gives "<client message>:
        // message='bad' param-0='x' param-1=null".
        StringBuilder sb = new StringBuilder();
        sb.append(getClientMessage());
        sb.append(": message='" + getRawMessage() + "'");
        if (params != null) {
            for (int i=0; i<params.length; i++) {
                String valString = toString(params[i]);
                sb.append(" param-" + i + "=" + valString);
            }
        }
        String ret = sb.toString();
        return ret;
    }
    
    /**
     * Strings are single-quoted, null prints as null, and object arrays recurse as array(a, b), so
     * nested arrays expand at every level.
     */
    private String toString(Object obj) {
        if (obj == null) {
            return "null";
        }
        
        if (obj instanceof String) {
            return "'" + obj + "'";
        }
        
        if (obj instanceof Object[]) {
            StringBuilder sb = new StringBuilder();
            Object[] arr = (Object[])obj;
            sb.append("array(");
            for (int i=0; i<arr.length; i++) {
                if (i>0) sb.append(", ");
                sb.append(toString(arr[i]));
            }
            sb.append(")");
            String ret = sb.toString();
            return ret;
        }
        return obj.toString();
    }
}
