/*
 * JAXB adapter that carries a DataType as a JSON string, delegating both directions to JAXBHelper
 * and naming DataType as the target class when reading.
 */
package com.ibm.smarts.model.datatype;

import com.ibm.smarts.schema.util.JAXBHelper;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class DataTypeAdapter extends XmlAdapter<String, DataType> {

  @Override
  public String marshal(DataType v) throws Exception {
    return JAXBHelper.marshalToJSON(v);
  }

  @Override
  public DataType unmarshal(String v) throws Exception {
    return JAXBHelper.unmarshalFromJSON(DataType.class, v);
  }

}
