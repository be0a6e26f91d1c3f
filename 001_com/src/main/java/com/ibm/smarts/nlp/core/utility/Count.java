/*
 * Counts occurrences of items as double weights. Each distinct item, matched by equals and
 * hashCode, maps to a mutable CountEntry, and a running totalCount is updated with every count
 * change. Most methods lock the counter. Entries can be read unsorted, sorted by count in either
 * direction, or by a caller's comparator, and equal counts are ordered by the items themselves
 * through compare.
 */
package com.ibm.smarts.nlp.core.utility;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  Class Count contains a multiset of items (e.g., of Strings or BigDecimals),
 *  and counts them based on the ".equals" method of the items.  Count counts
 *  the number of times an item has occurred, and also maintains the total
 *  number of items observed.
 *  
 */
public class Count<T> {

  //inner class for counter entries
  public static final class CountEntry<T> implements Comparable<CountEntry<T>> {
    private final T item;
    
    private double count;

    public CountEntry(T item) {
      this.item = item;
    }

    private CountEntry(T item, double count) {
      this.item = item;
      this.count = count;
    }

    /**
     * Orders by count first. Equal counts fall back to the items: Comparable ones go through
     * Count.compare, the rest by equality, then hash code, then toString, and last by a reflective
     * hashCode call. For example, counts 2 and 5 give a negative result before the items are
     * examined.
     */
    @Override
    public int compareTo(CountEntry<T> o) {
      if (this == o) {
        return 0;
      }
      int d = Double.compare(count, o.count); 
      if (d != 0) {
        return d;
      }
      if (item instanceof Comparable) {
        return Count.compare((Comparable) item, (Comparable) o.item);
      } 
      if (item.equals(o.item)) {
        return 0;
      }
      int hashCodeDifference = item.hashCode() - o.item.hashCode();
      if (hashCodeDifference != 0) {
        return hashCodeDifference;
      }
      int stringDifference = item.toString().compareTo(o.item.toString());
      if (stringDifference != 0) {
        return stringDifference;
      }
      try {
        Method rawHashCodeMethod = Object.class.getMethod("hashCode"); 
        Integer selfHash = (Integer) rawHashCodeMethod.invoke(this.item);
        Integer otherHash = (Integer) rawHashCodeMethod.invoke(o.item);
        return selfHash - otherHash;
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    
    @Override
    public boolean equals(Object o) { 
      if (this == o) {
        return true;
      }
      if (o instanceof CountEntry == false) {
        return false;
      }
      final CountEntry e = (CountEntry) o;
      // Item and count must both match, and hashCode mixes the same two fields, so an entry's hash
      // changes when its count changes.
      return count == e.count && item.equals(e.item);
    }

    public double getCount() {
      return count;
    }

    public T getItem() {
      return item;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      long temp = Double.doubleToLongBits(count);
      result = prime * result + (int) (temp ^ (temp >>> 32));
      result = prime * result + item.hashCode();
      return result;
    }
    
    @Override
    public String toString() {
        // Counts above 10 print truncated to int, so 12.7 prints as item:12, while 2.0 prints as
        // item:2.0.
        return item.toString() + (count > 10 ? ":" + (int) count : ":" + count);
    }
    
  }

  public static enum SortMethod {
	  
    //descendingByCount means larger numbers first
    ascendingByCount, descendingByCount, none;
  }

  /**
   * Each Count method that changes a count also updates totalCount, keeping it equal to the sum of
   * all entry counts.
   */
  private final Map<T, CountEntry<T>> contents;

  private double totalCount = 0;
  
  public Count() {
    this(32);
  }

  public Count(Collection<? extends T> collection) {
    contents = new HashMap<T, CountEntry<T>>(); 
    for (T t : collection) {
      increment(t);
    }
  }
  
  
  public Count(int i) {
    contents = new HashMap<T, CountEntry<T>>(i);
  }

  /**
   * Nulls sort after non-nulls, and different classes are ordered by canonical class name before
   * natural order is used. For example, compare(null, "a") is 1 and compare("a", null) is -1.
   */
  static public int compare(Comparable o1, Comparable o2) {
      
      if ( o1 == null ) {
          
          if ( o2 == null ) {
              
              return 0;
          } else {
              
              // Nulls sort last
              return 1;
          }
      } else if ( o2 == null ) {
          
          // Nulls sort last
          return -1;
      } else {

          // Compare the actual classes first 
          Class o1Class = o1.getClass();
          Class o2Class = o2.getClass();
          
          if ( o1Class != o2Class ) {
              
              return o1Class.getCanonicalName().compareTo( o2Class.getCanonicalName() );
          }
          
          // After we've determined that the instances are of the
          // same class, we can compare them based on natural ordering
          return o1.compareTo( o2 );
      }
  }
  
  
  public synchronized void addAll(Count<? extends T> other) {
    for (CountEntry<? extends T> t : other.values(SortMethod.none)) {
      increment(t.item, t.count);
    }
  }
  

  public void addAll(List<? extends T> items) {
    for (T item : items) {
      increment(item);
    }
  }
  

  /**
   * Completely clears out counter
   */
  public synchronized void clear() {
    contents.clear();
    totalCount = 0;
  }
  

  public synchronized boolean containsKey(T item) {
    return contents.containsKey(item);
  }
  
  
  /*
   * Measure of deviation from uniform distribution, in range [0,1], where 0 represents uniform distribution
   */
  public double deviationFromUniform() {
    double N = getTotalCount();
    double expected = N/size();
    int nSingle = contents.size() - 1; // Count number of single mentions
    // max is the deviation sum of the most uneven split, where one item holds N - nSingle and
    // every other item holds 1. Example: {a:3, b:1} gives N 4, expected 2, max 1*1 + (4-1-2) = 2,
    // sum |3-2| + |1-2| = 2, and a result of 1.0.
    double max = nSingle * (expected - 1) + (N - nSingle - expected);
    
    // With one item, max is N - N = 0, so 0 is returned; an empty counter gives expected 0/0 and a
    // NaN result.
    if (max == 0)
      return 0;
    
    double sum = 0;
    for (CountEntry<T> f : contents.values()) {
      sum += Math.abs(f.count - expected);
    }
    return sum / max;
  }
  
  public synchronized boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o instanceof Count == false) {
      return false;
    }
    final Count<?> count = (Count<?>) o;
    return contents.equals(count.contents);
  }
  
  /**
   * Example: a count of 3 out of a total of 4 gives 0.75; an absent item gives 0.
   */
  public double fractionOfTotal(T item){
    return get(item)/getTotalCount();
  }

  public synchronized double get(T item) {
    CountEntry<T> entry = contents.get(item);
    return entry == null ? 0.0 : entry.count;
  }

  public synchronized double get(T item, double defaultCount) {
    CountEntry<T> entry = contents.get(item);
    return entry == null ? defaultCount : entry.count;
  }

  public synchronized List <T> getAllValues() {
	  List <T> theItems = new ArrayList<T>(contents.keySet());
	  return theItems;
  }

  public synchronized CountEntry<T> getEntry(T item) {
    return contents.get(item);
  }

  public synchronized double getTotalCount() {
    return totalCount;
  }

  public synchronized int hashCode() {
    return contents.hashCode();
  }

  public double highestFrequency(){
    double best = 0;
    for (CountEntry<T> entry : contents.values()){
      if (entry.count> best)
        best = entry.count;
    }
    return best;
  }

  public synchronized double increment(T  t) {
    return increment(t, 1);
  }

  /**
   * A non-positive count changes nothing and returns the current count. Otherwise the entry is
   * created or raised, and totalCount grows by the same amount. Example: increment("a") twice
   * returns 1.0 then 2.0 and leaves the total at 2.0.
   */
  public synchronized double increment(T t, double count) {
    if (count <= 0) {
      return get(t);
    }
    final CountEntry<T> entry = contents.get(t);
    if (entry == null) {
      contents.put(t, new CountEntry<T> (t, count));
      totalCount += count;
      return count;
    } 
    entry.count += count;
    totalCount += count;
    return entry.count;
  }

  public synchronized boolean isEmpty() {
    return contents.isEmpty();
  } 
  
  public synchronized Set<T> keySet() {
    return contents.keySet();
  }

  /**
   * Items come out largest count first. N counts down and the loop stops only when it reaches 0,
   * so N of 0 or less returns every item.
   */
  public synchronized List<T> mostFrequent(int N) {
    LinkedList<T> list = new LinkedList<T>();
    Collection<CountEntry<T>> entries = values(SortMethod.descendingByCount);
    for (CountEntry<T> entry : entries) {
      list.add(entry.getItem());
      --N;
      if (N == 0) {
        break;
      }
    }
    return list;
  }
  
  /**
   * Returns null when the counter is empty or no count is above 0; among equal counts, the first
   * one met in HashMap order wins.
   */
  public T mostFrequentEntry(){
    double best = 0;
    T result = null;
    for (CountEntry<T> entry : contents.values()){
      if (entry.count> best){
        best = entry.count;
        result = entry.item;
      }
    }
    return result;
  }
  
  /**
   * Sets the count rather than adding to it, shifts totalCount by the difference, and accepts zero
   * or negative values. Example: an item at 3 put to 5 raises the total by 2.
   */
  public synchronized CountEntry<T> put( T item, double value) {
    CountEntry<T> entry = contents.get(item);
    if (entry == null) {
      totalCount += value;
      entry = new CountEntry<T>(item, value);
      contents.put(item, entry);
    } else {
      totalCount += value - entry.count;
      entry.count = value;
    }
    return entry;
  }

  public synchronized CountEntry<T>  remove(T  key) {
    CountEntry<T> entry = contents.remove(key);
    if (entry != null) {
      totalCount -= entry.count;
    }
    return entry;
  }

  public synchronized void retainFrequentEntries(double count) {
    // Iterating a sorted copy lets remove change the map during the loop; entries exactly at the
    // threshold are kept.
    Collection<CountEntry<T>> entries = values(SortMethod.descendingByCount);
    for ( CountEntry<T> entry : entries) {
      if (entry.count < count) {
        remove(entry.item);
      }
    }
  }


  public synchronized int size() {
    return contents.size();
  }

  @Override
  public String toString() {
      return values(SortMethod.descendingByCount).toString();
  }
  
  public synchronized Collection<CountEntry <T>> values(Comparator <CountEntry <T>> c) {
	  List <CountEntry <T>> l = new ArrayList<CountEntry <T>>(contents.values());
	  Collections.sort(l, c);
	  return l;
  }  
  
  public synchronized Collection<CountEntry <T>> values(SortMethod s) {
    Collection<CountEntry <T>> entries =  contents.values();
    if (s == SortMethod.ascendingByCount) {
      List <CountEntry <T>> l = new ArrayList<CountEntry <T>>(entries);
      Collections.sort(l);
      return l;
    } else if (s == SortMethod.descendingByCount) {
      List <CountEntry <T>> l = new ArrayList<CountEntry <T>>(entries);
      Collections.sort(l, Collections.reverseOrder());
      return l;
    } else {
      // Unsorted, this returns the map's live values view, not a copy.
      return entries;
    }
  }
}
