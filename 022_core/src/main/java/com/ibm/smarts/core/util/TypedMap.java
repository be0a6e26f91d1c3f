package com.ibm.smarts.core.util;

import java.util.HashMap;

/**
 * HashMap whose key and value types are spelled out at the declaration. Not synchronized.
 */
public class TypedMap<K, V> extends HashMap<K, V> {
    /**
     * HashMap is Serializable, so this id has to stay fixed for serialized maps to read back.
     */
    private static final long serialVersionUID = 4170238539153880262L;
}
