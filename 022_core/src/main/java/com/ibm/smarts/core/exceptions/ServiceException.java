package com.ibm.smarts.core.exceptions;

import com.ibm.smarts.core.i18n.CoreMessages;
import com.ibm.smarts.core.i18n.NLS;

/**
 * Base class for service exceptions. 
 * Here's the structure for a service exception: 
 * <ul>
 *   <li>each service exception consists of zero or more parameters (in Java {@code params} array)</li>
 *   <li>each service exception supports a client message composed of
 *       {@code msg.bind(params)}</li>
 *   <li>for friendly display, {@link #getMessage()} maps to {@link #getClientMessage()}</li>
 *   <li>{@link #getRawMessage()} returns the message passed to the underlying exception</li>
 * </ul>
 */
public abstract class ServiceException extends RuntimeException {

    private static final long serialVersionUID = -7309096392150305831L;

    /**
     * Http status returned to the client.
     */
    public final int httpStatus;

    /**
     * Internationalized message to be returned the client.
     */
    public final NLS.Message msg;

    /**
     * Raw input parameters for the generation of the client message.
     */
    public final Object[] params;

    /**
     * The super message is built before the fields are set, so msg must be non-null. For example,
     * status 404 gives "[ 404 msg=<bound text>]", and a status of 0 or less leaves the code out.
     */
    protected ServiceException(Throwable cause, int httpStatus, NLS.Message msg, Object ... params) {
        super(buildSimpleMessage(cause, httpStatus, msg, params), cause);
        this.httpStatus = httpStatus;
        this.msg = msg;
        // The array is kept as passed, not copied, so later changes by the caller show up in the
        // messages.
        this.params = params;
    }

    /**
     * String messages always map to the core internalError client message, and the given text
     * survives only as the raw message.
     */
    protected ServiceException(Throwable cause, int httpStatus, String message, Object ... params) {
        super(message, cause);
        this.httpStatus = httpStatus;
        this.msg = messages(CoreMessages.class).internalError;
        this.params = params;
    }

    protected ServiceException(Throwable cause, String message, Object ... params) {
        this(cause, 500, message, params);
    }

    /**
     * Returns the raw message for this exception.
     */
    protected String getRawMessage() {
        // Goes around the override below, which returns the client text instead.
        return super.getMessage();
    }

    /**
     * Returns the client message for this exception.
     */
    public String getClientMessage() {
        String ret = msg.bind(params);
        return ret;
    }
    
    @Override
    public String getMessage() {
        return getClientMessage();
    }

    /**
     * Returns the message bundle for the class.
     */
    protected static <T extends NLS> T messages(Class<T> clazz) {
        // Always loads the "en" bundle.
        T ret = NLS.get(clazz, "en");
        return ret;
    }

    private static String buildSimpleMessage(Throwable cause, int httpStatus, NLS.Message msg, Object[] params) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(httpStatus > 0 ? " " + httpStatus : "");
        sb.append(" msg=" + msg.bind(params));
        sb.append("]");
        String ret = sb.toString();
        return ret;
    }
}
