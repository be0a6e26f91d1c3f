/*
 * Turns a progress lookup into a REST response. It parses the optional JSON analysis scope and
 * runs the scope rules from AnalysisScopeValidator. Only then does it call the supplied
 * getProgress function with the parsed scope, which may be null. A bad scope or unparsable JSON
 * gives 400, no summary gives 404, a finished build gives 200, and a build still running gives
 * 202.
 */
package com.ibm.smarts.smartsmodule.builder.function;

import com.ibm.smarts.common.rest.util.RestServiceUtil;
import com.ibm.smarts.model.progress.SmartsModuleProgressSummary;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.util.JAXBHelper;
import com.ibm.smarts.smartsmodule.builder.validation.AnalysisScopeValidator;
import com.ibm.smarts.smartsmodule.builder.validation.ValidationErrors;

import java.io.IOException;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgressHandler {
    private ProgressHandler() {
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(ProgressHandler.class);
    public static final String MSG_CAN_NOT_PARSE_QUERY_PARAMS = "Can not parse query params";

    public static Response handle(String analysisScope, String resourceUri,
                                  Function<AnalysisScope, SmartsModuleProgressSummary> getProgress) {
        try {
            AnalysisScope scope = null;
            // A null or blank analysisScope string skips parsing, so scope stays null when it
            // reaches the validator and getProgress.
            if (!StringUtils.isBlank(analysisScope)) {
                scope = JAXBHelper.unmarshalJaxbAnnotatedObjectFromJSON(AnalysisScope.class, analysisScope);
            }
            Optional<ValidationErrors> validationResultOptional = AnalysisScopeValidator.validate(scope);
            if (validationResultOptional.isPresent()) {
                ValidationErrors validationErrors = validationResultOptional.get();
                LOGGER.error("Failed to get progress of SmartsModule {} with payload {} and errors {}", resourceUri, analysisScope, validationErrors);
                return RestServiceUtil.createResponse(Response.Status.BAD_REQUEST, validationErrors);
            }
            SmartsModuleProgressSummary progress = getProgress.apply(scope);
            // A null summary means nothing is known for resourceUri, and it is answered as 404 Not
            // Found.
            if (progress == null) {
                return RestServiceUtil.notFound();
            }
            if (progress.isFinished()) {
                return RestServiceUtil.createResponse(Response.Status.OK, progress);
            }
            // An unfinished build returns 202 Accepted rather than 200, so callers can tell a
            // running build from a finished one.
            return RestServiceUtil.createResponse(Response.Status.ACCEPTED, progress);
        } catch (IOException e) {
            LOGGER.error(MSG_CAN_NOT_PARSE_QUERY_PARAMS, e);
            return RestServiceUtil.createResponse(Response.Status.BAD_REQUEST, MSG_CAN_NOT_PARSE_QUERY_PARAMS);
        }
    }
}
