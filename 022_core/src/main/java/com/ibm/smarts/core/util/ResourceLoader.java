/*
 * Runs a supplier once on a background thread and gives every caller the same future for its
 * result. The first getAsync call wins a compare-and-set, starts the task and then releases a
 * latch. Every other caller waits on that latch, so it never reads the future field before it is
 * assigned. By default loading starts in the constructor; with loadOnDemand it starts on the first
 * get or getAsync.
 */
package com.ibm.smarts.core.util;

import com.ibm.smarts.core.exceptions.InternalException;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

public class ResourceLoader<T> {

    public static class ResourceLoadException extends InternalException {
        private static final long serialVersionUID = 2380190873765220952L;
        public ResourceLoadException(Throwable cause, String message, Object... params) {
            super(cause, message, params);
        }
    }

    private CompletableFuture<T> future = null;
    private final AtomicBoolean isLoadStarted = new AtomicBoolean(false);
    private final CountDownLatch futureIsPresent = new CountDownLatch(1);
    private final AtomicBoolean isResourceAvailable = new AtomicBoolean(false);
    private final Supplier<T> supplier;

    public ResourceLoader(Supplier<T> supplier) {
        this(false, supplier);
    }
    public ResourceLoader(boolean loadOnDemand, Supplier<T> supplier) {
        this.supplier = supplier;
        if (!loadOnDemand) {
            getAsync();
        }
    }

    public boolean isLoadStarted() {
        // Reads the latch instead of the flag, so this turns true only once the future is
        // published, not when a thread has merely won the race.
        return futureIsPresent.getCount() == 0;
    }

    public boolean isResourceAvailable() {
        return isResourceAvailable.get();
    }

    public T get() {
        CompletableFuture<T> f = getAsync();
        try {
            // Blocks until the supplier finishes; an exception from the supplier arrives as
            // ExecutionException and is rewrapped around its cause.
            return f.get();

        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ResourceLoadException(e, "Resource load interrupted");
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            throw new ResourceLoadException(cause, "Resource load threw exception");
        }
    }

    public CompletableFuture<T> getAsync() {
        if (isLoadStarted.compareAndSet(false, true)) {
            this.future =
                    CompletableFuture.supplyAsync(() -> {
                        T r = supplier.get();
                        return r;
                    });
            // thenRun fires only on normal completion, so the available flag stays false if the
            // supplier throws.
            this.future.thenRun(()->isResourceAvailable.set(true));
            futureIsPresent.countDown();
        }
        try {
            futureIsPresent.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ResourceLoadException(e, "Wait for resource load interrupted");
        }
        return this.future;
    }
}
