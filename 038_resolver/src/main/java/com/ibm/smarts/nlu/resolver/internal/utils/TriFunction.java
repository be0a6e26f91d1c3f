package com.ibm.smarts.nlu.resolver.internal.utils;

/**
 * Function of three arguments, the three-argument form of {@link java.util.function.BiFunction}.
 *
 * @param <A>   First argument
 * @param <B>   Second argument
 * @param <C>   Third argument
 * @param <R>   Result
 */
@FunctionalInterface
public interface TriFunction<A, B, C, R> {
    /**
     * The single abstract method lets a three-argument lambda fit here.
     */
    R apply(A a, B b, C c);
}
