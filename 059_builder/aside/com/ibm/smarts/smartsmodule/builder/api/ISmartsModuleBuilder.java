package com.ibm.smarts.smartsmodule.builder.api;

import com.ibm.smarts.common.mq.progress.SmartsModuleCancel;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.ModuleInfo;
import com.ibm.smarts.model.builder.SamplingInfo;
import com.ibm.smarts.model.builder.SmartsModuleInfo;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.model.progress.SmartsModuleProgressSummary;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.smartsmodule.builder.exceptions.SmartsBuilderException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Entry point for building, reading, updating, tracking and stopping SmartsModules, each of which
 * is addressed by its resourceUri.
 */
public interface ISmartsModuleBuilder {

    /**
     * Get SmartsModule with given resourceUri and analysisScope.
     *
     * If analysisScope is provided SmartsModule with only the required entities is returned.
     * If analysisScope is not provided all calculated entities will be returned.
     *
     * NOTE - If the analysisScope is provided and it's a superset/major intersection of analysis scope
     * of the calculated SmartsModule, it might take some time to trim the returned SmartsModule to
     * only required entities.
     *
     * @param ctx Request Context.
     * @param resourceUri The resourceUri representing the SmartsModule.
     * @param analysisScope An optional analysis scope to use to trim the returned SmartsModule to only required entities.
     * @return SmartsModule which can be used by other services.
     */
    SmartsModule getSmartsModule(@Nonnull RequestContext ctx,
                                 @Nonnull String resourceUri,
                                 @Nullable AnalysisScope analysisScope,
                                 @Nullable SmartsModuleOptions smartsModuleOptions);

    /**
     * Create a SmartsModule with given ModuleInfo, SmartsModuleInfo, AnalysisScope, SamplingInfo.
     *
     * A SmartsModule could be a core SmartsModule or an incremental SmartsModule.
     *
     * NOTE - This is a synchronous call which waits for the KDS process to finish.
     *
     * @param ctx Request Context.
     * @param moduleInfo Module information.
     * @param smartsModuleInfo SmartsModule information.
     * @param analysisScope An optional analysisScope to second guess what's nominated for analysis.
     * @param samplingInfo Where sampling should be performed.
     * @return SmartsModule which can be used by other services.
     */
    SmartsModule createSmartsModule(@Nonnull RequestContext ctx,
                                    @Nonnull ModuleInfo moduleInfo,
                                    @Nullable SmartsModuleInfo smartsModuleInfo,
                                    @Nullable AnalysisScope analysisScope,
                                    @Nullable SamplingInfo samplingInfo,
                                    @Nullable SmartsModuleOptions smartsModuleOptions)
            throws SmartsBuilderException;

    /**
     * Create a SmartsModule with given ModuleInfo, SmartsModuleInfo, AnalysisScope, SamplingInfo.
     *
     * A SmartsModule could be a core SmartsModule or an incremental SmartsModule.
     *
     * NOTE - This is an asynchronous call which returns the resourceUri back immediately.
     * The builder checks the resourceUri validity and starts the knowledge discovery calculation in the background.
     * To get the processing status call getProgress(ctx, resourceUri, analysisScope).
     *
     * @param resourceUri The resourceUri representing the SmartsModule.
     * @param ctx Request Context.
     * @param moduleInfo Module information.
     * @param smartsModuleInfo SmartsModule information.
     * @param analysisScope An optional analysisScope to second guess what's nominated for analysis.
     * @param samplingInfo Where sampling should be performed.
     * @return The resourceUri representing the SmartsModule.
     */
    String createSmartsModuleAsync(@Nonnull String resourceUri,
                                   @Nonnull RequestContext ctx,
                                   @Nonnull ModuleInfo moduleInfo,
                                   @Nullable SmartsModuleInfo smartsModuleInfo,
                                   @Nullable AnalysisScope analysisScope,
                                   @Nullable SamplingInfo samplingInfo,
                                   @Nullable SmartsModuleOptions smartsModuleOptions)
            throws SmartsBuilderException;

    /**
     * Update SmartsModule with given SmartsModuleInfo, ModuleInfo.
     *
     * This call prerequisite is that a SmartsModule must be already created through knowledge discovery.
     *
     * NOTE - This is a synchronous call which waits for the KDS process to finish.
     * @see ISmartsModuleBuilder#getProgress(RequestContext, String, AnalysisScope).
     *
     * @param ctx Request Context.
     * @param smartsModuleInfo SmartsModule information.
     * @param moduleInfo Module information.
     * @param analysisScope An optional analysisScope to second guess what's nominated for analysis.
     * @param samplingInfo Where sampling should be performed.
     * @return SmartsModule which can be used by other services.
     * @throws SmartsBuilderException when SmartsModule is not found or DW query type was NOT incremental.
     */
    SmartsModule updateSmartsModule(@Nonnull RequestContext ctx,
                                    @Nonnull SmartsModuleInfo smartsModuleInfo,
                                    @Nullable ModuleInfo moduleInfo,
                                    @Nullable AnalysisScope analysisScope,
                                    @Nullable SamplingInfo samplingInfo,
                                    @Nullable SmartsModuleOptions smartsModuleOptions)
            throws SmartsBuilderException;

    /**
     * Update SmartsModule with given SmartsModuleInfo, ModuleInfo.
     *
     * This call prerequisite is that a SmartsModule must be already created through knowledge discovery.
     *
     * NOTE - This is an asynchronous call which returns the resourceUri back immediately.
     * @see ISmartsModuleBuilder#getProgress(RequestContext, String, AnalysisScope).
     *
     * @param resourceUri The resourceUri representing the SmartsModule.
     * @param ctx Request Context.
     * @param smartsModuleInfo SmartsModule information.
     * @param moduleInfo Module information.
     * @param analysisScope An optional analysisScope to second guess what's nominated for analysis.
     * @param samplingInfo Where sampling should be performed.
     * @return The resourceUri representing the SmartsModule.
     * @throws SmartsBuilderException when SmartsModule is not found or DW query type was NOT incremental.
     */
    String updateSmartsModuleAsync(@Nonnull String resourceUri,
                                    @Nonnull RequestContext ctx,
                                    @Nonnull SmartsModuleInfo smartsModuleInfo,
                                    @Nullable ModuleInfo moduleInfo,
                                    @Nullable AnalysisScope analysisScope,
                                    @Nullable SamplingInfo samplingInfo,
                                    @Nullable SmartsModuleOptions smartsModuleOptions)
            throws SmartsBuilderException;

    /**
     * Get a SmartsModuleProgressSummary which represents the summary of building process of a SmartsModule.
     * If its progress, then you will be able to track the progress of each stage of the building process.
     * If its finished, the summary will be returned as well.
     *
     * @param ctx Request Context.
     * @param resourceUri The resourceUri representing a SmartsModule.
     * @param analysisScope An optional analysisScope to narrow what's nominated for analysis.
     * @return SmartsModuleProgressSummary which can be used to build UI progress bar.
     */
    SmartsModuleProgressSummary getProgress(@Nonnull RequestContext ctx, @Nonnull String resourceUri, AnalysisScope analysisScope);

    /**
     * Asks for the build of the SmartsModule at resourceUri to stop; the boolean is handed to the
     * implementation unchanged, and the outcome comes back as a SmartsModuleCancel.
     */
    SmartsModuleCancel cancelSmartModule(String resourceUri, RequestContext ctx, boolean headers);

    /**
     * Removes the SmartsModule at resourceUri and reports the outcome as a SmartsModuleCancel, the
     * same result type the cancel call uses.
     */
    SmartsModuleCancel deleteSmartModule(String resourceUri, RequestContext ctx);
}
