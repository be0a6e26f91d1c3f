package com.ibm.smarts.schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for serviceName.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="serviceName">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="knowledgediscovery"/>
 *     &lt;enumeration value="semanticsearch"/>
 *     &lt;enumeration value="elasticsearch"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "serviceName")
@XmlEnum
public enum ServiceName {

	knowledgediscovery,
	semanticsearch,
	elasticsearch;

	/**
	 * Constant names equal the schema literals, so name() serves as the XML value.
	 */
	public String value() {
		return name();
	}

	/**
	 * Delegates to valueOf, so matching is case-sensitive; an unknown string throws
	 * IllegalArgumentException and null throws NullPointerException.
	 */
	public static ServiceName fromValue(String v) {
		return valueOf(v);
	}

}
