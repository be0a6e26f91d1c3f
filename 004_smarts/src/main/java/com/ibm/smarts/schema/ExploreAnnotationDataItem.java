package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for exploreAnnotationDataItem complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "exploreAnnotationDataItem", propOrder = {
		"itemClass",
		"items"
	})
public class ExploreAnnotationDataItem extends SmartsObject {

	@XmlElement(required = true)
	protected ExploreAnnotationItemClass itemClass;
	protected List<ExploreAnnotationItem> items;

	/**
	 * Gets the value of the itemClass property.
	 * 
	 * @return possible object is {@link ExploreAnnotationItemClass }
	 * 
	 */
	public ExploreAnnotationItemClass getItemClass() {
		return itemClass;
	}

	/**
	 * Sets the value of the itemClass property.
	 * 
	 * @param value allowed object is {@link ExploreAnnotationItemClass }
	 * 
	 */
	public void setItemClass(ExploreAnnotationItemClass value) {
		itemClass = value;
	}

	/**
	 * Gets the value of the items property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE>
	 * method for the items property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getItems().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ExploreAnnotationItem }
	 * 
	 * 
	 */
	public List<ExploreAnnotationItem> getItems() {
		if (items == null) {
			items = new ArrayList<ExploreAnnotationItem>();
		}
		return items;
	}

	protected List<ExploreAnnotationItem> basicGetItems() {
		return items;
	}

	protected String getObjectType() {
		return "ExploreAnnotationDataItem";
	}

	// itemClass is typed through the factory rather than as an enum, so its class comes from
	// createExploreAnnotationItemClass.
	protected List<FeatureObject> getFeatureList(ObjectFactory contextFactory) {
		List<FeatureObject> featureList = new ArrayList<FeatureObject>();
		Class<?> typeClass = null;
		if (contextFactory != null) {
			typeClass = contextFactory.createExploreAnnotationItemClass().getClass();
		}
		featureList.add(createFeature(false, false, true, 5, "itemClass", typeClass));
		if (contextFactory != null) {
			typeClass = contextFactory.createExploreAnnotationItem().getClass();
		}
		featureList.add(createFeature(true, false, true, 4, "items", typeClass));
		featureList.addAll(super.getFeatureList(contextFactory));
		return featureList;
	}

	// Only itemClass is handled. Every other ID throws, including superclass features.
	protected void set(int featureID, Object newValue) {
		switch (featureID) {
			case 5:
				setItemClass((ExploreAnnotationItemClass) newValue);
				return;
			default:
				throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}

	// Only items (ID 4) is accepted. The given list replaces the field as it is.
	protected void setList(int featureID, Object newValueList) {
		switch (featureID) {
			case 4:
				items = (List) newValueList;
				return;
			default:
				throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}

	// Reading items through get creates an empty list if none exists.
	protected Object get(int featureID) {
		switch (featureID) {
			case 4:
				return getItems();
			case 5:
				return getItemClass();
			default:
				throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}

	// Returns the raw items field, which is null until a getter or setList creates it.
	protected Object basicGet(int featureID) {
		switch (featureID) {
			case 4:
				return basicGetItems();
			case 5:
				return getItemClass();
			default:
				throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}
}
