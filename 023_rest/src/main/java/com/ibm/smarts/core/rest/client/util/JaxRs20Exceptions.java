/*
 * Defines the exception types the REST client throws for error responses and for calls it could
 * not process. LocalWebApplicationException extends the JAX-RS WebApplicationException and can
 * carry an extra message that getMessage appends. ClientErrorException, RedirectionException and
 * ServerErrorException build on it, and the status-specific classes extend those.
 * ProcessingException is a separate RuntimeException branch, not a WebApplicationException, and
 * ResponseProcessingException adds the failed Response to it. Every type here is unchecked.
 */
package com.ibm.smarts.core.rest.client.util;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

@SuppressWarnings("restriction")
public class JaxRs20Exceptions {

	/**
	 * Name of the HTTP header through which a server tells a client how long to wait before
	 * retrying.
	 */
	public static final String RETRY_AFTER = "Retry-After";

	public static class LocalWebApplicationException extends WebApplicationException {
		private static final long serialVersionUID = -7218192975180169493L;

		/**
		 * Extra detail for getMessage. It is null for the constructors that take no message, and
		 * then the base message is returned unchanged.
		 */
		final String message;

		public LocalWebApplicationException(Response response) {
			super(null, response);
			this.message = null;
		}

		public LocalWebApplicationException(Throwable cause, Response response) {
			super(cause, response);
			this.message = null;
		}

		public LocalWebApplicationException(String message, Response response) {
			// The message goes into this field, not to the superclass, which receives only the
			// response.
			super(response);
			this.message = message;
		}

		@Override
		public String getMessage() {
			String superMsg = super.getMessage();
			if (message != null) {
				// Gives the superclass message, then " details: ", then the extra text, so both
				// the response-based text and the caller's detail appear.
				superMsg = superMsg + " details: " + message;
			}
			return superMsg;
		}
	}

	/**
	 * Groups the client-error types below. No status check is made here, so the caller picks the
	 * class that fits the response.
	 */
	public static class ClientErrorException extends LocalWebApplicationException {
		private static final long serialVersionUID = -4619213483367891442L;

		public ClientErrorException(Response response) {
			super(response);
		}

		public ClientErrorException(String message, Response response) {
			super(message, response);
		}
	}

	/**
	 * Extends RuntimeException directly, so a catch for WebApplicationException does not catch it.
	 * This is why CompletableFutureHelper.get tests for it separately.
	 */
	public static class ProcessingException extends RuntimeException {
		private static final long serialVersionUID = 9145338199458575779L;

		public ProcessingException(Throwable cause) {
			super(cause);
		}

		public ProcessingException(String message, Throwable cause) {
			super(message, cause);
		}

		public ProcessingException(String message) {
			super(message);
		}

		@Override
		public String getMessage() {
			String ret = super.getMessage();
			return ret;
		}
	}

	public static class BadRequestException extends ClientErrorException {
		private static final long serialVersionUID = 3551857109281411822L;

		public BadRequestException(Response response) {
			super(response);
		}

		public BadRequestException(String message, Response response) {
			super(message, response);
		}
	}

	public static class NotAuthorizedException extends ClientErrorException {
		private static final long serialVersionUID = 4463926353128404245L;

		public NotAuthorizedException(Response response) {
			super(response);
		}

		public NotAuthorizedException(String message, Response response) {
			super(message, response);
		}
	}

	public static class ForbiddenException extends ClientErrorException {
		private static final long serialVersionUID = -5743687814875000577L;

		public ForbiddenException(Response response) {
			super(response);
		}

		public ForbiddenException(String message, Response response) {
			super(message, response);
		}
	}

	/**
	 * A client error that also records whether it should be treated as a warning. The flag is
	 * fixed at construction and read through isWarning.
	 */
	public static class DataSourceException extends ClientErrorException {
		private static final long serialVersionUID = 8409187345243566348L;

		private final boolean isWarning;
		public DataSourceException(Response response, boolean isWarning) {
			super(response);
			this.isWarning = isWarning;
		}

		public DataSourceException(String message, Response response, boolean isWarning) {
			super(message, response);
			this.isWarning = isWarning;
		}

		public boolean isWarning() {
			return isWarning;
		}
	}

	public static class PreconditionFailedException extends ClientErrorException {
		private static final long serialVersionUID = -5547821235524354579L;

		public PreconditionFailedException(Response response) {
			super(response);
		}

		public PreconditionFailedException(String message, Response response) {
			super(message, response);
		}
	}

	public static class NotFoundException extends ClientErrorException {
		private static final long serialVersionUID = -2815469028649530265L;

		public NotFoundException(Response response) {
			super(response);
		}

		public NotFoundException(String message, Response response) {
			super(message, response);
		}
	}

	public static class NotAllowedException extends ClientErrorException {
		private static final long serialVersionUID = -2595624622884379425L;

		public NotAllowedException(Response response) {
			super(response);
		}

		public NotAllowedException(String message, Response response) {
			super(message, response);
		}
	}

	public static class NotAcceptableException extends ClientErrorException {
		private static final long serialVersionUID = -4425400788438105699L;

		public NotAcceptableException(Response response) {
			super(response);
		}

		public NotAcceptableException(String message, Response response) {
			super(message, response);
		}
	}

	public static class NotSupportedException extends ClientErrorException {
		private static final long serialVersionUID = -2913210136634524844L;

		public NotSupportedException(Response response) {
			super(response);
		}

		public NotSupportedException(String message, Response response) {
			super(message, response);
		}
	}

	/**
	 * Adds no state of its own. Like ServiceUnavailableException, it takes its message handling
	 * from ServerErrorException and LocalWebApplicationException.
	 */
	public static class InternalServerErrorException extends ServerErrorException {
		private static final long serialVersionUID = 257915590159811208L;

		public InternalServerErrorException(Response response) {
			super(response);
		}

		public InternalServerErrorException(String message, Response response) {
			super(message, response);
		}
	}

	public static class ServiceUnavailableException extends ServerErrorException {
		private static final long serialVersionUID = -8554443146031112882L;

		public ServiceUnavailableException(Response response) {
			super(response);
		}

		public ServiceUnavailableException(String message, Response response) {
			super(message, response);
		}
	}

	public static class ResponseProcessingException extends ProcessingException{
		private static final long serialVersionUID = 8409187265975383358L;

		/**
		 * Keeps the response that failed, so a handler can still read its status, headers or
		 * entity. RestClientHelper.buildException stores a plain response here with the message
		 * "REST exception".
		 */
		private final Response response;
		public ResponseProcessingException(Response response, Throwable cause) {
			super(cause);
			this.response = response;
		}
		public ResponseProcessingException(Response response, String message, Throwable cause) {
			super(message, cause);
			this.response = response;
		}
		public ResponseProcessingException(Response response, String message) {
			super(message);
			this.response = response;
		}

		public Response getResponse() {
			return response;
		}
	}

	public static class RedirectionException extends LocalWebApplicationException {
		private static final long serialVersionUID = -3631067247789428369L;

		public RedirectionException(Response response) {
			// The cast selects the (Throwable, Response) constructor, so neither a cause nor an
			// extra message is set.
			super((Throwable)null, response);
		}

		public RedirectionException(String message, Response response) {
			super(message, response);
		}
	}

	/**
	 * Groups the server-error types. As in RedirectionException, the cast in the first constructor
	 * sets no cause and no message.
	 */
	public static class ServerErrorException extends LocalWebApplicationException {
		private static final long serialVersionUID = 1849273289003926985L;

		public ServerErrorException(Response response) {
			super((Throwable)null, response);
		}

		public ServerErrorException(String message, Response response) {
			super(message, response);
		}
	}

}
