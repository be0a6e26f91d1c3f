/*
 * Carries the inputs for an explanation request: module, source type and locale, a target column,
 * a qualifier and filters, all fixed at construction. Only the queryable asset id can be set
 * later.
 */
package com.ibm.smarts.content.recommender.api;

import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.content.recommender.internal.pipeline.explain.QualifierType;
import com.ibm.smarts.schema.SmartsModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExplainScope {

    private final Locale locale;
    private final SmartsModule smartsModule;
    private final String sourceType;
    private String queryableAssetId;
    private String targetColumnId;
    private QualifierType qualifier;
    /**
     * The initializer's empty list is always replaced by the constructor argument, so this field
     * may be null if the caller passes null.
     */
    private List<BaseFilter> filters = new ArrayList<>();


    public ExplainScope(final SmartsModule smartsModule, final String sourceType,
            final Locale locale, final String targetColumnId, QualifierType qualifier, List<BaseFilter> filters) {
        this.smartsModule = smartsModule;
        this.sourceType = sourceType;
        this.locale = locale;
        this.targetColumnId = targetColumnId;
        this.qualifier = qualifier;
        // Stores the caller's list without copying, so later changes to it show through
        // getFilters.
        this.filters = filters;
    }

    public String getTargetColumnId() {
    	return this.targetColumnId;
    }

    public QualifierType getQualifier() {
    	return this.qualifier;
    }

    public List<BaseFilter> getFilters() {
    	return this.filters;
    }

    public Locale getLocale() {
        return this.locale;
    }

    public SmartsModule getSmartsModule() {
        return this.smartsModule;
    }

    public String getSourceType() {
        return this.sourceType;
    }
    /**
     * Null until setQueryableAssetId is called, since no constructor sets it.
     */
    public String getQueryableAssetId() { return this.queryableAssetId; }

    public void setQueryableAssetId(String assetId) {
        this.queryableAssetId = assetId;
    }
}
