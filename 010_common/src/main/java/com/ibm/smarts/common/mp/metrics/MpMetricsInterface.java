/*
 * Actions callers perform, which the shared default implementation ignores.
 */
package com.ibm.smarts.common.mp.metrics;

public interface MpMetricsInterface {

   public void       incrementCounter();

   public void       StartTimer();

   public void       StopTimer();

}
