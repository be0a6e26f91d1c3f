package com.ibm.smarts.combinations.generator.internal;

import java.util.List;

/**
 * Result of a combination run. isInterrupted is true when the timeout stopped enumeration, so the
 * list may be incomplete.
 */
public class DataCombinationStatus <T>{


    private final List<List<T>> combinations;
    private final boolean isInterrupted;
    
    /**
     * Create a data combination status.
     * @param combinations the list of combinations calculated
     * @param isInterrupted if the process was interrupted
     */
    public DataCombinationStatus(
        List<List<T>> combinations, boolean isInterrupted) {
      this.combinations = combinations;
      this.isInterrupted = isInterrupted;
    }
    
    /**
     * the list of combinations calculated 
     * @return a list of combinations
     */
    public List<List<T>> getCombinations() {
      return combinations;

    }
    
    /**
     * the status of the calculation 
     * @return true if the process was interrupted; otherwise false 
     */
    public boolean isInterrupted() {
      return isInterrupted;
    }
    
  }
