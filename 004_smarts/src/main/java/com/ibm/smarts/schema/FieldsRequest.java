/*
 * Parameters of a fields request: four module-related strings (ID, URI, JSON text, temporary
 * module), a source type, an analysis scope, a shaped-module flag and a result count. Every member
 * is a reference type with no required marker, so each may be omitted and read back as null. Like
 * the other schema classes it serves the feature-ID protocol. getFeatureList lists eight features
 * ahead of the inherited ones, and set, get and basicGet switch on the Features constants 93 to
 * 100.
 */
package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for fieldsRequest.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fieldsRequest", propOrder = {
    "moduleId",
    "smartsModuleURI",
    "smartsModuleJSON",
    "tempModule",
    "sourceType",
    "analysisScope",
    "shapedModule",
    "numResults"
})
@XmlSeeAlso({
    // Lists the subclass so that a JAXB context built for this class also binds InfluencersRequest
    // and can read or write it where a FieldsRequest is expected.
    InfluencersRequest.class
})
public class FieldsRequest extends SmartsObject {

    protected String moduleId;
    protected String smartsModuleURI;
    protected String smartsModuleJSON;
    protected String tempModule;
    protected String sourceType;
    protected AnalysisScope analysisScope;
    // A Boolean, not a boolean: null means not given, and isShapedModule returns it unchanged, so
    // callers that unbox it must check for null first.
    protected Boolean shapedModule;
    // Nullable like shapedModule; getNumResults returns null when no count was given.
    protected Integer numResults;
    
	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String value) {
		this.moduleId = value;
	}

	public String getSmartsModuleURI() {
		return smartsModuleURI;
	}

	public void setSmartsModuleURI(String value) {
		this.smartsModuleURI = value;
	}

	public String getSmartsModuleJSON() {
		return smartsModuleJSON;
	}

	public void setSmartsModuleJSON(String value) {
		this.smartsModuleJSON = value;
	}

	public String getTempModule() {
		return tempModule;
	}

	public void setTempModule(String value) {
		this.tempModule = value;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String value) {
		this.sourceType = value;
	}

	public AnalysisScope getAnalysisScope() {
		return analysisScope;
	}

	public void setAnalysisScope(AnalysisScope value) {
		this.analysisScope = value;
	}

	public Boolean isShapedModule() {
		return shapedModule;
	}

	public void setShapedModule(Boolean value) {
		this.shapedModule = value;
	}

	public Integer getNumResults() {
		return numResults;
	}

	public void setNumResults(Integer value) {
		this.numResults = value;
	}

    protected String getObjectType() {
        return "FieldsRequest";
    }
    
    // Order follows propOrder. Only analysisScope is object-valued and gets a class, and only when
    // a factory is passed.
    protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
        List<FeatureObject> featureList = new ArrayList<>();
        featureList.add(createFeature(false, false, false, Features.MODULE_ID, "moduleId", null));
        featureList.add(createFeature(false, false, false, Features.SMARTS_MODULE_URI, "smartsModuleURI", null));
        featureList.add(createFeature(false, false, false, Features.SMARTS_MODULE_JSON, "smartsModuleJSON", null));
        featureList.add(createFeature(false, false, false, Features.TEMP_MODULE, "tempModule", null));
        featureList.add(createFeature(false, false, false, Features.SOURCE_TYPE, "sourceType", null));
        // Builds an AnalysisScope from the factory only to read its runtime class.
        Class<?> clazz = null;
        if(factory!=null) {
            clazz = factory.createAnalysisScope().getClass();
        }
        featureList.add(createFeature(false, false, true, Features.ANALYSIS_SCOPE, "analysisScope", clazz));
        featureList.add(createFeature(false, false, false, Features.SHAPED_MODULE, "shapedModule", null));
        featureList.add(createFeature(false, false, false, Features.NUM_RESULTS, "numResults", null));
        featureList.addAll(super.getFeatureList(factory));
        return featureList;
    }
    
    // Casts each value to its member's type. null passes every cast and clears the member, while a
    // mismatched type, such as a Long for NUM_RESULTS, throws ClassCastException. IDs outside the
    // eight throw the invalid-feature RuntimeException.
    protected void set(int featureID, Object value) {
        switch(featureID) {
            case Features.TEMP_MODULE:
                setTempModule((String) value);
                break;
            case Features.SOURCE_TYPE:
                setSourceType((String) value);
                break;
            case Features.ANALYSIS_SCOPE:
                setAnalysisScope((AnalysisScope) value);
                break;
            case Features.SMARTS_MODULE_URI:
                setSmartsModuleURI((String) value);
                break;
            case Features.SMARTS_MODULE_JSON:
                setSmartsModuleJSON((String) value);
                break;
            case Features.NUM_RESULTS:
                setNumResults((Integer) value);
                break;
            case Features.MODULE_ID:
                setModuleId((String) value);
                break;
            case Features.SHAPED_MODULE:
                setShapedModule((Boolean) value);
                break;
        default:
            throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }
    
    // shapedModule is read through isShapedModule, so it comes back as a Boolean or null.
    protected Object get(int featureID) {
        switch(featureID) {
            case Features.TEMP_MODULE:
                return getTempModule();
            case Features.SOURCE_TYPE:
                return getSourceType();
            case Features.ANALYSIS_SCOPE:
                return getAnalysisScope();
            case Features.SMARTS_MODULE_URI:
                return getSmartsModuleURI();
            case Features.SMARTS_MODULE_JSON:
                return getSmartsModuleJSON();
            case Features.NUM_RESULTS:
                return getNumResults();
            case Features.MODULE_ID:
                return getModuleId();
            case Features.SHAPED_MODULE:
                return isShapedModule();
        default:
            throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }
    
    // Same as get, since none of these members is created lazily.
    protected Object basicGet(int featureID) {
        switch(featureID) {
            case Features.TEMP_MODULE:
                return getTempModule();
            case Features.SOURCE_TYPE:
                return getSourceType();
            case Features.ANALYSIS_SCOPE:
                return getAnalysisScope();
            case Features.SMARTS_MODULE_URI:
                return getSmartsModuleURI();
            case Features.SMARTS_MODULE_JSON:
                return getSmartsModuleJSON();
            case Features.NUM_RESULTS:
                return getNumResults();
            case Features.MODULE_ID:
                return getModuleId();
            case Features.SHAPED_MODULE:
                return isShapedModule();
        default:
            throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }

}
