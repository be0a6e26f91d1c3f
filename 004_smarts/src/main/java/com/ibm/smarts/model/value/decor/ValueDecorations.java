/*
 * Keeps one shared decoration instance per currency, percent symbol and thousands separator
 * character in concurrent maps, so callers asking for the same key get the same object. A static
 * initializer fills the currency pool from ICU locales and the percent pool from each locale's
 * percent symbol; the separator pool starts empty. All three getters share one pattern: look up
 * the key, and on a miss create a candidate and return whichever instance putIfAbsent leaves in
 * the map.
 */
package com.ibm.smarts.model.value.decor;

import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.util.Currency;
import com.ibm.icu.util.ULocale;

import java.util.concurrent.ConcurrentHashMap;

public final class ValueDecorations {

  private static final ConcurrentHashMap<Currency, CurrencyDecoration> 
  sCurrencyDecorPool = new ConcurrentHashMap<Currency, CurrencyDecoration>();
  
  private static final ConcurrentHashMap<Character, PercentDecoration> 
  sPercentDecorPool = new ConcurrentHashMap<Character, PercentDecoration>();
  
  private static final ConcurrentHashMap<Character, ThousandsSeparatorDecoration> 
  sThousandsSepDecorPool = new ConcurrentHashMap<Character, ThousandsSeparatorDecoration>();
    
  static {
    // create currency decoration for each available currency
    for (ULocale loc : Currency.getAvailableULocales()) {
      Currency cur = Currency.getInstance(loc);
      // Locales with no currency are skipped by the null check. Locales that share a currency
      // reuse the first decoration made for it, so several euro locales map to one instance.
      if (null != cur && !sCurrencyDecorPool.containsKey(cur)) {
        sCurrencyDecorPool.put(cur, new CurrencyDecoration(cur));
      }
    }
    
    // create % decoration for each supported percent symbol;
    for (ULocale loc : DecimalFormatSymbols.getAvailableULocales()) {
      char percSym = DecimalFormatSymbols.getInstance(loc).getPercent();
      if (!sPercentDecorPool.containsKey(percSym)) {
        sPercentDecorPool.put(percSym, new PercentDecoration(percSym));
      }
    }
  }
  
  public static CurrencyDecoration getCurrencyDecoration(Currency currency) {
    CurrencyDecoration decor = sCurrencyDecorPool.get(currency);
    if (null == decor) {
      decor =  new CurrencyDecoration(currency);
      // If two threads miss at once, both build a candidate, but only the first one stored is
      // kept, and both callers return that one, so each key has one instance.
      CurrencyDecoration old = sCurrencyDecorPool.putIfAbsent(currency, decor);
      if (null != old) {
        decor = old;
      }      
    }
    return decor;
  }
  
  public static PercentDecoration getPercentDecoration(char percentSymbol) {
    PercentDecoration decor = sPercentDecorPool.get(percentSymbol);
    if (null == decor) {
      decor =  new PercentDecoration(percentSymbol);
      PercentDecoration old = sPercentDecorPool.putIfAbsent(percentSymbol, decor);
      if (null != old) {
        decor = old;
      }      
    }
    return decor;
  }
  
  
  public static ThousandsSeparatorDecoration 
  geThousandsSeparatorDecoration(char thousandsSepSymbol) {
    ThousandsSeparatorDecoration decor = sThousandsSepDecorPool.get(thousandsSepSymbol);
    if (null == decor) {
      decor =  new ThousandsSeparatorDecoration(thousandsSepSymbol);
      ThousandsSeparatorDecoration old = 
          sThousandsSepDecorPool.putIfAbsent(thousandsSepSymbol, decor);
      if (null != old) {
        decor = old;
      }      
    }
    return decor;
  }
  
  /**
   * Only static methods are offered; the private constructor prevents instances.
   */
  private ValueDecorations() {}
}
