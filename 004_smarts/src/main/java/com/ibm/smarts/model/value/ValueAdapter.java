/*
 * Lets JAXB carry a Value as one string, handing both directions to JAXBHelper's JSON marshal and
 * unmarshal against the Value base class.
 */
package com.ibm.smarts.model.value;

import com.ibm.smarts.schema.util.JAXBHelper;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ValueAdapter extends XmlAdapter<String, Value> {

  @Override
  public String marshal(Value v) throws Exception {
    return JAXBHelper.marshalToJSON(v);
  }

  @Override
  public Value unmarshal(String v) throws Exception {
    return JAXBHelper.unmarshalFromJSON(Value.class, v);
  }

}
