/*
 * Declares read lookups that return content objects by analysis ID and a module by document ID.
 */
package com.ibm.smarts.store.api.provider;

import com.ibm.smarts.model.common.content.ContentObject;
import com.ibm.smarts.schema.SmartsModule;

import java.util.List;

/**
 * Interface for storage for datasource data
 *
 */
public interface IDataSourceStore {


    public List<ContentObject> getDataSources(String analysisId);
    public SmartsModule getById(String id);
    /**
     * selectFields is varargs, so callers may pass no field names at all.
     */
    public ContentObject getObjectBaseModule(String analysisId, String... selectFields);


}
