/*
 * Abstract base that adds a list of ItemType items to the fields of BaseObject; JAXB is told about
 * ItemType.Folder and OverwritableItemObject as subclasses. Its id-based accessors handle only
 * feature 54, the item list, and pass every other id to the superclass, so the scalar features of
 * BaseObject stay reachable.
 */
package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "baseItemObject", propOrder = {
	"item"
})
@XmlSeeAlso({
	ItemType.Folder.class,
	OverwritableItemObject.class
})
abstract public class BaseItemObject extends BaseObject {
	protected List<ItemType> item;

	// Creates an empty list on first use; basicGetItem returns null in that case instead.
	public List<ItemType> getItem() {
		if (item == null) {
			item = new ArrayList<ItemType>();
		}
		return item;
	}

	protected List<ItemType> basicGetItem() {
		return item;
	}

	protected String getObjectType() {
		return "BaseItemObject";
	}

	protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
		List<FeatureObject> featureList;
		
		featureList = new ArrayList<FeatureObject>();

		Class<?> clazz;
		
		clazz = null;
		if (factory != null) {
			clazz = factory.createItemType().getClass();
		}
		featureList.add(createFeature(true, false, true, 54, "item", clazz));

		featureList.addAll(super.getFeatureList(factory));

		return featureList;
	}

	protected void set(int featureID, Object value) {
		switch (featureID) {
		}
		
		// This class has no scalar feature of its own, so every id is passed to BaseObject.set.
		super.set(featureID, value);		
	}

	@SuppressWarnings("unchecked")
	protected void setList(int featureID, Object value) {
		switch (featureID) {
			case 54:
				this.item = (List<ItemType>)value;
				return;
		}

		// Ids other than 54 go to the superclass's setList.
		super.setList(featureID, value);		
	}

	protected Object get(int featureID) {
		switch (featureID) {
			case 54:
				return getItem();
		}
		
		return super.get(featureID);		
	}

	protected Object basicGet(int featureID) {
		switch (featureID) {
			case 54:
				return basicGetItem();
		}
		
		return super.basicGet(featureID);		
	}

}
