/*
 * Declares the per-request operations of the analysis service: submitting an analysis for a
 * module, reading its progress summary and status, cancelling or deleting it, and fetching the
 * built module. SmartsCaSystem.smartsForRequest hands out implementations bound to one
 * RequestContext, and because the interface extends Closeable each one also exposes close().
 */
package com.ibm.smarts.ca.api;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.smarts.common.mq.progress.SmartsModuleCancel;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.dds.api.ISmartsModuleDescriptor;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.model.module.SmartsModuleStatusInfo;
import com.ibm.smarts.model.progress.SmartsModuleProgressSummary;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.CancelOption;
import com.ibm.smarts.schema.LoadOptions;
import com.ibm.smarts.schema.SmartsModule;

import java.io.Closeable;
import java.util.Set;

public interface ISmartsCa extends Closeable {

    /**
     * Returns a descriptor for a module and locale, unlike the overload below, which returns the
     * schema SmartsModule shaped by the given options.
     */
    public ISmartsModuleDescriptor getSmartsModule(String id, Module module, String locale);

    /**
     * Put a new analysis request into the smarts system.
     * @return the id of this service call
     */
    String analyze(RequestContext requestContext, Module module, String locale, Set<String> analyses, String mrtName, String tmName, String ngName, LoadOptions loadOptions);
    
    
    /**
     * simple return the progress summary.
     */
    SmartsModuleProgressSummary getProgressSummary(String id, AnalysisScope scope);
    

    SmartsModuleStatusInfo getStatus(String id);
    
    /**
     * The CancelOption decides how much of the running work is cancelled.
     */
    SmartsModuleCancel cancelSmartModule(String id, CancelOption scope);
    
    SmartsModuleCancel deleteSmartModule(String id);
    
    SmartsModule getSmartsModule(String id, SmartsModuleOptions options);
    
    
}
