/*
 * Draws normally distributed delays and can sleep for one.
 */
package com.ibm.smarts.core.util;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RandomDelay {
  private static final Logger LOGGER = LoggerFactory.getLogger(RandomDelay.class);
  private final Random random = new Random();
  /** average delay in nanos */
  public final long average;
  /** std dev in nanos */
  public final double stdDev;

  public RandomDelay(long averageMillis, double stdDevMillis) {
    this.average = TimeUnit.MILLISECONDS.toNanos(averageMillis);
    // Stored in nanos like average, so 2.5 ms becomes 2_500_000.
    this.stdDev = stdDevMillis * 1_000_000;
  }

  public long nextNanos() {
    double r = random.nextGaussian();
    double delay = r * stdDev + average;
    // Negative draws become zero: with an average of 10 ms, a stdDev of 5 ms and r = -3 the draw
    // is -5 ms, so the delay is 0.
    return (long) (delay > 0 ? delay : 0);
  }

  public long nextMillis() {
    long nanos = nextNanos();
    return TimeUnit.NANOSECONDS.toMillis(nanos);
  }

  public long sleep() {
    long nanos = nextNanos();
    try {
      TimeUnit.NANOSECONDS.sleep(nanos);
    } catch (InterruptedException e) {
      LOGGER.error(e.getMessage());
      Thread.currentThread().interrupt();
    }
    return TimeUnit.NANOSECONDS.toMillis(nanos);
  }
}
