/*
 * Collects optional counter and timer names and descriptions, either through the four-argument
 * constructor or through chainable setters that return the same builder, and turns them into a
 * metrics object with build(). build() registers metrics only when a registry has already been
 * stored in the MpMetricsRegistry singleton. Otherwise it hands back the shared default instance,
 * whose counter and timer calls do nothing, so the result is never null.
 */
package com.ibm.smarts.common.mp.metrics;

import org.eclipse.microprofile.metrics.Counter;
import org.eclipse.microprofile.metrics.Metadata;
import org.eclipse.microprofile.metrics.MetricRegistry;
import org.eclipse.microprofile.metrics.MetricType;
import org.eclipse.microprofile.metrics.Timer;

public class MpMetricsBuilder {
   public  String     counterName = null;
   public  String     counterDesc = null;
   public  String     timerName   = null;
   public  String     timerDesc   = null;

   public MpMetricsBuilder() {
      return;
   }

   public MpMetricsBuilder(String cName,String cDesc,String tName,String tDesc) {
      counterName = cName;
      counterDesc = cDesc;
      timerName   = tName;
      timerDesc   = tDesc;
      return;
   }

   public  MpMetricsBuilder SetCounterName(String cName) {
      counterName = cName;
      return (this);
   }

   public  MpMetricsBuilder SetCounterDesc(String cDesc) {
      counterDesc = cDesc;
      return (this);
   }

   public  MpMetricsBuilder SetTimerName(String tName) {
      timerName   = tName;
      return (this);
   }

   public  MpMetricsBuilder SetTimerDesc(String tDesc) {
      timerDesc   = tDesc;
      return (this);
   }

   /**
    * Starts from the shared default and replaces it only when a registry exists, MpMetricsImpl can
    * be loaded and at least one name produced a metric. If the class is missing, the exception is
    * swallowed and the default is kept.
    */
   public MpMetricsInterface build() {
      MpMetricsInterface     mpMetric         = MpMetricsDefault.getInstance();
      try {
         MetricRegistry smartsRegistry = MpMetricsRegistry.getInstance().GetSmartsRegistry();
         if( smartsRegistry != null) {
            Counter        counter = null;
            Timer          timer   = null;
            Metadata       myCounterMetaData;
            Metadata       myTimerMetaData;
            // make sure the MpMetricsImpl class can be loaded, otherwise keep the default
            Class.forName("com.ibm.smarts.common.mp.metrics.MpMetricsImpl");
            // A null name skips that metric, so setting only a timer name yields an object with a
            // null counter. The counter is registered with unit "none" and the timer with
            // "microseconds".
            if( counterName != null) {
               myCounterMetaData = new Metadata(counterName,null,counterDesc, MetricType.COUNTER,"none");
               counter = smartsRegistry.counter(myCounterMetaData);
            }
            if( timerName != null) {
               myTimerMetaData = new Metadata(timerName,null,timerDesc, MetricType.TIMER,"microseconds");
               timer   = smartsRegistry.timer(myTimerMetaData);
            }
            if (counter != null || timer != null ) {
               mpMetric = new MpMetricsImpl(counter,timer);
            }
         }
      } catch(ClassNotFoundException e) {
         ;
      }
      return (mpMetric);
   }

}
