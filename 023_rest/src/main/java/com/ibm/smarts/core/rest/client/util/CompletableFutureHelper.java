/*
 * Blocks on a CompletableFuture and turns its failures into unchecked exceptions for REST callers.
 * An interrupt is logged and rethrown as an InternalException. An ExecutionException is unwrapped:
 * a ProcessingException or WebApplicationException cause is rethrown unchanged, and any other
 * cause is logged and wrapped in an InternalException.
 */
package com.ibm.smarts.core.rest.client.util;

import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.ProcessingException;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import javax.ws.rs.WebApplicationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("restriction")
public class CompletableFutureHelper {
	private CompletableFutureHelper() {}

	private static final Logger LOGGER = LoggerFactory.getLogger(CompletableFutureHelper.class);

	public static <T> T get(CompletableFuture<T> future) throws WebApplicationException {
		try {
			return future.get();
		} catch (InterruptedException e) {
			LOGGER.error("Interrupted getting value from future", e);
			// future.get() clears the interrupt status before throwing, so it is set again here.
			// Code further up the stack can then still see that the thread was interrupted.
			Thread.currentThread().interrupt();
			throw new InternalException(e, "Interrupted getting value from future");
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof ProcessingException) {
				ProcessingException rpex = (ProcessingException)cause;
				throw rpex;
			} else if (cause instanceof WebApplicationException) {
				throw (WebApplicationException)cause;
			}
			LOGGER.error(String.format("REST call failed caused by: %s", cause.getMessage()), cause);
			throw new InternalException(cause, String.format("REST call failed caused by: %s", cause.getMessage()));
		}
	}
}
