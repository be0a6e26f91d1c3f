package com.ibm.bi.platform.moser.common.utils;

import com.ibm.bi.platform.commons.messages.IMessageKey;
import com.ibm.bi.platform.commons.messages.Message;
import com.ibm.bi.platform.moser.common.exceptions.MoserError;
import com.ibm.json.java.JSONObject;

import java.util.Locale;

import javax.ws.rs.core.Response;

/**
 * Base of the module's exceptions. It is unchecked, so it can be thrown from methods without
 * throws clauses. It carries a message key and the inserts of its message; the text is looked up
 * in the key's bundle for the locale asked for. The HTTP status defaults to 500 (Internal Server
 * Error); subclasses overwrite httpStatus or call setHTTPStatus.
 */
public class MoserException extends RuntimeException implements ILocalizable {

	private static final long serialVersionUID = -5470427870367155781L;

	/**
	 * HTTP status reported to the client for this exception.
	 */
	protected int httpStatus = Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();

	private final IMessageKey messageKey;
	private final Object[] inserts;

	/**
	 * Wraps an exception that has no key of its own; its localized message becomes the insert of
	 * the general error message.
	 */
	public MoserException(Throwable cause) {
		// Throws NullPointerException when cause is null, because its message is read before the
		// constructor runs.
		this(MoserError.GENERAL_ERROR, cause, cause.getLocalizedMessage());
	}

	public MoserException(IMessageKey.Param0 key) {
		// Passes an explicit empty array, so the stored inserts are never null for keys without
		// parameters.
		this(key, null, new Object[0]);
	}

	public MoserException(IMessageKey.Param1 key, String insert1) {
		this(key, null, insert1);
	}

	public MoserException(IMessageKey.Param1 key, String insert1, Throwable cause) {
		this(key, cause, insert1);
	}

	public MoserException(IMessageKey.Param2 key, String insert1, String insert2) {
		this(key, null, insert1, insert2);
	}

	public MoserException(IMessageKey.Param2 key, String insert1, String insert2, Throwable cause) {
		this(key, cause, insert1, insert2);
	}

	/**
	 * Every public constructor ends here; the key and inserts are kept so the message can be
	 * rebuilt later in any locale.
	 */
	private MoserException(IMessageKey key, Throwable cause, Object... inserts) {
		// The exception's own message is built once in the default locale;
		// getLocalizedMessage(Locale) rebuilds the text from the stored key and inserts for the
		// locale asked for.
		super(new Message(key, inserts).getMessage(Locale.getDefault()), cause);
		this.messageKey = key;
		this.inserts = inserts;
	}

	/**
	 * Sets the HTTP status reported to the client.
	 * 
	 * @param status HTTP response code
	 */
	protected void setHTTPStatus(int status) {
		this.httpStatus = status;
	}

	@Override
	public IMessageKey getMessageKey() {
		return messageKey;
	}

	/**
	 * Returns the error code of the message key, e.g. MSR-GEN-0001.
	 */
	public String getErrorCode() {
		return messageKey.getErrorCode();
	}

	/**
	 * Returns the message text from the key's bundle in the given locale, with the inserts filled
	 * in.
	 */
	@Override
	public String getLocalizedMessage(Locale locale) {
		return new Message(messageKey, inserts).getMessage(locale);
	}

	/**
	 * Returns the error entity sent to the client: a JSONObject with the error code under "code"
	 * and the localized message under "msg". Subclasses may add keys to it.
	 */
	@SuppressWarnings("unchecked")
	public Object getRESTResponseEntity(Locale locale) {
		JSONObject entity = new JSONObject();
		entity.put("code", getErrorCode());
		entity.put("msg", getLocalizedMessage(locale));
		return entity;
	}
}
