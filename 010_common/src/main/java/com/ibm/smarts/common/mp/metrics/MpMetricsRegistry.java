/*
 * Keeps one process-wide MetricRegistry in an eagerly created singleton. It stays null until
 * SetSmartsRegistry is called, and while it is null the builder returns default metrics that do
 * nothing.
 */
package com.ibm.smarts.common.mp.metrics;

import org.eclipse.microprofile.metrics.MetricRegistry;

public class MpMetricsRegistry {
   private MetricRegistry smartsRegistry=null;

   private static final MpMetricsRegistry instance = new MpMetricsRegistry();

   private MpMetricsRegistry() {
       ;
   }

   public static MpMetricsRegistry getInstance() {
       return (instance);
   }

   public  void        SetSmartsRegistry(MetricRegistry registry) {
      smartsRegistry=registry;
      return;
   }

   public  MetricRegistry GetSmartsRegistry() {
      return(smartsRegistry);
   }

}
