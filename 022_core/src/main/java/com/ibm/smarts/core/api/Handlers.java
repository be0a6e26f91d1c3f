/*
 * Wraps functions, suppliers and runnables so that each run records queued and working time in the
 * request context's AsyncMetrics. At trace level each run also logs start and finish lines tagged
 * with a call id. A wrapper's constructor starts the queued interval, beforeCall ends it and
 * starts the working interval, and afterCall ends the working interval. afterCall sits in a
 * finally block, so failed calls are timed too. The handle methods run a handler through such a
 * wrapper and rethrow ServiceException as is, wrapping any other Throwable in InternalException.
 * An InternalException is logged and printed, and the optional cleanup runs whether the handler
 * succeeds or fails.
 */
package com.ibm.smarts.core.api;

import com.ibm.smarts.core.async.AsyncMetrics;
import com.ibm.smarts.core.exceptions.ClientException;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.exceptions.ServiceException;
import com.ibm.smarts.core.util.MetricsHelper;
import com.ibm.smarts.core.util.RequestContext;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base interface for Api/Handler type interfaces.
 * Defines helper routines for exception handling, wrapping other functions, etc.
 */
@SuppressWarnings("unused")
public interface Handlers {
  static final Logger LOGGER = LoggerFactory.getLogger(Handlers.class);

  /**
   * Carries the object whose class name appears in trace lines as the owner of a wrapped call.
   */
  public static class OnBehalfOf {
    public final Object object;
    public OnBehalfOf(Object object) {
      this.object = object;
    }
  }

  static OnBehalfOf onBehalfOf(Object api) {
    return new OnBehalfOf(api);
  }

  /**
   * Holds the timing state for one wrapped operation. Call beforeCall, run the work, then call
   * afterCall; a wrapper is built for a single run.
   */
  class __AbstractWrappedOperation__<R> {
    protected final Object onBehalfOf;
    protected final RequestContext ctx;
    public final long callId;
    protected final long createNanos;
    private final AsyncMetrics asyncMetrics;
    protected final long startQueuedNanos;
    protected long startWorkingNanos = 0L;
    
    protected __AbstractWrappedOperation__(OnBehalfOf onBehalfOf, RequestContext ctx) {
      this(-1L, onBehalfOf, ctx);
    }

    protected __AbstractWrappedOperation__(long createTs, OnBehalfOf onBehalfOf, RequestContext ctx) {
      // With no OnBehalfOf, the wrapper itself is the owner, so trace lines show the wrapper's own
      // class name.
      this.onBehalfOf = onBehalfOf != null ? onBehalfOf.object : this;
      this.ctx = ctx;
      // Each wrapper takes its id from the context at construction, not when it runs.
      this.callId = ctx.nextCallId();
      this.asyncMetrics = ctx.asyncMetrics();
      // The value -1 means "created now". Any other value is read as a currentTimeMillis timestamp
      // and moved onto the nanoTime scale.
      this.createNanos = createTs == -1L ? System.nanoTime() : estimateNanosFromTs(createTs);
      this.startQueuedNanos = asyncMetrics.queued.durationStart();
    }

    /**
     * Maps a wall-clock timestamp onto System.nanoTime by subtracting its age. For example, a
     * timestamp 5 ms old gives nanoTime now minus 5,000,000. Precision is whole milliseconds, and
     * the two clocks are read one after the other.
     */
    private static long estimateNanosFromTs(long ts) {
      long nowNanos = System.nanoTime();
      long nowTs = System.currentTimeMillis();
      long diffMs = nowTs - ts;
      long diffNanos = diffMs * 1_000_000L;
      long ret = nowNanos - diffNanos;
      return ret;
    }

    protected final void beforeCall() {
      // Closes the queued interval started in the constructor and reuses its end time as the
      // working start, so the two intervals neither overlap nor leave a gap.
      startWorkingNanos = asyncMetrics.queued.durationEndNow(startQueuedNanos);
      asyncMetrics.working.durationStart(startWorkingNanos);
      if (LOGGER.isTraceEnabled()) {
        StringBuilder sb = new StringBuilder();
        sb.append("[TRACE] call=" + callId + " start");
        sb.append(" time=" + System.currentTimeMillis());
        sb.append(" class=" + onBehalfOf.getClass().getSimpleName());
        // The logged queue time runs from createNanos, which may be an estimated earlier
        // timestamp, rather than from startQueuedNanos.
        sb.append(" queued ms=" + MetricsHelper.stringForNanosToMillis(startWorkingNanos - createNanos));
        String traceMsg = sb.toString();
        LOGGER.trace(traceMsg);
      }
    }

    protected final void afterCall(R ret) {
      // Closes the working interval opened in beforeCall. The ret value is used only in the trace
      // line.
      long finishNanos = asyncMetrics.working.durationEndNow(startWorkingNanos);
      if (LOGGER.isTraceEnabled()) {
        StringBuilder sb = new StringBuilder();
        sb.append("[TRACE] call=" + callId + " finish");
        sb.append(" time=" + System.currentTimeMillis());
        sb.append(" class=" + onBehalfOf.getClass().getSimpleName());
        sb.append(" duration ms=" + MetricsHelper.stringForNanosToMillis(finishNanos - startWorkingNanos));
        sb.append(" returning=" + ret);
        String traceMsg = sb.toString();
        LOGGER.trace(traceMsg);
      }
    }
  }

  final class WrappedFunction<T, R> extends __AbstractWrappedOperation__<R> implements Function<T, R> {
    private final Function<T, R> func;
    protected WrappedFunction(OnBehalfOf onBehalfOf, RequestContext ctx, Function<T, R> func) {
      super(onBehalfOf, ctx);
      this.func = func;
    }
    @Override
    public R apply(T t) {
      beforeCall();
      // If func throws, ret stays null, so afterCall logs returning=null and the exception still
      // propagates.
      R ret = null;
      try {
        ret = func.apply(t);
      } finally {
        afterCall(ret);
      }
      return ret;
    }
  }

  final class WrappedSupplier<R> extends __AbstractWrappedOperation__<R> implements Supplier<R> {
    private final Supplier<R> supplier;
    protected WrappedSupplier(OnBehalfOf onBehalfOf, RequestContext ctx, Supplier<R> supplier) {
      super(onBehalfOf, ctx);
      this.supplier = supplier;
    }
    @Override
    public R get() {
      beforeCall();
      R ret = null;
      try {
        ret = supplier.get();
      } finally {
        afterCall(ret);
      }
      return ret;
    }
  }

  /**
   * Only the runnable wrapper accepts a creation timestamp, so time spent before construction can
   * be counted as queued.
   */
  final class WrappedRunnable extends __AbstractWrappedOperation__<Void> implements Runnable {
    private final Runnable runnable;
    protected WrappedRunnable(long createdTs, OnBehalfOf onBehalfOf, RequestContext ctx, Runnable runnable) {
      super(createdTs, onBehalfOf, ctx);
      this.runnable = runnable;
    }
    @Override
    public void run() {
      beforeCall();
      try {
        runnable.run();
      } finally {
        afterCall(null);
      }
    }
  }


  default <T, R> Function<T, R> wrap(RequestContext ctx, Function<T, R> func) {
    // Uses this interface instance as the owner shown in trace lines.
    return wrap(onBehalfOf(this), ctx, func);
  }

  default <T, R> Function<T, R> wrap(OnBehalfOf onBehalfOf, RequestContext ctx, Function<T, R> func) {
    return new WrappedFunction<>(onBehalfOf, ctx, func);
  }





  default <R> Supplier<R> wrap(RequestContext ctx, Supplier<R> supplier) {
    return wrap(onBehalfOf(this), ctx, supplier);
  }

  default <R> Supplier<R> wrap(OnBehalfOf onBehalfOf, RequestContext ctx, Supplier<R> supplier) {
    return new WrappedSupplier<>(onBehalfOf, ctx, supplier);
  }





  default WrappedRunnable wrap(RequestContext ctx, Runnable runnable) {
    return wrap(onBehalfOf(this), ctx, runnable);
  }



  default WrappedRunnable wrap(long createdTs, RequestContext ctx, Runnable runnable) {
    return wrap(createdTs, onBehalfOf(this), ctx, runnable);
  }

  default WrappedRunnable wrap(OnBehalfOf onBehalfOf, RequestContext ctx, Runnable runnable) {
    return wrap(-1L, onBehalfOf, ctx, runnable);
  }

  default WrappedRunnable wrap(long createdTs, OnBehalfOf onBehalfOf, RequestContext ctx, Runnable runnable) {
    return new WrappedRunnable(createdTs, onBehalfOf, ctx, runnable);
  }
  







  /**
   * Passes a null cleanup, so nothing runs after the handler.
   */
  default <T> T handle(RequestContext ctx, Function<RequestContext, T> handler) {
    return handle(onBehalfOf(this), ctx, handler, (Consumer<RequestContext>)null);
  }

  default <T> T handle(RequestContext ctx, Function<RequestContext, T> handler, Consumer<RequestContext> cleanUp) {
    return handle(onBehalfOf(this), ctx, handler, cleanUp);
  }

  default <T> T handle(OnBehalfOf onBehalfOf, RequestContext ctx, Function<RequestContext, T> handler) {
    return handle(onBehalfOf, ctx, handler, (Consumer<RequestContext>)null);
  }

  default <T> T handle(OnBehalfOf onBehalfOf, RequestContext ctx, Function<RequestContext, T> handler, Consumer<RequestContext> cleanUp) {
    // The wrapper times the handler call and emits its trace lines; this method adds exception
    // translation and cleanup around it.
    Function<RequestContext, T> wrapped = wrap(onBehalfOf, ctx, handler);
    // Draws a second id, separate from the one the wrapper took, and uses it only to tag the error
    // log.
    long callId = ctx.nextCallId();
    T ret = null;
    try {
      try {
        ret = wrapped.apply(ctx);
      } catch (ServiceException serex) {
        // A ServiceException is rethrown unchanged instead of being wrapped.
        throw serex;
      } catch (Throwable ex) {
        // Any other failure becomes an InternalException whose message names the handler class and
        // the original message.
        throw new InternalException(ex, "handler=" + handler.getClass().getName() + " \\nMessage=" + ex.getMessage() + "\n");
      }
    } catch (ClientException cex) {
      // A ClientException is rethrown without any logging.
      throw cex;
    } catch (InternalException svcEx) {
      // An internal failure is logged with the call id and also printed to standard error before
      // being rethrown.
      LOGGER.error("call=" + callId, svcEx);
      svcEx.printStackTrace();
      throw svcEx;
    } finally {
      // Cleanup runs on success and on every exception path, after the wrapper has finished its
      // timing.
      if (cleanUp != null) {
        cleanUp.accept(ctx);
      }
    }
    return ret;
  }
}
