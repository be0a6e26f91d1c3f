/*
 * Counts overlapping operations and the time they take, for metrics reporting. CountTally keeps
 * the number of operations now open, how many were ever opened, the peak reached and a
 * time-weighted average of the open count. DurationTally pairs a CountTally with the summed and
 * longest elapsed nanos, and Stopwatch ties one start/end pair to a close call. A tally may have a
 * parent, and each increment, decrement or added duration is passed up to it first, so a parent
 * sums all its children. combine builds a new tally from two existing ones without changing
 * either.
 */
package com.ibm.smarts.core.util;

import java.io.Closeable;
import java.util.concurrent.atomic.AtomicLong;

/** Helper class for timing and recording timer statistics. */
public class Timer
{
    /**
     * The counters are AtomicLongs, while the time fields are plain longs that, after
     * construction, are written only inside synchronized(this) blocks in increment and decrement.
     */
    public static class CountTally extends AbstractMetrics<CountTally>
    {
        /**
         * Receives every increment and decrement of this tally before this tally updates itself;
         * null ends the chain.
         */
        public final CountTally parent;

        /**
         * Raised by increment only; decrement never lowers it, so it is the number of operations
         * ever started.
         */
        private final AtomicLong total;

        /**
         * Number of operations open right now: raised by increment, lowered by decrement.
         */
        private final AtomicLong current;

        /**
         * Highest value current has reached; it is only ever raised.
         */
        private final AtomicLong maxCurrent;

        // Sum of count times elapsed nanos; divided by trackedDurationNanos for the average
        private  long countNanos = 0L;

        /**
         * Time of the first increment; 0 means no increment yet, which is how increment decides to
         * set it.
         */
        private long firstChangeTimeNanos = 0L;

        /**
         * Time of the latest change, which is the start of the interval the next change measures.
         */
        private long lastChangeTimeNanos = 0L;

        /**
         * Sum of the intervals during which the count was above zero; this is the denominator of
         * getAverage.
         */
        private long trackedDurationNanos = 0L;

        public CountTally()
        {
            this(null, 0L, 0L, 0L);
        }

        public CountTally(CountTally parent)
        {
            this(parent, 0L, 0L, 0L);
        }

        public CountTally(CountTally parent,
                          long total,
                          long current,
                          long maxCurrent)
        {
            // Passing -1 marks the three time values as unset; the full constructor turns them
            // into 0.
            this(parent, total, current, maxCurrent, 0L, -1L, -1L, -1L);
        }

        public CountTally(CountTally parent,
                          long total,
                          long current,
                          long maxCurrent,
                          long countNanos,
                          long firstChangeTimeNanos,
                          long lastChangeTimeNanos,
                          long trackedDurationNanos)
        {
            this.parent = parent;
            this.total = new AtomicLong(total);
            this.current = new AtomicLong(current);
            this.maxCurrent = new AtomicLong(maxCurrent);
            this.countNanos = countNanos;
            // Any negative time becomes 0, the value the rest of the class treats as unset.
            this.firstChangeTimeNanos = (firstChangeTimeNanos > -1L) ? firstChangeTimeNanos : 0L;
            this.lastChangeTimeNanos = (lastChangeTimeNanos > -1L) ? lastChangeTimeNanos : 0L;
            this.trackedDurationNanos =
                (trackedDurationNanos > -1L) ? trackedDurationNanos : 0L;
        }

        @Override
        public boolean isTouched()
        {
            return total()>0;
        }

        @Override
        public long firstTouchNanos()
        {
            return firstChangeTimeNanos;
        }

        @Override
        public long lastTouchNanos()
        {
            // Falls back to the first change when no later change has been recorded.
            long ret = lastChangeTimeNanos > 0L ? lastChangeTimeNanos : firstChangeTimeNanos;
            return ret;
        }

        public long total()
        {
            return total.get();
        }

        public long maxCurrent()
        {
            return maxCurrent.get();
        }

        public long increment()
        {
            return increment(System.nanoTime());
        }

        /**
         * Returns the count before this increment, so 0 means this call opened the only running
         * operation.
         */
        public long increment(long nowNanos) {
            if (nowNanos == 0L) {
                String s = "what";
            }

            if (parent != null) {
                parent.increment(nowNanos);
            }
            total.incrementAndGet();
            long c, prev, max;
            // The first-change stamp, the interval record and the new change time are updated
            // together, so two threads cannot measure the same interval from the same start.
            synchronized (this) {
                if (this.firstChangeTimeNanos == 0L) {
                    this.firstChangeTimeNanos = nowNanos;
                }
                c = current.incrementAndGet();
                prev = c-1L;
                max = maxCurrent.get();
                // The interval that just ended is weighted by the count that held during it, prev,
                // not by the new count c.
                recordAvgCount(prev, lastChangeTimeNanos, nowNanos);
                lastChangeTimeNanos = nowNanos;
            }
            // max was read in the first block and may be stale by now, so the second block rereads
            // both values under the lock before raising maxCurrent.
            if (c > max) {
                synchronized (this) {
                    long realCurrent = current.get();
                    long realMax = maxCurrent.get();
                    if (realCurrent > realMax) {
                        maxCurrent.set(realCurrent);
                    }
                }
            }
            return prev;
        }

        public long decrement() {
            return decrement(System.nanoTime());
        }

        /**
         * Returns the count before the decrement and leaves total untouched.
         */
        public long decrement(long nowNanos) {
            if (nowNanos == 0L) {
                String s = "what";
            }

            if (parent != null) {
                parent.decrement(nowNanos);
            }
            long prev;
            synchronized (this) {
                prev = current.getAndDecrement();
                recordAvgCount(prev, lastChangeTimeNanos, nowNanos);
                // Unlike increment, this only moves the change time forward.
                if (nowNanos > lastChangeTimeNanos) {
                    lastChangeTimeNanos = nowNanos;
                }
            }
            return prev;
        }

        @Override
        public String toString(boolean pretty,
                               int indent)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("[CountTally");
            sb.append(" total=" + total.get());
            // current is left out of the text when it is zero.
            if (current.get() > 0)
                sb.append(" current=" + current.get());
            sb.append(" maxConcurrent=" + maxCurrent.get());
            sb.append(" avgConcurrent=" + MetricsHelper.string(getAverage()));
            sb.append("]");
            String ret = sb.toString();
            return ret;
        }

        /**
         * Builds a fresh tally with the summed totals, current counts and weighted sums, the
         * larger peak, and the outer time bounds, with newParent as its parent.
         */
        public CountTally combine(CountTally newParent,
                                      CountTally other)
        {
            long newFirstChangeNanos = getNonZeroMin(this.firstChangeTimeNanos, other.firstChangeTimeNanos);
            long newLastChangeNanos = getMax(this.lastChangeTimeNanos, other.lastChangeTimeNanos);
            return new CountTally(newParent,
                                  total() + other.total(),
                                  this.current.get() + other.current.get(),
                                  Math.max(maxCurrent(), other.maxCurrent()),
                                  countNanos + other.countNanos,
                                  newFirstChangeNanos,
                                  newLastChangeNanos,
                                  getEstimatedTrackedDuration(newFirstChangeNanos, newLastChangeNanos, this, other));
        }

        /**
         * Smallest positive value, skipping the 0 that means unset; for example (0, 500, 300)
         * gives 300, and all zeros give 0.
         */
        private long getNonZeroMin(long ... ls) {
            long ret = Long.MAX_VALUE;
            for (long l : ls) {
                if (l > 0L && l < ret) {
                    ret = l;
                }
            }
            if (ret == Long.MAX_VALUE) {
                ret = 0L;
            }
            return ret;
        }

        /**
         * Largest value, never below 0; for example (0, 700) gives 700.
         */
        private long getMax(long ... ls) {
            long ret = 0L;
            for (long l : ls) {
                if (l > ret) {
                    ret = l;
                }
            }
            return ret;
        }

        /**
         * activeSpanNanos supplies each tally's start and end as _1 and _2. Spans that strictly
         * overlap, say 100–300 and 200–400, give the union length 400 − 100 = 300; spans that only
         * touch or are apart, such as 100–200 and 200–300, take the else branch.
         */
        private long getEstimatedTrackedDuration(long firstChange,
                                                 long lastChange,
                                                 CountTally left,
                                                 CountTally right) {
            Tuple2<Long,Long> leftSpan = left.activeSpanNanos();
            Tuple2<Long,Long> rightSpan = right.activeSpanNanos();
            long ret;
            if (leftSpan._1 < rightSpan._2 && rightSpan._1 < leftSpan._2) {
                // span from the earliest start to the latest end
                long newStart = Math.min(leftSpan._1, rightSpan._1);
                long newEnd = Math.max(leftSpan._2, rightSpan._2);
                ret = newEnd - newStart;
            } else {
                // otherwise sum the tracked durations
                ret = left.trackedDurationNanos + right.trackedDurationNanos;
            }

            return ret;
        }

        /**
         * Called with the lock held, and only intervals with a positive count are kept. A 0→1 step
         * at t=100 records nothing; 1→2 at t=150 adds 50 to the tracked time and 1×50 to
         * countNanos; 2→1 at t=250 adds 100 and 2×100, giving totals of 150 and 250.
         */
        private void recordAvgCount(long prevCount,
                                    long prevChangeNanos, // System nanos
                                    long nowNanos)
        {
            if (prevCount > 0L) {
                long currentDuration = nowNanos - prevChangeNanos;
                trackedDurationNanos += currentDuration;
                long thisCountNanos = prevCount * currentDuration;
                countNanos += thisCountNanos;
            }
        }

        /**
         * Time-weighted mean of the count over the periods it was above zero, so idle time is
         * excluded; with the numbers from recordAvgCount this is 250 / 150 ≈ 1.67. If either sum
         * is 0 the result is 0.0.
         */
        public double getAverage()
        {
            if (trackedDurationNanos == 0L)
            {
                return 0.0;
            }
            if (countNanos == 0)
            {
                return 0.0;
            }
            double ret = (double)countNanos / (double) trackedDurationNanos;
            if (ret < 0.001) {
                String s = "?";
            }
            return ret;
        }
    }

    /**
     * Elapsed-time totals for one kind of operation; the embedded CountTally tracks how many are
     * running, and the parent links of the two follow the same chain.
     */
    public static class DurationTally extends AbstractMetrics<DurationTally>
    {
        public final DurationTally parent;

        private final AtomicLong maxNanos;

        private final AtomicLong totalNanos;

        private final Timer.CountTally count;

        public DurationTally()
        {
            this((DurationTally)null);
        }

        public DurationTally(DurationTally parent)
        {
            this(parent, 0L, 0L, null);
        }

        private DurationTally(DurationTally parent,
                              long maxNanos,
                              long totalNanos,
                              CountTally count)
        {
            this.parent = parent;
            this.maxNanos = new AtomicLong(maxNanos);
            this.totalNanos = new AtomicLong(totalNanos);
            // With no count given, the new count's parent is the parent tally's count, so
            // concurrency rolls up along the same chain as durations.
            this.count = count != null ? count : new CountTally((parent != null) ? parent.count : null);
        }

        public DurationTally combine(DurationTally newParent,
                                     DurationTally other)
        {
            // The merged count gets newParent's count as its parent, which keeps the two chains
            // matched.
            return new DurationTally(newParent,
                                     Math.max(getMaxNanos(), other.getMaxNanos()),
                                     getTotalNanos() + other.getTotalNanos(),
                                     count.combine((newParent != null ? newParent
                                                     .count : null),
                                         other.count));
        }

        @Override
        public boolean isTouched()
        {
            return getCount()>0;
        }

        @Override
        public long firstTouchNanos()
        {
            return count.firstTouchNanos();
        }

        @Override
        public long lastTouchNanos()
        {
            return count.lastTouchNanos();
        }

        /**
         * Number of started operations, taken from the count's total, including those still
         * running.
         */
        public long getCount() {
            return count.total();
        }

        public long getTotalNanos() {
            return totalNanos.get();
        }

        public long getAverageNanos()
        {
            if (getCount() == 0L) {
                return 0L;
            } else {
                // Integer division truncates: 10 ns over 3 operations gives 3.
                return getTotalNanos() / getCount();
            }
        }

        public long getMaxNanos() {
            return maxNanos.get();
        }

        public long durationStart() {
            long nowNanos = System.nanoTime();
            return durationStart(nowNanos);
        }

        /**
         * Only opens a count entry; the returned stamp is what durationEnd(start, end) later
         * subtracts.
         */
        public long durationStart(long nowNanos) {
            count.increment(nowNanos);
            return nowNanos;
        }

        /**
         * Closes an operation in the count only; no duration is added.
         */
        public long durationEndNow() {
            return durationEnd(System.nanoTime());
        }

        private long durationEnd(long nowNanos) {
            count.decrement(nowNanos);
            return nowNanos;
        }

        public long durationEndNow(long startNanos)
        {
            long nowNanos = System.nanoTime();
            return durationEnd(startNanos, nowNanos);
        }

        /**
         * Decrements the count, then adds end − start to the duration totals; for example, start
         * 1000 and end 1500 add 500.
         */
        public long durationEnd(long startNanos,
                               long endNanos) {
            durationEnd(endNanos);
            long durationNanos = endNanos - startNanos;
            addDuration(durationNanos);
            return endNanos;
        }

        /**
         * Updates the parent chain first. The count is not touched, so a duration added directly
         * is averaged over however many operations the count has seen. The peak is rechecked under
         * the lock, and every write to maxNanos happens there, so a smaller value cannot replace a
         * larger one.
         */
        public void addDuration(long durationNanos) {
            if (parent != null) {
                parent.addDuration(durationNanos);
            }
            totalNanos.addAndGet(durationNanos);
            long maxOrig = maxNanos.get();
            if (maxOrig < durationNanos) {
                synchronized (this) {
                    long maxNow = maxNanos.get();
                    if (maxNow < durationNanos) {
                        maxNanos.set(durationNanos);
                    }
                }
            }
        }

        /**
         * Average number of operations running at once, not an average duration; getAverageNanos
         * gives that.
         */
        public double getAverage()
        {
            return count.getAverage();
        }

        @Override
        public String toString(boolean pretty,
                               int indent)
        {
            StringBuilder sb = new StringBuilder();
            long c = count.total();
            String durationStr = durationString(totalNanos.get());
            // With more than one operation the full breakdown is printed, with the count shown
            // through its own toString; otherwise only the raw count and total appear.
            if (c > 1L)
            {
                sb.append("[count=" + count);
                sb.append(" duration=[");
                sb.append("totalMs=" + durationStr);
                sb.append(" maxMs=" + durationString(getMaxNanos()));
                sb.append(" avgMs=" + durationString(getAverageNanos()));
                sb.append("]");
            } else {
                sb.append("[count=" + c);
                sb.append(" durationMs=" + durationStr);
            }
            sb.append("]");

            String ret = sb.toString();
            return ret;
        }
    }


    /**
     * Starts timing when built and records the duration when closed, so a try-with-resources block
     * times its body; each close call decrements and records again.
     */
    public static class Stopwatch implements Closeable {
        private final long startNanos;
        private final DurationTally counters;

        public Stopwatch(DurationTally counters) {
            this.startNanos = counters.durationStart();
            this.counters = counters;
        }

        @Override
        public void close() {
            counters.durationEndNow(startNanos);
        }
    }

    /**
     * Formats nanos through MetricsHelper for the Ms fields above.
     */
    private static String durationString(long nanos) {
        return MetricsHelper.stringForNanosToMillis(nanos);
    }
}
