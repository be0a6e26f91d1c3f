/*
 * Lets JAXB carry a ValueDecoration as a string: marshal turns it into JSON text through
 * JAXBHelper, and unmarshal parses that text back as a ValueDecoration.
 */
package com.ibm.smarts.model.value.decor;

import com.ibm.smarts.schema.util.JAXBHelper;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ValueDecorationAdapter extends XmlAdapter<String, ValueDecoration> {

  @Override
  public String marshal(ValueDecoration v) throws Exception {
    return JAXBHelper.marshalToJSON(v);
  }

  @Override
  public ValueDecoration unmarshal(String v) throws Exception {
    return JAXBHelper.unmarshalFromJSON(ValueDecoration.class, v);
  }
}
