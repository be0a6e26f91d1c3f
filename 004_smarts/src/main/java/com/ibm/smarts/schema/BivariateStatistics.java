package com.ibm.smarts.schema;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.smarts.schema.util.BivariateStatisticDeserializer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * Instances of this class are used to define statistics for a pair of columns.
 * <p>
 * In addition to the attributes inherited from {@link SmartsObject}, the
 * following information are stored in this class:
 * <ul>
 * <li>The column names of this bivariate statistics.</li>
 * <li>A list of {@link Statistic Statistics}.</li>
 * </ul>
 * </p>
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bivariateStatistics", propOrder = { "column1", "column2",
		"statistics" })
@JsonDeserialize(using = BivariateStatisticDeserializer.class)
public class BivariateStatistics extends SmartsObject {

	// Required elements; setColumn1 and setColumn2 intern their values, so equal names across
	// instances share one String.
	@XmlElement(required = true)
	protected String column1;
	@XmlElement(required = true)
	protected String column2;
	// Stays null until getStatistics or setList(27) assigns it; basicGetStatistics exposes that
	// null state.
	protected List<Statistic> statistics;

	public String getColumn1() {
		return column1;
	}

	public String getColumn2() {
		return column2;
	}

	// Returns the raw field without creating a list, so feature code can tell an absent list from
	// an empty one.
	protected List<Statistic> basicGetStatistics() {
		return statistics;
	}

	public void setColumn1(String value) {
		// Interning makes equal column names share one instance; a null value throws
		// NullPointerException here, so callers must pass a non-null name.
		this.column1 = value.intern();
	}

	public void setColumn2(String value) {
		this.column2 = value.intern();
	}

	/**
	 * Gets the value of the statistics property.
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the statistics property.
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getStatistics().add(newItem);
	 * </pre>
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Statistic }
	 * 
	 * 
	 */
	public List<Statistic> getStatistics() {
		if (statistics == null) {
			// Created on first access with room for two entries, so a read through get(27) also
			// turns a null field into an empty list.
			statistics = new ArrayList<Statistic>(2);
		}
		return this.statistics;
	}

	@Override
	protected String getObjectType() {
		return "BivariateStatistics";
	}

	@Override
	protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
		List<FeatureObject> featureList = new ArrayList<FeatureObject>();
		// Feature ids here must match the case labels in set, get and basicGet; a mismatch makes
		// those methods throw for a listed feature.
		featureList.add(createFeature(false, false, false, 159, "column1", null));
		featureList.add(createFeature(false, false, false, 160, "column2", null));
		Class<?> clazz = null;
		// With no factory the statistics feature is registered with a null element class.
		if (factory != null)
			clazz = factory.createStatistic().getClass();
		featureList.add(createFeature(true, false, true, 27, "statistics", clazz));
		// Own features come first, followed by those inherited from SmartsObject.
		featureList.addAll(super.getFeatureList(factory));
		return featureList;
	}

	@Override
	protected void set(int featureID, Object value) {
		switch (featureID) {
		case 159:
			// Unlike ColumnInfo, unknown ids are not passed to the superclass, so inherited
			// features cannot be set through this method.
			setColumn1((String) value);
			break;
		case 160:
			setColumn2((String) value);
			break;

		default:
			throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}

	@Override
	protected void setList(int featureID, Object value) {
		switch (featureID) {

		case 27:
			// The list is stored as given without a copy, and the unchecked cast means a wrongly
			// typed list only fails when its elements are read.
			this.statistics = (List<Statistic>) value;
			return;
		default:
			throw new RuntimeException("The feature " + featureID + " is not valid.");
		}

	}

	@Override
	protected Object get(int featureID) {
		switch (featureID) {
		case 27:
			// get may allocate the list, while basicGet below returns null when it is unset.
			return getStatistics();
		case 159:
			return getColumn1();
		case 160:
			return getColumn2();

		default:
			throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}

	@Override
	protected Object basicGet(int featureID) {
		switch (featureID) {
		case 27:
			return basicGetStatistics();
		case 159:
			return getColumn1();
		case 160:
			return getColumn2();

		default:
			throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}
}
