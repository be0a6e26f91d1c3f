/*
 * A plain HashMap whose JAXB mapping goes through OverwriteMapAdapter.
 */
package com.ibm.smarts.model.overwrites;

import java.util.HashMap;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlJavaTypeAdapter(OverwriteMapAdapter.class)
public class OverwriteMap<K, V> extends HashMap<K, V> {
}
