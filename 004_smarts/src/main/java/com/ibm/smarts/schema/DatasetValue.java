package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for datasetValue complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "datasetValue", propOrder = {
		"value",
		"valueUC",
		"column",
		"columnUC",
		"datasetRef",
		"smartsModuleRef",
		"tenantID"
	})
public class DatasetValue extends SmartsObject {

	@XmlElement(required = true)
	protected String value;
	@XmlElement(required = true)
	protected String valueUC;
	@XmlElement(required = true)
	protected String column;
	@XmlElement(required = true)
	protected String columnUC;
	// datasetRef is the only element here that is not required in the schema.
	protected String datasetRef;
	@XmlElement(required = true)
	protected String smartsModuleRef;
	@XmlElement(required = true)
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
	 * Gets the value of the column property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getColumn() {
		return column;
	}

	/**
	 * Sets the value of the column property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setColumn(String value) {
		column = value;
	}

	/**
	 * Gets the value of the columnUC property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getColumnUC() {
		return columnUC;
	}

	/**
	 * Sets the value of the columnUC property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setColumnUC(String value) {
		columnUC = value;
	}

	/**
	 * Gets the value of the datasetRef property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDatasetRef() {
		return datasetRef;
	}

	/**
	 * Sets the value of the datasetRef property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setDatasetRef(String value) {
		datasetRef = value;
	}

	/**
	 * Gets the value of the smartsModuleRef property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSmartsModuleRef() {
		return smartsModuleRef;
	}

	/**
	 * Sets the value of the smartsModuleRef property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setSmartsModuleRef(String value) {
		smartsModuleRef = value;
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

	protected String getObjectType() {
		return "DatasetValue";
	}

	// IDs 30, 66 and 47 are shared with DataClue for the same property names, so a feature ID
	// means the same property across classes.
	protected List<FeatureObject> getFeatureList(ObjectFactory contextFactory) {
		List<FeatureObject> featureList = new ArrayList<FeatureObject>();
		featureList.add(createFeature(false, false, false, 30, "value", null));
		featureList.add(createFeature(false, false, false, 66, "valueUC", null));
		featureList.add(createFeature(false, false, false, 12, "column", null));
		featureList.add(createFeature(false, false, false, 67, "columnUC", null));
		featureList.add(createFeature(false, false, false, 48, "datasetRef", null));
		featureList.add(createFeature(false, false, false, 43, "smartsModuleRef", null));
		featureList.add(createFeature(false, false, false, 47, "tenantID", null));
		featureList.addAll(super.getFeatureList(contextFactory));
		return featureList;
	}

	// Unknown IDs throw here instead of going to the superclass, unlike DatasetInfo.
	protected void set(int featureID, Object newValue) {
		switch (featureID) {
			// Each value is cast to String, so any other type throws ClassCastException.
			case 30:
				setValue((String) newValue);
				break;
			case 66:
				setValueUC((String) newValue);
				break;
			case 12:
				setColumn((String) newValue);
				break;
			case 67:
				setColumnUC((String) newValue);
				break;
			case 48:
				setDatasetRef((String) newValue);
				break;
			case 43:
				setSmartsModuleRef((String) newValue);
				break;
			case 47:
				setTenantID((String) newValue);
				break;
			default:
				throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}

	// get and basicGet return identical results because every property is a plain string with no
	// lazy creation.
	protected Object get(int featureID) {
		switch (featureID) {
			case 30:
				return getValue();
			case 66:
				return getValueUC();
			case 12:
				return getColumn();
			case 67:
				return getColumnUC();
			case 48:
				return getDatasetRef();
			case 43:
				return getSmartsModuleRef();
			case 47:
				return getTenantID();
			default:
				throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}

	protected Object basicGet(int featureID) {
		switch (featureID) {
			case 30:
				return getValue();
			case 66:
				return getValueUC();
			case 12:
				return getColumn();
			case 67:
				return getColumnUC();
			case 48:
				return getDatasetRef();
			case 43:
				return getSmartsModuleRef();
			case 47:
				return getTenantID();
			default:
				throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}
}
