package com.ibm.smarts.common.mp.metrics;

import org.eclipse.microprofile.metrics.Counter;
import org.eclipse.microprofile.metrics.Timer;

// both counter and timer are null for default timer/counter
// Simple class with a counter and a timer.
//    - Counter idea is to help adoption of a microprofile metric - simple number count or increment by integer
//    - Timer idea is to help adoption a microprofile metric as an elapsed timer - start/stop methods
abstract public class MpMetricsAbstract implements MpMetricsInterface {
   /**
    * Either field may be null; a subclass must check before use.
    */
   public Counter myCounter =null;
   public Timer   myTimer  =null;

   public MpMetricsAbstract() {
      ;
   }

   public MpMetricsAbstract(Counter c, Timer t) {
      myCounter=c;
      myTimer=t;
   }

   public MpMetricsAbstract(Counter c) {
      myCounter=c;
   }

   public MpMetricsAbstract(Timer t) {
      myTimer=t;
   }

   public void SetCounter(Counter c) {
      myCounter=c;
      return;
   }

   public void SetTimer(Timer t) {
      myTimer=t;
      return;
   }

   public Counter GetCounter() {
      return(myCounter);
   }

   public Timer   GetTimer() {
      return(myTimer);
   }

   /**
    * The base versions do nothing, so a subclass that keeps them records no metrics even when a
    * counter or timer is set.
    */
   public void incrementCounter() {
      return;
   }

   public void StartTimer()  {
      return;
   }

   public void StopTimer()  {
      return;
   }

}
