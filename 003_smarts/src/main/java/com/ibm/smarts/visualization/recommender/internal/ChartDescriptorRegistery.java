/*
 * Keeps registered items in registration order in a list that allows duplicates. The iterator and
 * stream read that list directly, so registering during iteration makes the ArrayList iterator
 * fail with ConcurrentModificationException.
 */
package com.ibm.smarts.visualization.recommender.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

/**
 * 
 * This class can be used to register chart descriptors
 * 
 *
 * @param <T>
 */
public class ChartDescriptorRegistery<T> implements Iterable<T>{

    private List< T> registery = new ArrayList<>();
    
    public  void register(T ds) {
        
        registery.add(ds);
    }
    
    public  void registerAll(List<T> ds) {
        
        registery.addAll(ds);
    }
    
    
    public boolean deregister(T ds) {
        
        // Removes only the first equal entry and returns whether one was found; other duplicates
        // stay registered.
        return registery.remove(ds);
    }
    
    
    @Override
    public Iterator<T> iterator() {
        return registery.iterator();
    }
    
    public Stream<T> stream(){
        return registery.stream();
    }

    

}
