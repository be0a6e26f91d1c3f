package com.ibm.smarts.core.rest.client.util;

import javax.ws.rs.core.MediaType;

/**
 * Back-ports of the JAX-RS 2.0 client classes that the REST call contexts use, for a JAX-RS 1.1
 * runtime. Companion of {@link JaxRs20Exceptions}.
 */
public class JaxRs20Classes {

	/**
	 * A request body together with its media type, as in javax.ws.rs.client.Entity.
	 */
	public static class Entity<T> {
		private final T entity;

		private Entity(T entity) {
			this.entity = entity;
		}

		/**
		 * The body may be null; call contexts then send an empty JSON object.
		 */
		public static <T> Entity<T> entity(T entity, MediaType mediaType) {
			// The media type is not kept; the Entity carries only the body.
			return new Entity<T>(entity);
		}

		public T getEntity() {
			return entity;
		}
	}

	/**
	 * Receives the outcome of a REST call, as in javax.ws.rs.client.InvocationCallback: exactly
	 * one of completed or failed is called.
	 */
	public interface InvocationCallback<T> {
		/**
		 * Java erases T at runtime, so the class to read the response as is asked for separately
		 * through getTemplateClass.
		 */
		void completed(T response);

		void failed(Throwable throwable);

		/**
		 * The class the response is read as; in JAX-RS 2.0 this came from the callback's type
		 * argument.
		 */
		Class<?> getTemplateClass();
	}
}
