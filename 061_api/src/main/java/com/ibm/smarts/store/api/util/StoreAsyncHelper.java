package com.ibm.smarts.store.api.util;

import com.ibm.smarts.core.exceptions.InternalException;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Waits on the futures of the asynchronous store calls for their synchronous counterparts.
 */
public class StoreAsyncHelper {
	private StoreAsyncHelper() {}

	private static final Logger LOGGER = LoggerFactory.getLogger(StoreAsyncHelper.class);

	/**
	 * Blocks until the future completes and unwraps its failure, so callers see the store's own
	 * runtime exception rather than an ExecutionException.
	 */
	public static <T> T get(CompletableFuture<T> future) {
		try {
			// Waits without a timeout.
			return future.get();
		} catch (InterruptedException e) {
			LOGGER.error("Interrupted getting value from future", e);
			// Restores the interrupt flag cleared by catching InterruptedException.
			Thread.currentThread().interrupt();
			// Callers see an InternalException with the interrupt flag set again.
			throw new InternalException(e, "Interrupted getting value from future");
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			// Runtime exceptions (the store exceptions among them) are rethrown unchanged; checked
			// ones and errors are logged and wrapped in InternalException.
			if (cause instanceof RuntimeException) {
				throw (RuntimeException)cause;
			}
			// The same text is both logged here and carried by the thrown exception.
			LOGGER.error(String.format("Store call failed caused by: %s", cause.getMessage()), cause);
			throw new InternalException(cause, String.format("Store call failed caused by: %s", cause.getMessage()));
		}
	}
}
