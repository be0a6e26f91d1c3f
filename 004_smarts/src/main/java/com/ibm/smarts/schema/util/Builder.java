package com.ibm.smarts.schema.util;

import java.util.function.Consumer;

/**
 * Fluent builder for the schema beans, which only have a no-arg constructor and setters:
 * {@code Builder.create(Status.class).with(s -> s.setMessage(m)).build()}.
 */
public class Builder<T> {

	private final T instance;

	private Builder(T instance) {
		this.instance = instance;
	}

	/**
	 * Creates the instance at once through the class's public no-arg constructor; a class without
	 * one throws IllegalArgumentException.
	 */
	public static <T> Builder<T> create(Class<T> clazz) {
		try {
			// A no-arg constructor that is not public, an abstract class, or a constructor that
			// throws all end as IllegalArgumentException. The cause is kept.
			return new Builder<>(clazz.getDeclaredConstructor().newInstance());
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot instantiate " + clazz.getName(), e);
		}
	}

	/**
	 * Applies the setter (or any change) to the instance right away, in call order.
	 */
	public Builder<T> with(Consumer<T> setter) {
		setter.accept(instance);
		return this;
	}

	/**
	 * This returns the same object every time, so a later with() call also changes an instance
	 * that was already built.
	 */
	public T build() {
		return instance;
	}
}
