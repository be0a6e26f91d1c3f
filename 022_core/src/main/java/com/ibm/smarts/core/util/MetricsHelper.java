/*
 * Formats metric numbers as text with String.format, which uses the default locale's decimal
 * separator.
 */
package com.ibm.smarts.core.util;

public class MetricsHelper {
  public static String stringForNanosToMillis(long nanos) {
    StringBuilder sb = new StringBuilder();
    // Converts nanos to millis as a float with two decimals, so 1_234_567 gives "1.23".
    float fMillis = ((float) nanos) / 1_000_000.0f;
    String millisStr = String.format("%1.2f", fMillis);
    sb.append(millisStr);
    String ret = sb.toString();
    return ret;
  }

  public static String string(double d) {
    StringBuilder sb = new StringBuilder();
    String str = String.format("%1.3f", d);
    sb.append(str);
    String ret = sb.toString();
    return ret;
  }
}
