/**
 * Puts every JAXB-mapped element in this package into this namespace, qualified.
 */
@XmlSchema(namespace = "http://com.ibm.smarts.schema", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ibm.smarts.schema;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
