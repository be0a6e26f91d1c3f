/*
 * Abstract base holding a module's REST base URI and module URI as public fields, with constants
 * naming those fields.
 */
package com.ibm.smarts.common.provider.rest;

import com.ibm.smarts.common.provider.IDataProviderModuleInfo;

public abstract class BaseRestDataProviderModuleInfo implements IDataProviderModuleInfo {

    public static final String BASE_URI_FIELD = "baseUri";
    public static final String MODULE_URI_FIELD = "moduleUri";

    public String baseUri; 

    public String moduleUri; 
}
