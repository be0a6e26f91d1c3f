/*
 * Bounded key-value cache. The map holds the entries, and the queue holds keys in the order of
 * their latest put, oldest at the head. put evicts from the head until there is room, so eviction
 * follows write order and get never reorders keys.
 */
package com.ibm.smarts.ontology.util;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

public class LRUCache<K, V> {

    private final int capacity;
    private ConcurrentLinkedQueue<K> cache;
    private ConcurrentHashMap<K, V> map;

    public LRUCache(int capacity) {
        this.capacity = capacity;
        this.cache = new ConcurrentLinkedQueue<K>();
        this.map = new ConcurrentHashMap<K, V>(capacity);
    }

    public List<V> getAll() {
        return map.values().stream().collect(Collectors.toList());
    }

    public V get(K key) {
        if (key == null)
            throw new IllegalArgumentException("Key can not be null");

        return map.get(key);
    }

    public void put(K key, V value) {
        if (key == null || value == null)
            throw new IllegalArgumentException("Key or Value can not be null");

        // Removing the old queue entry moves a re-put key to the tail and keeps it from being
        // counted twice.
        if (map.containsKey(key)) {// item in map
            cache.remove(key);
        }
        // make sure cache size is less than capacity
        while (cache.size() >= capacity) {
            K expiredKey = cache.poll();
            if (expiredKey != null) {
                map.remove(expiredKey);
            }
        }
        cache.add(key);
        map.put(key, value);
    }

    /**
     * Unlike clear, which keeps both structures usable, this nulls them.
     */
    public void dispose() {
        if (null != this.cache) {
            this.cache.clear();
            this.cache = null;
        }

        if (null != this.map) {
            this.map.clear();
            this.map = null;
        }
    }

    public void clear() {
        if (null != this.cache) {
            this.cache.clear();
        }

        if (null != this.map) {
            this.map.clear();
        }
    }
}
