package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * JAXB binds fields directly, so the getters and setters are not used during marshalling;
 * propOrder fixes the element order in the XML and must name every bound field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "smartsModule", propOrder = {
		"version",
		"type",
		"locale",
		"moduleCreationTime",
		"moduleLastModifiedTime",
		"datasets",
		"calculations",
		"namedSets",
		"logicalGroups",
		"cancelOption",
		"analysisMode",
		"analysisState",
		"properties"
})
public class SmartsModule extends BaseObject {

	// When the element is absent on unmarshal, JAXB reports this default, which tracks
	// SmartsModuleVersion.LATEST_VERSION; changing that constant changes what old documents
	// without a version are read as.
	@XmlElement(defaultValue = SmartsModuleVersion.LATEST_VERSION)
	protected String version;
	@XmlElement(required = true)
	protected String type;
	@XmlElement(required = true)
	protected String locale;
	@XmlElement(required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar moduleCreationTime;
	@XmlElement(required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar moduleLastModifiedTime;
	@XmlElement(required = true)
	protected List<DatasetInfo> datasets;
	protected DatasetInfo calculations;
	protected DatasetInfo namedSets;
	protected List<LogicalGroup> logicalGroups;
	@XmlSchemaType(name = "string")
	protected CancelOption cancelOption;
	@XmlElement(required = true)
	@XmlSchemaType(name = "NMTOKEN")
	protected AnalysisModeType analysisMode;
	@XmlSchemaType(name = "NMTOKEN")
	protected AnalysisStateType analysisState;
	protected List<PropertyType> properties;

	/**
	 * Gets the value of the version property.
	 *
	 * @return possible object is {@link String }
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Sets the value of the version property.
	 *
	 * @param value allowed object is {@link String }
	 */
	public void setVersion(String value) {
		this.version = value;
	}

	/**
	 * Gets the value of the type property.
	 *
	 * @return possible object is {@link String }
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 *
	 * @param value allowed object is {@link String }
	 */
	public void setType(String value) {
		this.type = value;
	}

	/**
	 * Gets the value of the locale property.
	 *
	 * @return possible object is {@link String }
	 */
	public String getLocale() {
		return locale;
	}

	/**
	 * Sets the value of the locale property.
	 *
	 * @param value allowed object is {@link String }
	 */
	public void setLocale(String value) {
		this.locale = value;
	}

	/**
	 * Gets the value of the moduleCreationTime property.
	 *
	 * @return possible object is {@link XMLGregorianCalendar }
	 */
	public XMLGregorianCalendar getModuleCreationTime() {
		return moduleCreationTime;
	}

	/**
	 * Sets the value of the moduleCreationTime property.
	 *
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 */
	public void setModuleCreationTime(XMLGregorianCalendar value) {
		this.moduleCreationTime = value;
	}

	/**
	 * Gets the value of the moduleLastModifiedTime property.
	 *
	 * @return possible object is {@link XMLGregorianCalendar }
	 */
	public XMLGregorianCalendar getModuleLastModifiedTime() {
		return moduleLastModifiedTime;
	}

	/**
	 * Sets the value of the moduleLastModifiedTime property.
	 *
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 */
	public void setModuleLastModifiedTime(XMLGregorianCalendar value) {
		this.moduleLastModifiedTime = value;
	}

	// Returns the live list, created on first call so callers never see null; add to it directly,
	// as there is no setter.
	public List<DatasetInfo> getDatasets() {
		if (datasets == null) {
			datasets = new ArrayList<DatasetInfo>();
		}
		return this.datasets;
	}

	/**
	 * Gets the value of the calculations property.
	 *
	 * @return possible object is {@link DatasetInfo }
	 */
	public DatasetInfo getCalculations() {
		return calculations;
	}

	/**
	 * Sets the value of the calculations property.
	 *
	 * @param value allowed object is {@link DatasetInfo }
	 */
	public void setCalculations(DatasetInfo value) {
		this.calculations = value;
	}

	/**
	 * Gets the value of the namedSets property.
	 *
	 * @return possible object is {@link DatasetInfo }
	 */
	public DatasetInfo getNamedSets() {
		return namedSets;
	}

	/**
	 * Sets the value of the namedSets property.
	 *
	 * @param value allowed object is {@link DatasetInfo }
	 */
	public void setNamedSets(DatasetInfo value) {
		this.namedSets = value;
	}

	// Same lazy creation as getDatasets: the returned list is live and never null.
	public List<LogicalGroup> getLogicalGroups() {
		if (logicalGroups == null) {
			logicalGroups = new ArrayList<LogicalGroup>();
		}
		return this.logicalGroups;
	}

	/**
	 * Gets the value of the cancelOption property.
	 *
	 * @return possible object is {@link CancelOption }
	 */
	public CancelOption getCancelOption() {
		return cancelOption;
	}

	/**
	 * Sets the value of the cancelOption property.
	 *
	 * @param value allowed object is {@link CancelOption }
	 */
	public void setCancelOption(CancelOption value) {
		this.cancelOption = value;
	}

	/**
	 * Gets the value of the analysisMode property.
	 *
	 * @return possible object is {@link AnalysisModeType }
	 */
	public AnalysisModeType getAnalysisMode() {
		return analysisMode;
	}

	/**
	 * Sets the value of the analysisMode property.
	 *
	 * @param value allowed object is {@link AnalysisModeType }
	 */
	public void setAnalysisMode(AnalysisModeType value) {
		this.analysisMode = value;
	}

	/**
	 * Gets the value of the analysisState property.
	 *
	 * @return possible object is {@link AnalysisStateType }
	 */
	public AnalysisStateType getAnalysisState() {
		return analysisState;
	}

	/**
	 * Sets the value of the analysisState property.
	 *
	 * @param value allowed object is {@link AnalysisStateType }
	 */
	public void setAnalysisState(AnalysisStateType value) {
		this.analysisState = value;
	}

	// Same lazy creation as getDatasets: the returned list is live and never null.
	public List<PropertyType> getProperties() {
		if (properties == null) {
			properties = new ArrayList<PropertyType>();
		}
		return this.properties;
	}

	// Returns the field without creating a list, so null means the list was never touched; clone
	// relies on this to skip absent lists.
	protected List<DatasetInfo> basicGetDatasets() {
		return datasets;
	}

	protected List<LogicalGroup> basicGetLogicalGroups() {
		return logicalGroups;
	}

	protected List<PropertyType> basicGetProperties() {
		return properties;
	}

	protected String getObjectType() {
		return SmartsObjectTypes.SMARTS_MODULE;
	}

	// Each feature ID here must match the same case in set, setList, get and basicGet; clone and
	// the name lookups depend on that match. List features (73, 57, 78) go through setList, not
	// set.
	protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
		List<FeatureObject> featureList = new ArrayList<>();
		featureList.add(createFeature(false, false, false, 75, "version", null));
		featureList.add(createFeature(false, false, false, 10, "type", null));
		featureList.add(createFeature(false, false, false, 74, "locale", null));
		featureList.add(createFeature(false, false, false, 69, "moduleCreationTime", null));
		featureList.add(createFeature(false, false, false, 70, "moduleLastModifiedTime", null));
		// featureClass is reused between entries; when factory is null it stays null, which is how
		// clone and the name lookups call this.
		Class featureClass = null;
		// A throwaway instance is created only to learn the concrete class the factory produces.
		if (factory != null) featureClass = factory.createDatasetInfo().getClass();
		featureList.add(createFeature(true, false, true, 73, "datasets", featureClass));
		if (factory != null) featureClass = factory.createDatasetInfo().getClass();
		featureList.add(createFeature(false, false, true, 77, "calculations", featureClass));
		if (factory != null) featureClass = factory.createDatasetInfo().getClass();
		featureList.add(createFeature(false, false, true, 71, "namedSets", featureClass));
		if (factory != null) featureClass = factory.createLogicalGroup().getClass();
		featureList.add(createFeature(true, false, true, 57, "logicalGroups", featureClass));
		// Enum features carry their class directly and do not need the factory.
		featureList.add(createFeature(false, true, false, 72, "cancelOption", CancelOption.class));
		featureList.add(createFeature(false, true, false, 76, "analysisMode", AnalysisModeType.class));
		featureList.add(createFeature(false, true, false, 68, "analysisState", AnalysisStateType.class));
		if (factory != null) featureClass = factory.createPropertyType().getClass();
		featureList.add(createFeature(true, false, true, 78, "properties", featureClass));
		// Inherited features are appended after this class's own, so a lookup by name or ID finds
		// this class's entry first.
		featureList.addAll(super.getFeatureList(factory));
		return featureList;
	}

	// Handles single-valued features only; list features fall through to super.set, which rejects
	// them unless a superclass handles them.
	protected void set(int featureID, Object value) {
		switch (featureID) {
			case 75:
				setVersion((String) value);
				break;
			case 10:
				setType((String) value);
				break;
			case 74:
				setLocale((String) value);
				break;
			case 69:
				setModuleCreationTime((XMLGregorianCalendar) value);
				break;
			case 70:
				setModuleLastModifiedTime((XMLGregorianCalendar) value);
				break;
			case 77:
				setCalculations((DatasetInfo) value);
				break;
			case 71:
				setNamedSets((DatasetInfo) value);
				break;
			case 72:
				setCancelOption((CancelOption) value);
				break;
			case 76:
				setAnalysisMode((AnalysisModeType) value);
				break;
			case 68:
				setAnalysisState((AnalysisStateType) value);
				break;
			default:
				super.set(featureID, value);
				break;
		}
	}

	// Replaces the list reference outright rather than copying into it; clone uses this to install
	// its copied lists.
	protected void setList(int featureID, Object value) {
		switch (featureID) {
			case 73:
				this.datasets = (List) value;
				break;
			case 57:
				this.logicalGroups = (List) value;
				break;
			case 78:
				this.properties = (List) value;
				break;
			default:
				super.setList(featureID, value);
				break;
		}
	}

	// For list features this goes through the lazy getters, so reading a list feature creates an
	// empty list if none exists.
	protected Object get(int featureID) {
		switch (featureID) {
			case 75:
				return getVersion();
			case 10:
				return getType();
			case 74:
				return getLocale();
			case 69:
				return getModuleCreationTime();
			case 70:
				return getModuleLastModifiedTime();
			case 73:
				return getDatasets();
			case 77:
				return getCalculations();
			case 71:
				return getNamedSets();
			case 57:
				return getLogicalGroups();
			case 72:
				return getCancelOption();
			case 76:
				return getAnalysisMode();
			case 68:
				return getAnalysisState();
			case 78:
				return getProperties();
			default:
				return super.get(featureID);
		}
	}

	// Unlike get, list features use the basicGet accessors, so an untouched list stays null.
	protected Object basicGet(int featureID) {
		switch (featureID) {
			case 75:
				return getVersion();
			case 10:
				return getType();
			case 74:
				return getLocale();
			case 69:
				return getModuleCreationTime();
			case 70:
				return getModuleLastModifiedTime();
			case 73:
				return basicGetDatasets();
			case 77:
				return getCalculations();
			case 71:
				return getNamedSets();
			case 57:
				return basicGetLogicalGroups();
			case 72:
				return getCancelOption();
			case 76:
				return getAnalysisMode();
			case 68:
				return getAnalysisState();
			case 78:
				return basicGetProperties();
			default:
				return super.basicGet(featureID);
		}
	}
}
