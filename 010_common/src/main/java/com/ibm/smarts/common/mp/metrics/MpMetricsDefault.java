package com.ibm.smarts.common.mp.metrics;

//   Counter is a MP counter and  Timer is a MP timer
// both counter and timer are null for default timer/counter
// Simple class with a counter and a timer.
//    - Counter idea is to help adoption of a microprofile metric - simple number count or increment by integer
//    - Timer idea is to help adoption a microprofile metric as an elapsed timer - start/stop methods
public class MpMetricsDefault extends MpMetricsAbstract {

       /**
        * One shared instance whose methods are all the inherited no-ops, so callers can invoke it
        * freely without null checks.
        */
       private static final MpMetricsDefault instance = new MpMetricsDefault();

       private MpMetricsDefault() {
            ;
       }
       public static MpMetricsDefault getInstance() {
           return (instance);
       }



}
