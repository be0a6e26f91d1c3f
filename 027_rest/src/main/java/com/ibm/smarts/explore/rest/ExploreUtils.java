/*
 * Loads a SmartsModule from a persistence provider for Explore requests and reports why a lookup
 * failed. getSmartsModule chooses the lookup from whichever identifier is present and pairs the
 * result with a RecommendationStatus. The id and URI lookups both go through
 * getSmartsModuleByModuleIdTags, which can narrow the request to a module's column identifiers and
 * turns a 404 into a null result. Callers that pass null options get the shared Explore defaults.
 */
package com.ibm.smarts.explore.rest;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.smarts.ca.core.impl.SmartsCaCoreHelper;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.explore.rest.handlers.RecommendationStatus;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.store.api.provider.IPersistenceProvider;
import com.ibm.smarts.store.api.query.IRecord;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExploreUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExploreUtils.class);

    /**
     * These defaults apply whenever a caller passes null options: bivariates and failed data sets
     * are left out, and labels and statistics are excluded.
     */
    public static final SmartsModuleOptions EXPLORE_DEFAULT_SMARTSMODULE_OPTIONS = new SmartsModuleOptions.SmartsModuleOptionsBuilder()
            .addBivariates(false).addFailedDataSets(false).excludeLabels(true).excludeStatistics(true).build();

    /**
     * Pairs the loaded module, which may be null, with the status that explains the outcome.
     */
    public static class SmartsModuleResult {
        private SmartsModule smartsModule;
        private RecommendationStatus recommendationStatus;

        public SmartsModuleResult(SmartsModule smartsModule, RecommendationStatus recommendationStatus) {
            this.smartsModule = smartsModule;
            this.recommendationStatus = recommendationStatus;
        }

        public SmartsModule getSmartsModule() {
            return smartsModule;
        }

        public RecommendationStatus getRecommendationStatus() {
            return recommendationStatus;
        }

    }

    /**
     * Returns null instead of throwing when the provider answers 404; any other
     * ResponseProcessingException propagates to the caller.
     */
    public static SmartsModule getSmartsModuleByModuleIdTags(IPersistenceProvider persistenceProvider,
            RequestContext requestContext, String moduleId, Module module, SmartsModuleOptions smartsModuleOptions) {
        // With no module, an empty tag list is sent to the provider.
        List<String> columnIdTags = Collections.emptyList();
        // Each query subject contributes its identifier, in order, as a column tag.
        if (module != null) {
            // get columns ids from module
            columnIdTags = module.getQuerySubject().stream().map((columnReference) -> {
                return columnReference.getIdentifier();
            }).collect(Collectors.toList());
        }
        SmartsModule smartsModule = null;
        try {
            IRecord<SmartsModule> smartsModuleRecord = persistenceProvider.get(requestContext, moduleId, columnIdTags,
                    smartsModuleOptions != null ? smartsModuleOptions : EXPLORE_DEFAULT_SMARTSMODULE_OPTIONS);
            smartsModule = smartsModuleRecord.getRecord();
        }
        catch (JaxRs20Exceptions.ResponseProcessingException e) {
            // a missing module is reported as not found instead of an error
            if (e.getResponse().getStatus() == 404) {
                // Falls through with smartsModule still null, which getSmartsModule turns into an
                // invalid id or invalid URI status.
                LOGGER.warn("ResponseProcessingException trying to retrieve SmartsModule");
            }
            else {
                throw e;
            }
        }
        return smartsModule;
    }

    public static SmartsModule getSmartsModuleByModuleId(IPersistenceProvider persistenceProvider,
            RequestContext requestContext, String moduleId, SmartsModuleOptions smartsModuleOptions) {
        return getSmartsModuleByModuleIdTags(persistenceProvider, requestContext, moduleId, null, smartsModuleOptions);
    }

    public static SmartsModule getSmartsModuleBySmartsModuleURI(IPersistenceProvider persistenceProvider,
            RequestContext requestContext, String smartsModuleURI, SmartsModuleOptions smartsModuleOptions) {
        // The module id is pulled out of the URI first; the lookup then runs exactly as for a
        // plain id, with no column tags.
        String smartsModuleId = SmartsCaCoreHelper.extractModuleId(smartsModuleURI);
        return getSmartsModuleByModuleIdTags(persistenceProvider, requestContext, smartsModuleId, null,
                smartsModuleOptions);
    }

    /**
     * A non-empty moduleId takes precedence, and the URI is used only when the id is null or
     * empty. For example, moduleId "" with a non-empty URI loads by URI, and a null result yields
     * INVALID_SMARTSMODULE_URI. When both are empty, the result is INVALID_MISSING_SMARTSMODULE
     * with a null module. When an id is given, the module Optional must be non-null because
     * isPresent is called on it.
     */
    public static SmartsModuleResult getSmartsModule(IPersistenceProvider persistenceProvider,
            RequestContext requestContext, String moduleId, String smartsModuleURI, Optional<Module> module,
            SmartsModuleOptions smartsModuleOptions) {
        SmartsModule smartsModule = null;
        // The status stays COMPLETED only when a module is actually found, or is replaced with the
        // reason it was not.
        RecommendationStatus status = RecommendationStatus.COMPLETED;
        // if moduleId was passed in, use that first
        if (moduleId != null && !moduleId.isEmpty()) {
            if (module.isPresent()) {
                smartsModule = ExploreUtils.getSmartsModuleByModuleIdTags(persistenceProvider, requestContext, moduleId,
                        module.get(), smartsModuleOptions);
            }
            else {
                smartsModule = ExploreUtils.getSmartsModuleByModuleId(persistenceProvider, requestContext, moduleId,
                        smartsModuleOptions);
            }
            if (smartsModule == null) {
                status = RecommendationStatus.INVALID_MODULE_ID;
            }
        }
        // if moduleURI was passed in, check that uri
        else if (smartsModuleURI != null && !smartsModuleURI.isEmpty()) {
            smartsModule = ExploreUtils.getSmartsModuleBySmartsModuleURI(persistenceProvider, requestContext,
                    smartsModuleURI, smartsModuleOptions);
            if (smartsModule == null) {
                status = RecommendationStatus.INVALID_SMARTSMODULE_URI;
            }
        }
        else {
            // there was no moduleId or smartsModuleURI passed in
            status = RecommendationStatus.INVALID_MISSING_SMARTSMODULE;
        }
        return new SmartsModuleResult(smartsModule, status);
    }

}
