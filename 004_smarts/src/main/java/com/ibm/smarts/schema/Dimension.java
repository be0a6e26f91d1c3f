package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for dimension complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dimension", propOrder = {
		"concept",
		"hierarchy"
	})
public class Dimension extends OverwritableObject {

	@XmlElement(required = true)
	protected ConceptInfo concept;
	// Required in the schema, but the field stays null until getHierarchy or setList creates it.
	@XmlElement(required = true)
	protected List<Hierarchy> hierarchy;

	/**
	 * Gets the value of the concept property.
	 * 
	 * @return possible object is {@link ConceptInfo }
	 * 
	 */
	public ConceptInfo getConcept() {
		return concept;
	}

	/**
	 * Sets the value of the concept property.
	 * 
	 * @param value allowed object is {@link ConceptInfo }
	 * 
	 */
	public void setConcept(ConceptInfo value) {
		concept = value;
	}

	/**
	 * Gets the value of the hierarchy property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE>
	 * method for the hierarchy property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getHierarchy().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Hierarchy }
	 * 
	 * 
	 */
	public List<Hierarchy> getHierarchy() {
		if (hierarchy == null) {
			hierarchy = new ArrayList<Hierarchy>();
		}
		return hierarchy;
	}

	// Returns null when no hierarchy list exists, without creating one the way getHierarchy does.
	protected List<Hierarchy> basicGetHierarchy() {
		return hierarchy;
	}

	protected String getObjectType() {
		return "Dimension";
	}

	protected List<FeatureObject> getFeatureList(ObjectFactory contextFactory) {
		List<FeatureObject> featureList = new ArrayList<FeatureObject>();
		// typeClass is reused for each feature. Without a factory, both features get a null type.
		Class<?> typeClass = null;
		if (contextFactory != null) {
			typeClass = contextFactory.createConceptInfo().getClass();
		}
		featureList.add(createFeature(false, false, true, 103, "concept", typeClass));
		if (contextFactory != null) {
			// The element type comes from the nested Dimension.Hierarchy factory method, not from
			// the top-level Hierarchy that DatasetInfo uses.
			typeClass = contextFactory.createDimensionHierarchy().getClass();
		}
		// Feature 174 is list-valued and must be handled by setList, never by set.
		featureList.add(createFeature(true, false, true, 174, "hierarchy", typeClass));
		featureList.addAll(super.getFeatureList(contextFactory));
		return featureList;
	}

	// Feature 174 is not handled here. Passing it falls through to the superclass.
	protected void set(int featureID, Object newValue) {
		switch (featureID) {
			case 103:
				setConcept((ConceptInfo) newValue);
				break;
			default:
				super.set(featureID, newValue);
				break;
		}
	}

	protected void setList(int featureID, Object newValueList) {
		switch (featureID) {
			case 174:
				hierarchy = (List) newValueList;
				break;
			default:
				super.setList(featureID, newValueList);
				break;
		}
	}

	protected Object get(int featureID) {
		switch (featureID) {
			case 103:
				return getConcept();
			case 174:
				return getHierarchy();
			default:
				return super.get(featureID);
		}
	}

	protected Object basicGet(int featureID) {
		switch (featureID) {
			case 103:
				return getConcept();
			case 174:
				return basicGetHierarchy();
			default:
				return super.basicGet(featureID);
		}
	}

	/**
	 * 
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
			"hierarchyNo",
			"hierarchyId"
		})
	public static class Hierarchy extends SmartsObject {

		@XmlElement(required = true)
		protected String hierarchyNo;
		@XmlElement(required = true)
		protected String hierarchyId;

		/**
		 * Gets the value of the hierarchyNo property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getHierarchyNo() {
			return hierarchyNo;
		}

		/**
		 * Sets the value of the hierarchyNo property.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setHierarchyNo(String value) {
			hierarchyNo = value;
		}

		/**
		 * Gets the value of the hierarchyId property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getHierarchyId() {
			return hierarchyId;
		}

		/**
		 * Sets the value of the hierarchyId property.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setHierarchyId(String value) {
			hierarchyId = value;
		}

		protected String getObjectType() {
			return "Hierarchy";
		}

		protected List<FeatureObject> getFeatureList(ObjectFactory contextFactory) {
			List<FeatureObject> featureList = new ArrayList<FeatureObject>();
			featureList.add(createFeature(false, false, false, 52, "hierarchyNo", null));
			featureList.add(createFeature(false, false, false, 53, "hierarchyId", null));
			featureList.addAll(super.getFeatureList(contextFactory));
			return featureList;
		}

		// Unknown IDs throw, so superclass features are not settable through this method.
		protected void set(int featureID, Object newValue) {
			switch (featureID) {
				case 52:
					setHierarchyNo((String) newValue);
					break;
				case 53:
					setHierarchyId((String) newValue);
					break;
				default:
					throw new RuntimeException("The feature " + featureID + " is not valid.");
			}
		}

		protected Object get(int featureID) {
			switch (featureID) {
				case 52:
					return getHierarchyNo();
				case 53:
					return getHierarchyId();
				default:
					throw new RuntimeException("The feature " + featureID + " is not valid.");
			}
		}

		protected Object basicGet(int featureID) {
			switch (featureID) {
				case 52:
					return getHierarchyNo();
				case 53:
					return getHierarchyId();
				default:
					throw new RuntimeException("The feature " + featureID + " is not valid.");
			}
		}
	}
}
