/*
 * Counts and times operations in named groups. OperationMetrics maps group names to
 * OpGroupMetrics, and each group maps operation names to OpMetrics that share one per-group
 * overall OpMetrics as their parent. Each OpMetrics keeps named AtomicLong counters plus an
 * AsyncMetrics reached through working(). incrCounter and decrCounter update the parent first, so
 * a group's overall holds the sum over its operations. combine merges two trees by the union of
 * their names into new objects, summing the counters.
 */
package com.ibm.smarts.core.util;

import com.ibm.smarts.core.async.AsyncMetrics;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class OperationMetrics extends AbstractMetrics<OperationMetrics> {
  /**
   * The no-arg constructor supplies a ConcurrentHashMap, so group() gives concurrent callers one
   * instance per name; the other constructor stores the given map as is.
   */
  private final Map<String, OpGroupMetrics> groups;

  public OperationMetrics() {
    this(new ConcurrentHashMap<>());
  }

  public OperationMetrics(Map<String, OpGroupMetrics> groups) {
    this.groups = groups;
  }

  public OpGroupMetrics group(String name) {
    // Groups are created on first use with an empty overall and no operations.
    OpGroupMetrics ret = groups.computeIfAbsent(name, (n) -> {
      return new OpGroupMetrics(n);
    });
    return ret;
  }

  @Override
  public boolean isTouched() {
    return isTouched(groups.values());
  }

  @Override
  public long firstTouchNanos() {
    return firstTouchNanos(groups.values());
  }

  @Override
  public long lastTouchNanos() {
    return lastTouchNanos(groups.values());
  }

  @Override
  public String toString(boolean pretty, int indent) {
    StringBuilder sb = new StringBuilder();
    sb.append("[OperationMetrics");
    if (groups.size() > 0) {
      sb.append(" groups=[");
      String[] names = sortedStrings(groups.keySet());
      for (String name : names) {
        sb.append(linePrefix(pretty, indent) + groups.get(name).toString(pretty, indent + 1));
      }
      sb.append("]");
    }
    sb.append("]");
    String ret = sb.toString();
    return ret;
  }

  /**
   * Each group name from either side appears once in the result; a group on only one side is
   * merged with a fresh empty group, so the result never holds the input objects.
   */
  public OperationMetrics combine(OperationMetrics other) {
    Set<String> names = new HashSet<>();
    names.addAll(groups.keySet());
    names.addAll(other.groups.keySet());
    ConcurrentHashMap<String, OpGroupMetrics> map = new ConcurrentHashMap<>();
    for (String name : names) {
      OpGroupMetrics thisMetrics = groups.get(name);
      OpGroupMetrics otherMetrics = other.groups.get(name);
      OpGroupMetrics om = maybeCombine(thisMetrics, otherMetrics);
      map.put(name, om);
    }
    return new OperationMetrics(map);
  }

  /**
   * Names come from the union of both maps, so at least one argument is non-null.
   */
  private static OpGroupMetrics maybeCombine(OpGroupMetrics left, OpGroupMetrics right) {
    if (left != null && right != null) {
      return left.combine(right);
    }
    if (left == null) {
      return right.combine(new OpGroupMetrics(right.name));
    } else {
      return left.combine(new OpGroupMetrics(left.name));
    }
  }

  /**
   * Holds the operations of one group; overall has no name and no parent, and it receives the
   * counter updates and async parent link of every operation created through metrics().
   */
  public static class OpGroupMetrics extends AbstractMetrics<OpGroupMetrics> {
    public final String name;
    private final OpMetrics overall;
    private final Map<String, OpMetrics> metrics;

    public OpGroupMetrics(String name) {
      this(name, new OpMetrics(null, null), new ConcurrentHashMap<>());
    }

    private OpGroupMetrics(String name, OpMetrics overall, Map<String, OpMetrics> metrics) {
      this.name = name;
      this.overall = overall;
      this.metrics = metrics;
    }

    @Override
    public boolean isTouched() {
      // Only the operation entries count; changes that reach overall add nothing here.
      return isTouched(metrics.values());
    }

    @Override
    public long firstTouchNanos() {
      return firstTouchNanos(metrics.values());
    }

    @Override
    public long lastTouchNanos() {
      return lastTouchNanos(metrics.values());
    }

    public OpMetrics metrics(String name) {
      // On first use the operation is created with overall as its parent; computeIfAbsent keeps
      // one instance per name.
      OpMetrics ret = metrics.computeIfAbsent(name, (n) -> {
        return new OpMetrics(name, overall);
      });
      return ret;
    }

    @Override
    public String toString(boolean pretty, int indent) {
      StringBuilder sb = new StringBuilder();
      sb.append("[OpGroupMetrics name=" + name);
      if (metrics.size() > 0) {
        sb.append(" metrics=[");
        String[] names = sortedStrings(metrics.keySet());
        for (String name : names) {
          sb.append(linePrefix(pretty, indent) + metrics.get(name).toString(pretty, indent + 1));
        }
        sb.append("]");
      }
      // overall always prints after the sorted operations.
      sb.append(linePrefix(pretty, indent) + "overall=" + overall.toString(pretty, indent + 1));
      sb.append("]");
      String ret = sb.toString();
      return ret;
    }

    public OpGroupMetrics combine(OpGroupMetrics other) {
      // The merged overall gets no parent; the merged operations are parented to it, so counters
      // later added to them flow into newOverall.
      OpMetrics newOverall = overall.combine(null, other.overall);
      Set<String> names = new HashSet<>();
      names.addAll(metrics.keySet());
      names.addAll(other.metrics.keySet());
      ConcurrentHashMap<String, OpMetrics> map = new ConcurrentHashMap<>();
      for (String name : names) {
        OpMetrics thisMetrics = metrics.get(name);
        OpMetrics otherMetrics = other.metrics.get(name);
        OpMetrics om = maybeCombine(newOverall, thisMetrics, otherMetrics);
        map.put(name, om);
      }
      return new OpGroupMetrics(this.name, newOverall, map);
    }

    private static OpMetrics maybeCombine(OpMetrics overall, OpMetrics left, OpMetrics right) {
      if (left != null && right != null) {
        return left.combine(overall, right);
      }
      if (left == null) {
        return right.combine(overall, new OpMetrics(right.name, overall));
      } else {
        return left.combine(overall, new OpMetrics(left.name, overall));
      }
    }

  }

  /**
   * Holds one operation's counters and timing; each counter change here is also applied to every
   * ancestor through parent.
   */
  public static class OpMetrics extends AbstractMetrics<OpMetrics> {
    public final String name;
    public final OpMetrics parent;
    public final AsyncMetrics asyncMetrics;
    private final Map<String, AtomicLong> counters;

    /**
     * Zero means not touched yet; these are set only by counter changes, while timing through
     * working() is kept in asyncMetrics.
     */
    private long firstTouchNanos = 0;
    private long lastTouchNanos = 0;

    public OpMetrics(String name, OpMetrics parent) {
      // Passing a null AsyncMetrics makes the full constructor build one chained to the parent's
      // AsyncMetrics.
      this(name, parent, null, new ConcurrentHashMap<>());
    }

    public OpMetrics(String name, OpMetrics parent, AsyncMetrics asyncMetrics, Map<String, AtomicLong> counters) {
      this.name = name;
      this.parent = parent;
      this.asyncMetrics = asyncMetrics != null ? asyncMetrics
              : new AsyncMetrics(parent != null ? parent.asyncMetrics : null);
      this.counters = counters;
    }

    public Timer.Stopwatch working() {
      return asyncMetrics.working();
    }

    private AtomicLong getCounter(String name) {
      // A missing counter starts at 0, so a first incrCounter("x", 5) leaves x at 5.
      AtomicLong value = counters.computeIfAbsent(name, (n) -> {
        return new AtomicLong(0);
      });
      return value;
    }

    private void touchNow() {
      long t = System.nanoTime();
      if (firstTouchNanos == 0) {
        firstTouchNanos = t;
      }
      lastTouchNanos = t;
    }

    public void incrCounter(String name) {
      incrCounter(name, 1);
    }

    public void incrCounter(String name, long amount) {
      // The parent is updated before this node: incrCounter("hits", 2) on two operations of one
      // group leaves each operation at 2 and the group overall at 4.
      if (parent != null) {
        parent.incrCounter(name, amount);
      }
      touchNow();
      getCounter(name).addAndGet(amount);
    }

    public void decrCounter(String name) {
      if (parent != null) {
        // Always steps by one, on this node and on each ancestor.
        parent.decrCounter(name);
      }
      touchNow();
      getCounter(name).decrementAndGet();
    }

    @Override
    public String toString(boolean pretty, int indent) {
      StringBuilder sb = new StringBuilder();
      sb.append("[OpMetrics");
      if (name != null) {
        sb.append(" name=" + name);
      }
      if (asyncMetrics.isTouched()) {
        sb.append(" metrics=" + asyncMetrics.toString(pretty, indent + 1));
      }
      if (counters.size() > 0) {
        String[] names = sortedStrings(counters.keySet());
        // Counters go on a new line when metrics were printed, otherwise on the same line after a
        // space.
        String prefix = asyncMetrics.isTouched() ? linePrefix(pretty, indent + 1) : " ";
        sb.append(prefix + "counters=[");
        // A single counter prints inline as [name: value]; several print one per line at indent +
        // 2.
        if (counters.size() == 1) {
          String name = names[0];
          sb.append(name + ": " + getCounter(name).get());
          sb.append("]");
        } else {
          for (String name : names) {
            sb.append(linePrefix(pretty, indent + 2) + name + ": " + getCounter(name).get());
          }
          sb.append(linePrefix(pretty, indent + 1) + "]");
        }
      }
      sb.append("]");
      String ret = sb.toString();
      return ret;
    }

    @Override
    public boolean isTouched() {
      // Touched if timing was recorded or any counter changed on this node.
      return asyncMetrics.isTouched() || firstTouchNanos != 0;
    }

    @Override
    public long firstTouchNanos() {
      return minNonZero(asyncMetrics.firstTouchNanos(), firstTouchNanos);
    }

    @Override
    public long lastTouchNanos() {
      return max(asyncMetrics.lastTouchNanos(), lastTouchNanos);
    }

    public OpMetrics combine(OpMetrics newParent, OpMetrics other) {
      // The new node starts with both touch fields at zero, so its touch state comes only from the
      // merged AsyncMetrics.
      return new OpMetrics(name, newParent,
              asyncMetrics.combine(newParent != null ? newParent.asyncMetrics : null, other.asyncMetrics),
              combineCounters(counters, other.counters));
    }

    /**
     * Sums values by name into new AtomicLongs: left {x:3} and right {x:2, y:1} give {x:5, y:1}.
     * computeIfAbsent also adds a zero entry to each input map for every name it lacks.
     */
    private Map<String, AtomicLong> combineCounters(Map<String, AtomicLong> left, Map<String, AtomicLong> right) {
      Set<String> names = new HashSet<>();
      names.addAll(left.keySet());
      names.addAll(right.keySet());
      ConcurrentHashMap<String, AtomicLong> map = new ConcurrentHashMap<>();
      for (String name : names) {
        AtomicLong leftValue = left.computeIfAbsent(name, (n) -> new AtomicLong(0));
        AtomicLong rightValue = right.computeIfAbsent(name, (n) -> new AtomicLong(0));
        AtomicLong combinedValue = new AtomicLong(leftValue.get() + rightValue.get());
        map.put(name, combinedValue);
      }
      return map;
    }
  }

}
