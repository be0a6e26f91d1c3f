package com.ibm.smarts.schema;

import com.ibm.smarts.model.builder.ColumnEmbedding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for datasetInfo complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "datasetInfo", propOrder = {
		"type",
		"sourceCategory",
		"logicalGroups",
		"hierarchies",
		"dimension",
		"bivariateStatistics",
		"analysisPhases",
		"columnEmbeddings"
	})
public class DatasetInfo extends OverwritableItemObject {

	@XmlSchemaType(name = "string")
	protected DatasetType type;
	@XmlSchemaType(name = "string")
	protected SourceCategoryType sourceCategory;
	// The list fields stay null until a getter or setList fills them. The basicGet methods expose
	// that null state.
	protected List<LogicalGroup> logicalGroups;
	protected List<Hierarchy> hierarchies;
	protected Dimension dimension;
	protected List<BivariateStatistics> bivariateStatistics;
	protected List<AnalysisPhase> analysisPhases;
	protected List<ColumnEmbedding> columnEmbeddings;

	/**
	 * Gets the value of the type property.
	 * 
	 * @return possible object is {@link DatasetType }
	 * 
	 */
	public DatasetType getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value allowed object is {@link DatasetType }
	 * 
	 */
	public void setType(DatasetType value) {
		type = value;
	}

	/**
	 * Gets the value of the sourceCategory property.
	 * 
	 * @return possible object is {@link SourceCategoryType }
	 * 
	 */
	public SourceCategoryType getSourceCategory() {
		return sourceCategory;
	}

	/**
	 * Sets the value of the sourceCategory property.
	 * 
	 * @param value allowed object is {@link SourceCategoryType }
	 * 
	 */
	public void setSourceCategory(SourceCategoryType value) {
		sourceCategory = value;
	}

	/**
	 * Gets the value of the logicalGroups property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE>
	 * method for the logicalGroups property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getLogicalGroups().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link LogicalGroup }
	 * 
	 * 
	 */
	public List<LogicalGroup> getLogicalGroups() {
		if (logicalGroups == null) {
			logicalGroups = new ArrayList<LogicalGroup>();
		}
		return logicalGroups;
	}

	/**
	 * Gets the value of the hierarchies property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE>
	 * method for the hierarchies property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getHierarchies().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Hierarchy }
	 * 
	 * 
	 */
	public List<Hierarchy> getHierarchies() {
		if (hierarchies == null) {
			hierarchies = new ArrayList<Hierarchy>();
		}
		return hierarchies;
	}

	/**
	 * Gets the value of the dimension property.
	 * 
	 * @return possible object is {@link Dimension }
	 * 
	 */
	public Dimension getDimension() {
		return dimension;
	}

	/**
	 * Sets the value of the dimension property.
	 * 
	 * @param value allowed object is {@link Dimension }
	 * 
	 */
	public void setDimension(Dimension value) {
		dimension = value;
	}

	/**
	 * Gets the value of the bivariateStatistics property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE>
	 * method for the bivariateStatistics property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getBivariateStatistics().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link BivariateStatistics }
	 * 
	 * 
	 */
	public List<BivariateStatistics> getBivariateStatistics() {
		if (bivariateStatistics == null) {
			bivariateStatistics = new ArrayList<BivariateStatistics>();
		}
		return bivariateStatistics;
	}

	/**
	 * Gets the value of the analysisPhases property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE>
	 * method for the analysisPhases property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getAnalysisPhases().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link AnalysisPhase }
	 * 
	 * 
	 */
	public List<AnalysisPhase> getAnalysisPhases() {
		if (analysisPhases == null) {
			analysisPhases = new ArrayList<AnalysisPhase>();
		}
		return analysisPhases;
	}

	/**
	 * Gets the value of the columnEmbeddings property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE>
	 * method for the columnEmbeddings property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getColumnEmbeddings().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ColumnEmbedding }
	 * 
	 * 
	 */
	public List<ColumnEmbedding> getColumnEmbeddings() {
		if (columnEmbeddings == null) {
			columnEmbeddings = new ArrayList<ColumnEmbedding>();
		}
		return columnEmbeddings;
	}

	// Unlike getLogicalGroups, this returns null when no list was ever created. It lets callers
	// check for presence without allocating.
	protected List<LogicalGroup> basicGetLogicalGroups() {
		return logicalGroups;
	}

	protected List<Hierarchy> basicGetHierarchies() {
		return hierarchies;
	}

	protected List<BivariateStatistics> basicGetBivariateStatistics() {
		return bivariateStatistics;
	}

	protected List<AnalysisPhase> basicGetAnalysisPhases() {
		return analysisPhases;
	}

	protected List<ColumnEmbedding> basicGetColumnEmbeddings() {
		return columnEmbeddings;
	}

	protected String getObjectType() {
		return "DatasetInfo";
	}

	// typeClass carries over between steps. Without a factory, every feature gets a null type.
	protected List<FeatureObject> getFeatureList(ObjectFactory contextFactory) {
		List<FeatureObject> featureList = new ArrayList<FeatureObject>();
		Class<?> typeClass = null;
		// type and sourceCategory are enum features, so they pass their enum classes directly
		// instead of going through the factory.
		featureList.add(createFeature(false, true, false, 10, "type", DatasetType.class));
		featureList.add(createFeature(false, true, false, 17, "sourceCategory", SourceCategoryType.class));
		if (contextFactory != null) {
			// A throwaway instance is created only to learn its runtime class, which may be a
			// factory-supplied subclass.
			typeClass = contextFactory.createLogicalGroup().getClass();
		}
		// The first flag is true for the list-valued features 57 to 61. Those IDs are the ones
		// setList handles instead of set.
		featureList.add(createFeature(true, false, true, 57, "logicalGroups", typeClass));
		if (contextFactory != null) {
			typeClass = contextFactory.createHierarchy().getClass();
		}
		featureList.add(createFeature(true, false, true, 58, "hierarchies", typeClass));
		if (contextFactory != null) {
			typeClass = contextFactory.createDimension().getClass();
		}
		// dimension is a single object, so its first flag is false and it is set through set, not
		// setList.
		featureList.add(createFeature(false, false, true, 62, "dimension", typeClass));
		if (contextFactory != null) {
			typeClass = contextFactory.createBivariateStatistics().getClass();
		}
		featureList.add(createFeature(true, false, true, 59, "bivariateStatistics", typeClass));
		if (contextFactory != null) {
			typeClass = contextFactory.createAnalysisPhase().getClass();
		}
		featureList.add(createFeature(true, false, true, 61, "analysisPhases", typeClass));
		// No factory lookup is done for columnEmbeddings, so its type is always null.
		featureList.add(createFeature(true, false, false, 60, "columnEmbeddings", null));
		featureList.addAll(super.getFeatureList(contextFactory));
		return featureList;
	}

	// Only single-valued IDs are handled here. List IDs and unknown IDs go to the superclass.
	protected void set(int featureID, Object newValue) {
		switch (featureID) {
			case 10:
				setType((DatasetType) newValue);
				break;
			case 17:
				setSourceCategory((SourceCategoryType) newValue);
				break;
			case 62:
				setDimension((Dimension) newValue);
				break;
			default:
				super.set(featureID, newValue);
				break;
		}
	}

	// The list passed in is stored as given, without checking element types. Later edits through
	// the getters change that same list.
	protected void setList(int featureID, Object newValueList) {
		switch (featureID) {
			case 57:
				logicalGroups = (List) newValueList;
				break;
			case 58:
				hierarchies = (List) newValueList;
				break;
			case 59:
				bivariateStatistics = (List) newValueList;
				break;
			case 60:
				columnEmbeddings = (List) newValueList;
				break;
			case 61:
				analysisPhases = (List) newValueList;
				break;
			default:
				super.setList(featureID, newValueList);
				break;
		}
	}

	// List features go through the lazy getters, so reading them here creates and keeps an empty
	// list.
	protected Object get(int featureID) {
		switch (featureID) {
			case 10:
				return getType();
			case 17:
				return getSourceCategory();
			case 57:
				return getLogicalGroups();
			case 58:
				return getHierarchies();
			case 59:
				return getBivariateStatistics();
			case 60:
				return getColumnEmbeddings();
			case 61:
				return getAnalysisPhases();
			case 62:
				return getDimension();
			default:
				return super.get(featureID);
		}
	}

	// List features return the raw field, so a property that was never set reads as null instead
	// of an empty list.
	protected Object basicGet(int featureID) {
		switch (featureID) {
			case 10:
				return getType();
			case 17:
				return getSourceCategory();
			case 57:
				return basicGetLogicalGroups();
			case 58:
				return basicGetHierarchies();
			case 59:
				return basicGetBivariateStatistics();
			case 60:
				return basicGetColumnEmbeddings();
			case 61:
				return basicGetAnalysisPhases();
			case 62:
				return getDimension();
			default:
				return super.basicGet(featureID);
		}
	}
}
