/*
 * Lists the request error codes the validators report, each pairing a status code string with a
 * message. Two messages are format templates with %s placeholders, filled by String.format in
 * KnowledgeDiscoveryRequestValidator; ValidationErrors(KDSStatus) uses messages as they are.
 */
package com.ibm.smarts.smartsmodule.builder.validation;

public enum KDSStatus {
    REQ_MODULE_INFO_IS_NULL("Smarts-KDS-400", "moduleInfo is null."),
    REQ_MISSING_REQUIRED_FIELD_IN_MODULE_INFO("Smarts-KDS-401", "Both module and moduleUri inside moduleInfo are null. Either one needs to be provided."),
    REQ_RESOURCE_URI_IS_BLANK("Smarts-KDS-402", "resourceUri is blank."),
    /**
     * Takes two arguments, the field name and the identifier, giving for example "idForExpression
     * of queryItem q1 is blank."
     */
    REQ_MISSING_ID_FOR_EXPRESSION("Smarts-KDS-403", "idForExpression of %s %s is blank."),
    /**
     * Takes one argument, the use spec identifier.
     */
    REQ_MISSING_STORE_ID("Smarts-KDS-404", "storeId of useSpec %s is blank."),
    REQ_HAS_BOTH_TYPE_SCOPE_TABLES("Smarts-KDS-450", "This API does not support AnalysisScope that contains both inScopeTables and outScopeTables. Please only provide inScopeTables that you want to include in result or outScopeTables that you want to exclude from result."),
    REQ_EXCEED_MAX_SUPPORT_TABLES("Smarts-KDS-451", "This API doesn't support AnalysisScope that contains more than 50 inScopeTables."),
    REQ_NOT_SUPPORT_OUT_SCOPE_TABLES("Smarts-KDS-459",  "This API does not support outScopeTables but we have a plan to support it in near future.");

    private final String status;
    private String message;

    KDSStatus(String status, String message) {
        this.status = status;
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
