/*
 * Pairs a StatisticType with a Value for JAXB binding and exposes both through the SmartsObject
 * feature scheme. getFeatureList registers type as enum feature 10 and value as feature 30. set,
 * get and basicGet switch on those same IDs, so the inherited getFeatureID, getFeatureName and
 * clone can reach both fields by name or ID.
 */
package com.ibm.smarts.schema;

import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.model.value.ValueAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "statistic", propOrder = {
		"type",
		"value"
})
public class Statistic extends SmartsObject {

	@XmlElement(required = true)
	@XmlSchemaType(name = "string")
	protected StatisticType type;
	// Declaring type = String.class together with the adapter makes the XML element hold plain
	// text, which ValueAdapter converts to and from a Value.
	@XmlElement(required = true, type = String.class)
	@XmlJavaTypeAdapter(ValueAdapter.class)
	protected Value value;

	public StatisticType getType() {
		return type;
	}

	public void setType(StatisticType value) {
		this.type = value;
	}

	public Value getValue() {
		return value;
	}

	public void setValue(Value value) {
		this.value = value;
	}

	protected String getObjectType() {
		return SmartsObjectTypes.STATISTIC;
	}

	// Adds no features beyond these two, because the SmartsObject base list is empty.
	protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
		List<FeatureObject> featureList = new ArrayList<>();
		featureList.add(createFeature(false, true, false, 10, "type", StatisticType.class));
		featureList.add(createFeature(false, false, false, 30, "value", null));
		featureList.addAll(super.getFeatureList(factory));
		return featureList;
	}

	// Unlike SmartsModule, which passes unknown IDs to its superclass, this throws directly. The
	// effect is the same, because the SmartsObject defaults also throw.
	protected void set(int featureID, Object value) {
		switch (featureID) {
			case 10:
				setType((StatisticType) value);
				break;
			case 30:
				setValue((Value) value);
				break;
			default:
				throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}

	protected Object get(int featureID) {
		switch (featureID) {
			case 10:
				return getType();
			case 30:
				return getValue();
			default:
				throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}

	// Returns the same results as get, because this class creates no lists lazily. During the
	// inherited clone(), type stays shared with the original, because an enum constant is not a
	// SmartsObject.
	protected Object basicGet(int featureID) {
		switch (featureID) {
			case 10:
				return getType();
			case 30:
				return getValue();
			default:
				throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}
}
