package com.ibm.smarts.model.overwrites;

import com.ibm.smarts.schema.OverwriteModeller;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Carries an OverwriteMap through XML as an OverwriteModeller, one key/value entry per map entry.
 */
public class OverwriteMapAdapter extends XmlAdapter<OverwriteModeller, OverwriteMap<String, String>> {

  @Override
  public OverwriteModeller marshal(OverwriteMap<String, String> map) throws Exception {
    // A null map gives a null modeller, and unmarshal gives a null map back, so an absent map
    // stays absent. An empty map gives an empty modeller.
    if (null == map) {
      return null;
    }
    OverwriteModeller modeller = new OverwriteModeller();
    // Entries follow the map's iteration order.
    map.forEach((key, value) -> {
      OverwriteModeller.Entry entry = new OverwriteModeller.Entry();
      entry.setKey(key);
      entry.setValue(value);
      modeller.getEntry().add(entry);
    });
    return modeller;
  }

  @Override
  public OverwriteMap<String, String> unmarshal(OverwriteModeller modeller) throws Exception {
    if (null == modeller) {
      return null;
    }
    // A key that appears twice keeps its last value.
    OverwriteMap<String, String> map = new OverwriteMap<>();
    modeller.getEntry().forEach(entry -> map.put(entry.getKey(), entry.getValue()));
    return map;
  }

}
