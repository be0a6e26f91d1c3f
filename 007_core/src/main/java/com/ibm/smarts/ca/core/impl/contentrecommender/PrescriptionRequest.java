/*
 * Carries the input for a prescription: where the source module comes from (id, name, URI, type),
 * which column is the target, a QualifierType, filters and a temporary module. Jackson builds it
 * through the annotated constructor, and toJSON and fromJSON round-trip it through
 * CommonJAXBHelper. After construction, tempModule changes through its setter. filters changes
 * only if the list passed in is itself mutable, since getFilters hands back that same list. equals
 * and hashCode cover the same eight instance fields, so two requests built from identical JSON
 * compare equal.
 */
package com.ibm.smarts.ca.core.impl.contentrecommender;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrescriptionRequest {

    private static final Logger LOGGER = LoggerFactory.getLogger(PrescriptionRequest.class);

    /**
     * These six fields are final and are fixed by the constructor.
     */
    private final String sourceModuleId;
    private final String sourceModule;
    private final String sourceModuleURI;
    private final String sourceType;
    private final String targetColumnId;
    private final QualifierType qualifier;
    /**
     * The constructor overwrites this empty-list default with whatever list is passed, null
     * included, so getFilters can return null.
     */
    private List<BaseFilter> filters = new ArrayList<BaseFilter>();
    private String tempModule;

    @JsonCreator
    public PrescriptionRequest(
            @JsonProperty("sourceModuleId") String sourceModuleId, @JsonProperty("sourceModule") String sourceModule,
            @JsonProperty("sourceModuleURI") String sourceModuleURI, @JsonProperty("sourceType") String sourceType,
            @JsonProperty("targetColumnId") String targetColumnId, @JsonProperty("qualifier") QualifierType qualifier, @JsonProperty("filters") List<BaseFilter> filters, @JsonProperty("tempModule") String tempModule) {
        this.sourceModuleId = sourceModuleId;
        this.sourceModule = sourceModule;
        this.sourceModuleURI = sourceModuleURI;
        this.sourceType = sourceType;
        this.targetColumnId = targetColumnId;
        this.qualifier = qualifier;
        this.filters = filters;
        // Goes through the setter rather than assigning directly; the setter only assigns, so the
        // effect is the same.
        setTempModule(tempModule);
    }

    public String getTargetColumnId() {
        return targetColumnId;
    }

    public QualifierType getQualifier() {
        return qualifier;
    }

    public List<BaseFilter> getFilters() {
        return filters;
    }

    /**
     * @return the LOGGER
     */
    public static Logger getLogger() {
        // Returns the one static logger shared by every instance of this class.
        return LOGGER;
    }

    /**
     * @return the sourceModuleId
     */
    public String getSourceModuleId() {
        return sourceModuleId;
    }

    /**
     * @return the sourceModule
     */
    public String getSourceModule() {
        return sourceModule;
    }

    /**
     * @return the sourceModuleURI
     */
    public String getSourceModuleURI() {
        return sourceModuleURI;
    }

    /**
     * @return the sourceType
     */
    public String getSourceType() {
        return sourceType;
    }

    public String toJSON() {
        return CommonJAXBHelper.marshalToJSON(this, true);
    }

    /**
     * Logs the failure and returns null instead of throwing, so a caller gets null for malformed
     * input and must check for it.
     */
    public static PrescriptionRequest fromJSON(String json) {
        try {
            return CommonJAXBHelper.unmarshalFromJSON(PrescriptionRequest.class, json);
        } catch (JsonDeserializeException e) {
            LOGGER.error("Error parsing ExplainByComparison request", e);
            return null;
        }
    }

    public String getTempModule() {
        return tempModule;
    }

    /**
     * Changing tempModule changes hashCode, so a request should not be altered while it sits in a
     * hash-based collection.
     */
    public void setTempModule(String tempModule) {
        this.tempModule = tempModule;
    }

    @Override
    public int hashCode() {
        // Each field's hash is added after the running total is multiplied by 31, with null
        // counting as 0, so the field order affects the result. With all eight fields null the
        // chain gives 31^8, which wraps in int arithmetic to -1807454463.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((filters == null) ? 0 : filters.hashCode());
        result = prime * result + ((qualifier == null) ? 0 : qualifier.hashCode());
        result = prime * result + ((sourceModule == null) ? 0 : sourceModule.hashCode());
        result = prime * result + ((sourceModuleId == null) ? 0 : sourceModuleId.hashCode());
        result = prime * result + ((sourceModuleURI == null) ? 0 : sourceModuleURI.hashCode());
        result = prime * result + ((sourceType == null) ? 0 : sourceType.hashCode());
        result = prime * result + ((targetColumnId == null) ? 0 : targetColumnId.hashCode());
        result = prime * result + ((tempModule == null) ? 0 : tempModule.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PrescriptionRequest other = (PrescriptionRequest) obj;
        // Every object field uses the same null-safe pattern. Both null counts as a match and one
        // null as a mismatch; otherwise String or List equals decides.
        if (filters == null) {
            if (other.filters != null)
                return false;
        } else if (!filters.equals(other.filters))
            return false;
        // qualifier is an enum, so reference comparison is equality and handles null on either
        // side.
        if (qualifier != other.qualifier)
            return false;
        if (sourceModule == null) {
            if (other.sourceModule != null)
                return false;
        } else if (!sourceModule.equals(other.sourceModule))
            return false;
        if (sourceModuleId == null) {
            if (other.sourceModuleId != null)
                return false;
        } else if (!sourceModuleId.equals(other.sourceModuleId))
            return false;
        if (sourceModuleURI == null) {
            if (other.sourceModuleURI != null)
                return false;
        } else if (!sourceModuleURI.equals(other.sourceModuleURI))
            return false;
        if (sourceType == null) {
            if (other.sourceType != null)
                return false;
        } else if (!sourceType.equals(other.sourceType))
            return false;
        if (targetColumnId == null) {
            if (other.targetColumnId != null)
                return false;
        } else if (!targetColumnId.equals(other.targetColumnId))
            return false;
        if (tempModule == null) {
            if (other.tempModule != null)
                return false;
        } else if (!tempModule.equals(other.tempModule))
            return false;
        return true;
    }
}
