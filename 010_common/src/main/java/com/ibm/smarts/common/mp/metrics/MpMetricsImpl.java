package com.ibm.smarts.common.mp.metrics;

import org.eclipse.microprofile.metrics.Counter;
import org.eclipse.microprofile.metrics.Timer;

//   Counter is a MP counter and  Timer is a MP timer
// Simple class with a counter and a timer.
//    - Counter idea is to help adoption of a microprofile metric - simple number count or increment by integer
//    - Timer idea is to help adoption a microprofile metric as an elapsed timer - start/stop methods
public class MpMetricsImpl extends MpMetricsAbstract {
   /**
    * Holds only the latest start; a second StartTimer before StopTimer replaces it, so the earlier
    * timing is never stopped.
    */
   public Timer.Context myContext = null;

   public MpMetricsImpl(Counter c, Timer t) {
      super(c,t);
   }
   public MpMetricsImpl(Counter c) {
      super(c);
   }

   public MpMetricsImpl(Timer t) {
      super(t);
   }
   public void incrementCounter() {
      if( myCounter != null) {
         myCounter.inc();
      }
      return;
   }

   public void StartTimer()  {
      if( myTimer != null) {
         myContext=myTimer.time();
      }
      return;
   }

   public void StopTimer()  {
      // StopTimer without a prior StartTimer does nothing.
      if( myTimer != null && myContext != null) {
         myContext.stop();
      }
      return;
   }

}
