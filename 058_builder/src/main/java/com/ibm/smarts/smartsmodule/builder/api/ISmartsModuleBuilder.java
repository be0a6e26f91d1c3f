package com.ibm.smarts.smartsmodule.builder.api;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.ModuleInfo;
import com.ibm.smarts.model.builder.SamplingInfo;
import com.ibm.smarts.model.builder.SmartsModuleInfo;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.model.progress.SmartsModuleProgressSummary;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.smartsmodule.builder.exceptions.SmartsBuilderException;
import com.ibm.smarts.store.api.query.StoreStatus;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Entry points to read, create, update, cancel and delete SMARTs Modules. Each call carries the
 * caller's RequestContext.
 */
public interface ISmartsModuleBuilder {

  /**
   * Retrieve a SMARTs Module
   *
   * @param requestContext indicating the user security context
   * @param smartsModuleUri the URI of the SMARTs Module to retrieve
   * @param analysisScope which of the analytics to return
   * @param options provide optional metadata from SMARTs Module
   *
   * @return SMARTs Module
   */
  SmartsModule getSmartsModule(@Nonnull RequestContext requestContext,
                               @Nonnull String smartsModuleUri,
                               @Nullable AnalysisScope analysisScope,
                               @Nullable SmartsModuleOptions options);

  /**
  * Create a SMARTs Module based on the data source asset
  * <p>
  *
  * @param requestContext indicating the user security context
  * @param moduleInfo containing the data source asset
  * @param smartsModuleInfo with SMARTs Module settings
  * @param analysisScope the analysis scope
  * @param samplingInfo instance with sampling criteria
  * @param smartsModuleOptions instance with additional configuration
  *
  * @throws SmartsBuilderException on metadata extraction processing error
  * @return SMARTs Module
  */
  SmartsModule createSmartsModule(@Nonnull RequestContext requestContext,
                                  @Nonnull ModuleInfo moduleInfo,
                                  @Nullable SmartsModuleInfo smartsModuleInfo,
                                  @Nullable AnalysisScope analysisScope,
                                  @Nullable SamplingInfo samplingInfo,
                                  @Nullable SmartsModuleOptions smartsModuleOptions) throws SmartsBuilderException;

  /**
   * Create SMARTs Module asynchronously based on a data source asset
   * <p>
   *
   * @param smartsModuleUri the URI of SMARTs Module to be created
   * @param requestContext indicating the user security context
   * @param moduleInfo containing the data source asset
   * @param smartsModuleInfo with SMARTs Module settings
   * @param analysisScope the analysis scope
   * @param samplingInfo instance with sampling criteria
   * @param smartsModuleOptions instance with additional configuration
   * @throws SmartsBuilderException on metadata extraction processing error
   * @return SmartsModuleUri to monitor the progress
   */
  String createSmartsModuleAsync(@Nonnull String smartsModuleUri,
                                         @Nonnull RequestContext requestContext,
                                         @Nonnull ModuleInfo moduleInfo,
                                         @Nullable SmartsModuleInfo smartsModuleInfo,
                                         @Nullable AnalysisScope analysisScope,
                                         @Nullable SamplingInfo samplingInfo,
                                         @Nullable SmartsModuleOptions smartsModuleOptions) throws SmartsBuilderException;

  /**
   * Synchronously update an existing SMART Module's meta data
   *
   * @param requestContext indicating the user security context
   * @param smartsModuleInfo with SMARTs Module settings
   * @param moduleInfo containing the data source asset
   * @param analysisScope which analysis to perform
   * @param samplingInfo instance with sampling criteria
   *
   * @throws SmartsBuilderException on metadata extraction processing error
   *
   * @return Updated SMARTs Module
   */
  SmartsModule updateSmartsModule(@Nonnull RequestContext requestContext,
                                  @Nonnull SmartsModuleInfo smartsModuleInfo,
                                  @Nullable ModuleInfo moduleInfo,
                                  @Nullable AnalysisScope analysisScope,
                                  @Nullable SamplingInfo samplingInfo,
                                  @Nullable SmartsModuleOptions smartsModuleOptions) throws SmartsBuilderException;


  /**
   * Asynchronously update an existing SMART Module's meta data
   *
   * @param smartsModuleUri the URI of the SMARTs Module to be updated
   * @param requestContext indicating the user security context
   * @param smartsModuleInfo with SMARTs Module settings
   * @param moduleInfo containing the data source asset
   * @param analysisScope which analysis to perform
   * @param samplingInfo instance with sampling criteria
   *
   * @throws SmartsBuilderException on metadata extraction processing error
   *
   * @return smartsModuleUri to monitor the progress
   */
  String updateSmartsModuleAsync(@Nonnull String smartsModuleUri,
                                 @Nonnull RequestContext requestContext,
                                 @Nonnull SmartsModuleInfo smartsModuleInfo,
                                 @Nullable ModuleInfo moduleInfo,
                                 @Nullable AnalysisScope analysisScope,
                                 @Nullable SamplingInfo samplingInfo,
                                 @Nullable SmartsModuleOptions smartsModuleOptions) throws SmartsBuilderException;


  /**
   * Retrieve progress summary for a Smarts Module.
   * <p>
   *
   * @param requestContext The request context
   * @param smartsModuleUri URI of the smarts module.
   * @param analysisScope which analytics information to return (used for update only)
   */
  SmartsModuleProgressSummary getProgressSummary(@Nonnull RequestContext requestContext,
                                                 @Nonnull String smartsModuleUri,
                                                 AnalysisScope analysisScope);

  /**
   * Get a SmartsModuleProgressSummary which represents the summary of building process of a SmartsModule.
   * Same as {@link #getProgressSummary(RequestContext, String, AnalysisScope)}.
   *
   * @param ctx Request Context.
   * @param resourceUri The resourceUri representing a SmartsModule.
   * @param analysisScope An optional analysisScope to narrow what's nominated for analysis.
   * @return SmartsModuleProgressSummary which can be used to build UI progress bar.
   */
  default SmartsModuleProgressSummary getProgress(@Nonnull RequestContext ctx, @Nonnull String resourceUri, AnalysisScope analysisScope) {
    return getProgressSummary(ctx, resourceUri, analysisScope);
  }

  /**
   * Request cancellation of in progress SmartsModule build
   * @param smartsModuleUri smartsModuleUri to cancel process on
   * @param requestContext The request context
   * @return StoreStatus Cancellation status
   */
  StoreStatus cancelSmartModule(String smartsModuleUri, RequestContext requestContext, boolean cancelChildren);

  /**
   * Delete smart module if stuck from cancellation, failure, or building
   * @param smartsModuleUri SMARTs Module URI to Delete
   * @param requestContext The request context
   * @return StoreStatus Delete Status of Smart Module
   */
  StoreStatus deleteSmartModule(String smartsModuleUri, RequestContext requestContext);

}
