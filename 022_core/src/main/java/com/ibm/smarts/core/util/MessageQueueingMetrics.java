/*
 * Tracks message-queueing timing in a three-level tree: a root, one node per exchange and one node
 * per queue, each holding an AsyncMetrics. forExchange finds or creates the ExchangeMetrics for a
 * QueueId's exchangeId, and ExchangeMetrics.forQueue finds or creates the QueueMetrics for the
 * full QueueId. Each new node's AsyncMetrics gets the AsyncMetrics of the level above as its
 * parent. Touch queries read only the child maps, never the overall nodes. combine builds a new
 * tree from two trees, covering every name found in either one, and always wraps the results in
 * new node objects.
 */
package com.ibm.smarts.core.util;

import com.ibm.smarts.core.async.AsyncMetrics;
import com.ibm.smarts.core.mq.QueueId;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MessageQueueingMetrics extends AbstractMetrics<MessageQueueingMetrics> {
  /**
   * Keyed by exchangeId.toString(); computeIfAbsent on this ConcurrentHashMap gives concurrent
   * callers the same node for a name.
   */
  private final ConcurrentHashMap<String, ExchangeMetrics> exchangeMetrics;
  /**
   * Root node with no name and no parent; its metrics is the parent of every exchange-level
   * QueueMetrics created through forExchange.
   */
  private final ExchangeMetrics overall;

  public static class ExchangeMetrics extends AbstractMetrics<ExchangeMetrics> {
    final ExchangeMetrics parent;
    public final String exchangeName;
    public final QueueMetrics metrics;
    private final ConcurrentHashMap<String, QueueMetrics> queueMetrics;

    public ExchangeMetrics(ExchangeMetrics parent, String exchangeName) {
      // The exchange-level QueueMetrics has no queue name and is parented to the parent exchange's
      // metrics, so an exchange made by forExchange chains up to the root's metrics.
      this(parent, exchangeName, //
              new QueueMetrics(parent != null ? parent.metrics : null, null), //
              new ConcurrentHashMap<>());
    }

    private ExchangeMetrics(ExchangeMetrics parent, String exchangeName, QueueMetrics overall,
      ConcurrentHashMap<String, QueueMetrics> queueMetrics) {
      this.parent = parent;
      this.exchangeName = exchangeName;
      this.metrics = overall;
      this.queueMetrics = queueMetrics;
    }

    public QueueMetrics forQueue(QueueId queueId) {
      // The key is the whole QueueId text, so different queues of one exchange get separate
      // entries.
      String queueName = queueId.toString();
      return forQueue(queueName);
    }

    private QueueMetrics forQueue(String queueName) {
      // Each queue node is parented to this exchange's metrics, so its AsyncMetrics gets this
      // exchange's AsyncMetrics as parent.
      QueueMetrics ret = queueMetrics.computeIfAbsent(queueName, (p) -> {
        return new QueueMetrics(metrics, p);
      });
      return ret;
    }

    @Override
    public boolean isTouched() {
      // Looks only at the queue entries; metrics itself is not consulted.
      return isTouched(queueMetrics.values());
    }

    @Override
    public long firstTouchNanos() {
      return firstTouchNanos(queueMetrics.values());
    }

    @Override
    public long lastTouchNanos() {
      return lastTouchNanos(queueMetrics.values());
    }

    public ExchangeMetrics combine(ExchangeMetrics newParent, ExchangeMetrics other) {
      // The merged exchange-level node gets no parent even when newParent is given; the merged
      // queue nodes below are parented to it.
      QueueMetrics newOverall = metrics.combine(null, other.metrics);
      // Name union: for this {a,b} and other {b,c}, b is merged pairwise, while a and c are each
      // merged with an empty node, giving three entries.
      Set<String> queueNames = new HashSet<>();
      queueNames.addAll(queueMetrics.keySet());
      queueNames.addAll(other.queueMetrics.keySet());
      ConcurrentHashMap<String, QueueMetrics> map = new ConcurrentHashMap<>();
      for (String queueName : queueNames) {
        QueueMetrics thisMetrics = queueMetrics.get(queueName);
        QueueMetrics otherMetrics = other.queueMetrics.get(queueName);
        QueueMetrics qm = maybeCombine(newOverall, thisMetrics, otherMetrics);
        map.put(queueName, qm);
      }
      return new ExchangeMetrics(newParent, exchangeName, newOverall, map);
    }

    /**
     * Names come from the union of both maps, so at least one side is non-null. A one-sided queue
     * is combined with a fresh empty QueueMetrics, so the result is still a new node parented to
     * overall rather than the input object.
     */
    private static QueueMetrics maybeCombine(QueueMetrics overall, QueueMetrics left,
      QueueMetrics right) {
      if (left != null && right != null) {
        return left.combine(overall, right);
      }
      if (left == null) {
        return right.combine(overall, new QueueMetrics(overall, right.queueName));
      } else {
        return left.combine(overall, new QueueMetrics(overall, left.queueName));
      }
    }

    @Override
    public String toString(boolean pretty, int indent) {
      StringBuilder sb = new StringBuilder();
      sb.append("[ExchangeMetrics");
      if (exchangeName != null) {
        sb.append(" exchangeName=" + exchangeName);
      }
      // The exchange-level metrics always prints first, then the queues in sorted name order.
      sb.append(linePrefix(pretty, indent) + "exchangeMetrics=" + metrics.toString(pretty, indent + 1));
      if (queueMetrics.size() > 0) {
        String[] names = sortedStrings(queueMetrics.keySet());
        for (String name : names) {
          sb.append(linePrefix(pretty, indent) + queueMetrics.get(name).toString(pretty, indent + 1));
        }
      }
      sb.append("]");
      String ret = sb.toString();
      return ret;
    }
  }

  /**
   * Leaf wrapper around one AsyncMetrics; every touch query delegates straight to it.
   */
  public static class QueueMetrics extends AbstractMetrics<QueueMetrics> {
    final QueueMetrics parent;
    public final String queueName;
    public final AsyncMetrics metrics;

    public QueueMetrics(QueueMetrics parent, String queueName) {
      this(parent, queueName, new AsyncMetrics(parent != null ? parent.metrics : null));
    }

    private QueueMetrics(QueueMetrics parent, String queueName, AsyncMetrics metrics) {
      this.parent = parent;
      this.queueName = queueName;
      this.metrics = metrics;
    }

    @Override
    public boolean isTouched() {
      return metrics.isTouched();
    }

    @Override
    public long firstTouchNanos() {
      return metrics.firstTouchNanos();
    }

    @Override
    public long lastTouchNanos() {
      return metrics.lastTouchNanos();
    }

    public QueueMetrics combine(QueueMetrics newParent, QueueMetrics other) {
      // The merged AsyncMetrics gets newParent's AsyncMetrics as parent, or none when newParent is
      // null.
      return new QueueMetrics(newParent, queueName,
              metrics.combine(newParent != null ? newParent.metrics : null, other.metrics));
    }

    @Override
    public String toString(boolean pretty, int indent) {
      StringBuilder sb = new StringBuilder();
      sb.append("[QueueMetrics");
      if (queueName != null) {
        sb.append(" name=" + queueName);
      }
      maybeAppend(pretty, indent, sb, metrics, "metrics");
      sb.append("]");
      String ret = sb.toString();
      return ret;
    }

    private static void maybeAppend(boolean pretty, int indent, StringBuilder sb, AsyncMetrics am, String name) {
      // Untouched metrics are left out, so an unused queue prints only its name.
      if (am.isTouched()) {
        sb.append(linePrefix(pretty, indent) + name + "=" + am.toString(pretty, indent + 1));
      }
    }
  }

  public MessageQueueingMetrics() {
    this(new ExchangeMetrics(null, null), new ConcurrentHashMap<>());
  }

  private MessageQueueingMetrics(ExchangeMetrics overall,
    ConcurrentHashMap<String, ExchangeMetrics> exchangeMetrics) {
    this.overall = overall;
    this.exchangeMetrics = exchangeMetrics;
  }

  public ExchangeMetrics forExchange(QueueId queueId) {
    // Keyed by the exchange part of the QueueId, so every queue of one exchange falls under a
    // single ExchangeMetrics.
    String exchangeName = queueId.exchangeId.toString();
    return forExchange(exchangeName);
  }

  private ExchangeMetrics forExchange(String exchangeName) {
    ExchangeMetrics ret = exchangeMetrics.computeIfAbsent(exchangeName, (p) -> {
      return new ExchangeMetrics(overall, p);
    });
    return ret;
  }

  @Override
  public boolean isTouched() {
    // Touch state comes from the exchange entries only; overall is not consulted.
    return isTouched(exchangeMetrics.values());
  }

  @Override
  public long firstTouchNanos() {
    return firstTouchNanos(exchangeMetrics.values());
  }

  @Override
  public long lastTouchNanos() {
    return lastTouchNanos(exchangeMetrics.values());
  }

  public MessageQueueingMetrics combine(MessageQueueingMetrics other) {
    // The roots are merged first so that each merged exchange can be parented to the new root. The
    // set is named queueNames but holds exchange names.
    ExchangeMetrics newOverall = overall.combine(null, other.overall);
    Set<String> queueNames = new HashSet<>();
    queueNames.addAll(exchangeMetrics.keySet());
    queueNames.addAll(other.exchangeMetrics.keySet());
    ConcurrentHashMap<String, ExchangeMetrics> map = new ConcurrentHashMap<>();
    for (String queueName : queueNames) {
      ExchangeMetrics thisMetrics = exchangeMetrics.get(queueName);
      ExchangeMetrics otherMetrics = other.exchangeMetrics.get(queueName);
      ExchangeMetrics qm = maybeCombine(newOverall, thisMetrics, otherMetrics);
      map.put(queueName, qm);
    }
    return new MessageQueueingMetrics(newOverall, map);
  }

  /**
   * Called only with names from the union of both maps. A one-sided exchange is combined with a
   * fresh empty ExchangeMetrics so that it is rebuilt under the new root.
   */
  private static ExchangeMetrics maybeCombine(ExchangeMetrics overall, ExchangeMetrics left,
    ExchangeMetrics right) {
    if (left != null && right != null) {
      return left.combine(overall, right);
    }
    if (left == null) {
      return right.combine(overall, new ExchangeMetrics(overall, right.exchangeName));
    } else {
      return left.combine(overall, new ExchangeMetrics(overall, left.exchangeName));
    }
  }

  @Override
  public String toString(boolean pretty, int indent) {
    StringBuilder sb = new StringBuilder();
    sb.append("[MessageQueueingMetrics");
    // Exchanges print in sorted order with the overall root last; forExchange only finds existing
    // entries here, because each name comes from the map's own keys.
    String[] names = sortedStrings(exchangeMetrics.keySet());
    for (String name : names) {
      ExchangeMetrics pm = forExchange(name);
      sb.append(linePrefix(pretty, indent + 1) + pm.toString(pretty, indent + 2));
    }
    sb.append(linePrefix(pretty, indent + 1) + "overall: " + overall.toString(pretty, indent + 2));
    sb.append("]");
    String ret = sb.toString();
    return ret;
  }

}
