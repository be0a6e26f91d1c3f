package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for dataClue complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataClue", propOrder = {
		"value",
		"valueUC",
		"conceptID",
		"ontologyID",
		"tenantID"
	})
public class DataClue extends SmartsObject {

	@XmlElement(required = true)
	protected String value;
	@XmlElement(required = true)
	protected String valueUC;
	@XmlElement(required = true)
	protected String conceptID;
	@XmlElement(required = true)
	protected String ontologyID;
	protected String tenantID;

	/**
	 * Gets the value of the value property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value of the value property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Gets the value of the valueUC property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getValueUC() {
		return valueUC;
	}

	/**
	 * Sets the value of the valueUC property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setValueUC(String value) {
		valueUC = value;
	}

	/**
	 * Gets the value of the conceptID property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getConceptID() {
		return conceptID;
	}

	/**
	 * Sets the value of the conceptID property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setConceptID(String value) {
		conceptID = value;
	}

	/**
	 * Gets the value of the ontologyID property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getOntologyID() {
		return ontologyID;
	}

	/**
	 * Sets the value of the ontologyID property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setOntologyID(String value) {
		ontologyID = value;
	}

	/**
	 * Gets the value of the tenantID property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTenantID() {
		return tenantID;
	}

	/**
	 * Sets the value of the tenantID property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setTenantID(String value) {
		tenantID = value;
	}

	// The returned name identifies this class to shared SmartsObject code, so it must stay
	// "DataClue".
	protected String getObjectType() {
		return "DataClue";
	}

	// Each feature pairs a numeric ID with a property name. The IDs here must match the cases in
	// set, get and basicGet, or generic access throws for that property.
	protected List<FeatureObject> getFeatureList(ObjectFactory contextFactory) {
		List<FeatureObject> featureList = new ArrayList<FeatureObject>();
		// All five are plain strings, so no element class is passed and no factory lookup is
		// needed.
		featureList.add(createFeature(false, false, false, 30, "value", null));
		featureList.add(createFeature(false, false, false, 66, "valueUC", null));
		featureList.add(createFeature(false, false, false, 122, "conceptID", null));
		featureList.add(createFeature(false, false, false, 127, "ontologyID", null));
		featureList.add(createFeature(false, false, false, 47, "tenantID", null));
		// Superclass features are added after this class's own, so the list order is subclass
		// first.
		featureList.addAll(super.getFeatureList(contextFactory));
		return featureList;
	}

	// Unknown IDs throw rather than going to the superclass. Any ID the superclass lists in
	// getFeatureList therefore cannot be set through this method.
	protected void set(int featureID, Object newValue) {
		switch (featureID) {
			case 30:
				// The cast throws ClassCastException if a non-String value is passed for a string
				// feature.
				setValue((String) newValue);
				break;
			case 47:
				setTenantID((String) newValue);
				break;
			case 66:
				setValueUC((String) newValue);
				break;
			case 122:
				setConceptID((String) newValue);
				break;
			case 127:
				setOntologyID((String) newValue);
				break;
			default:
				throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}

	// Every ID here returns the same thing as basicGet, because no property is lazily created.
	protected Object get(int featureID) {
		switch (featureID) {
			case 30:
				return getValue();
			case 47:
				return getTenantID();
			case 66:
				return getValueUC();
			case 122:
				return getConceptID();
			case 127:
				return getOntologyID();
			default:
				throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}

	// Same mapping as get. With only string fields, nothing is allocated on read.
	protected Object basicGet(int featureID) {
		switch (featureID) {
			case 30:
				return getValue();
			case 47:
				return getTenantID();
			case 66:
				return getValueUC();
			case 122:
				return getConceptID();
			case 127:
				return getOntologyID();
			default:
				throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}
}
