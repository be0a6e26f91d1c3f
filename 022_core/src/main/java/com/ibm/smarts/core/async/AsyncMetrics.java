/*
 * Collects four duration tallies for asynchronous work: time spent queued, working, in callbacks
 * and blocked. Each tally is created with the matching tally of an optional parent AsyncMetrics.
 * combine merges two metrics into a new object, combining the parents first so that the merged
 * tallies are linked to the merged parent. toString prints only the touched tallies and, when more
 * than one has time, each one's percentage share of the total.
 */
package com.ibm.smarts.core.async;

import com.ibm.smarts.core.util.AbstractMetrics;
import com.ibm.smarts.core.util.Timer;

@SuppressWarnings("unused")
public final class AsyncMetrics extends AbstractMetrics<AsyncMetrics> {

  public final AsyncMetrics parent;

  public final Timer.DurationTally queued;
  public final Timer.DurationTally working;
  public final Timer.DurationTally callbacks;
  public final Timer.DurationTally blocked;

  public AsyncMetrics() {
    this(null);
  }

  public AsyncMetrics(AsyncMetrics parent) {
    this(parent, null, null, null, null);
  }

  private AsyncMetrics(AsyncMetrics parent, Timer.DurationTally queued, Timer.DurationTally working,
      Timer.DurationTally callbacks, Timer.DurationTally blocked) {
    this.parent = parent;
    // A tally passed in, as combine does, is used as is. Otherwise a new tally is made with the
    // parent's matching tally, or with null when there is no parent.
    this.queued = queued != null ? queued : new Timer.DurationTally(parent != null ? parent.queued : null);
    this.working = working != null ? working : new Timer.DurationTally(parent != null ? parent.working : null);
    this.callbacks = callbacks != null ? callbacks
        : new Timer.DurationTally(parent != null ? parent.callbacks : null);
    this.blocked = blocked != null ? blocked : new Timer.DurationTally(parent != null ? parent.blocked : null);
  }

  @Override
  public boolean isTouched() {
    return isTouched(new Timer.DurationTally[] { queued, working, callbacks, blocked });
  }

  @Override
  public long firstTouchNanos() {
    return minNonZero(queued.firstTouchNanos(), working.firstTouchNanos(), callbacks.firstTouchNanos(),
        blocked.firstTouchNanos());
  }

  @Override
  public long lastTouchNanos() {
    return max(queued.lastTouchNanos(), working.lastTouchNanos(), callbacks.lastTouchNanos(), blocked.lastTouchNanos());
  }

  public AsyncMetrics combine(AsyncMetrics other) {
    AsyncMetrics newParent = null;
    // If either side has a parent, a missing parent is replaced by an empty AsyncMetrics so the
    // two can still be combined. If neither side has a parent, the result has none.
    if (parent != null || other.parent != null) {
      AsyncMetrics thisParent = parent != null ? parent : new AsyncMetrics();
      AsyncMetrics otherParent = other.parent != null ? other.parent : new AsyncMetrics();
      newParent = thisParent.combine(otherParent);
    }

    return combine(newParent, other);
  }

  public AsyncMetrics combine(AsyncMetrics newParent, AsyncMetrics other) {
    // Each tally is combined with other's, using the new parent's matching tally. The parent field
    // of other is not consulted here.
    return new AsyncMetrics(newParent,
        queued.combine(newParent != null ? newParent.queued : null, other.queued),
        working.combine(newParent != null ? newParent.working : null, other.working),
        callbacks.combine(newParent != null ? newParent.callbacks : null, other.callbacks),
        blocked.combine(newParent != null ? newParent.blocked : null, other.blocked)
    );
  }

  /**
   * Each call returns a new stopwatch bound to the shared working tally.
   */
  public Timer.Stopwatch working() {
    return new Timer.Stopwatch(working);
  }

  public Timer.Stopwatch blocked() {
    return new Timer.Stopwatch(blocked);
  }

  public Timer.Stopwatch callback() {
    return new Timer.Stopwatch(callbacks);
  }

  @Override
  public String toString(boolean pretty, int indent) {
    StringBuilder sb = new StringBuilder();
    sb.append("[AsyncMetrics");

    final int touchedCount = countTouched(new Timer.DurationTally[] { queued, working, callbacks, blocked });
    // With exactly one touched tally the output stays on one line after a space; otherwise
    // linePrefix decides the layout.
    final String prefix = touchedCount == 1 ? " " : linePrefix(pretty, indent);

    if (queued.isTouched()) {
      sb.append(prefix + "queued=" + queued.toString(pretty, indent + 1));
    }
    if (working.isTouched()) {
      sb.append(prefix + "working=" + working.toString(pretty, indent + 1));
    }
    if (callbacks.isTouched()) {
      sb.append(prefix + "callbacks=" + callbacks.toString(pretty, indent + 1));
    }
    if (blocked.isTouched()) {
      sb.append(prefix + "blocked=" + blocked.toString(pretty, indent + 1));
    }

    // Passes four values in the order queued, working, callbacks, blocked, matching indexes 0 to 3
    // below.
    double[] percentages = getPercents(queued.getTotalNanos(), working.getTotalNanos(), callbacks.getTotalNanos(),
        blocked.getTotalNanos());
    // Shares are printed only when at least two tallies have nonzero time, since a lone tally
    // would always show 100.
    if (countValues(percentages) > 1) {
      sb.append(linePrefix(pretty, indent) + "percentages=[");
      maybePrint(sb, "queued", percentages[0]);
      maybePrint(sb, "working", percentages[1]);
      maybePrint(sb, "callbacks", percentages[2]);
      maybePrint(sb, "blocked", percentages[3]);
      sb.append("]");
    }

    sb.append("]");
    String ret = sb.toString();
    return ret;
  }

  private static void maybePrint(StringBuilder sb, String name, double value) {
    // Zero shares are skipped, and each printed entry is followed by a space.
    if (value > 0) {
      sb.append(name);
      sb.append("=");
      sb.append(format(value));
      sb.append(" ");
    }
  }

  private static int countValues(double... ds) {
    int ret = 0;
    for (double d : ds) {
      if (d > 0) {
        ret++;
      }
    }
    return ret;
  }

  public static String format(double d) {
    // Prints two decimals in a field at least three wide, so 33.333 becomes 33.33, using the
    // default locale.
    String ret = String.format("%3.2f", d);
    return ret;
  }

  public double[] getPercents() {
    // Unlike toString, this form omits callbacks, so shares are of queued plus working plus
    // blocked and occupy indexes 0 to 2.
    return getPercents(queued.getTotalNanos(), working.getTotalNanos(), blocked.getTotalNanos());
  }

  /**
   * Each share is a value times 100 divided by the total. For inputs 1 and 3 the total is 4,
   * giving 25.0 and 75.0. When the total is zero every share is 0, and no inputs give an empty
   * array.
   */
  public static double[] getPercents(long... values) {
    double[] ret = new double[values.length];
    double total = sum(values);
    for (int i = 0; i < values.length; ++i) {
      if (total == 0) {
        ret[i] = 0;
      } else {
        long v = values[i];
        double p = v * 100L / total;
        ret[i] = p;
      }
    }
    return ret;
  }

  public static long sum(long... values) {
    long ret = 0;
    for (long v : values) {
      ret += v;
    }
    return ret;
  }

}
